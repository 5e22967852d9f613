/*
 * Holds one friend's profile as loose strings plus an int read count, with no parsing or checks.
 * It is Serializable, so a Friend can be written out and read back whole. createtime can only be
 * set and read_count can only be read.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

import java.io.Serializable;

/**
 * A friend of the baby.
 */
public class Friend implements Serializable {
	/**
	 * Pinned so that serialized Friend objects stay readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	private String babyname;
	private String avatar;
	/**
	 * Kept as a free string; no values are checked here.
	 */
	private String sex;
	private String birthday;
	private String province;
	private String city;
	private String parent_hope;
	private String signature;
	/**
	 * Has a setter but no getter, so nothing in this class reads it back.
	 */
	private String createtime;
	/**
	 * Has only a getter, so it holds whatever was deserialized, or 0.
	 */
	private int read_count;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getParent_hope() {
		return parent_hope;
	}

	public void setParent_hope(String parent_hope) {
		this.parent_hope = parent_hope;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getRead_count() {
		return read_count;
	}
}
