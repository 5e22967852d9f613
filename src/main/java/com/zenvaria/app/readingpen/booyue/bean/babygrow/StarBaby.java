/*
 * Profile of one ranked baby. Every field has only a getter, so values come from deserialization.
 * The friend flag alone has a setter, so it can be changed locally.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

/**
 * A baby of the reading rank list.
 */
public class StarBaby {
	private String babyid;
	private String userName;
	private String name;
	private String birthday;
	private String province;
	private String city;
	private String coverpath;
	private String parent_hope;
	private String signature;
	private String sex;
	private String growcomment;
	/**
	 * An int here, whereas RecordBook keeps its read count as a string.
	 */
	private int readcount;
	/**
	 * False until set; setFriend is the only method here that changes a field.
	 */
	private boolean friend;

	public String getBabyid() {
		return babyid;
	}

	public String getUserName() {
		return userName;
	}

	public String getName() {
		return name;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public String getParent_hope() {
		return parent_hope;
	}

	public String getSignature() {
		return signature;
	}

	public String getSex() {
		return sex;
	}

	public String getGrowcomment() {
		return growcomment;
	}

	public int getReadcount() {
		return readcount;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}
}
