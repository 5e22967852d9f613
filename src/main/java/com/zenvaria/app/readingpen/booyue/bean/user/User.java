/*
 * Holds the account and baby profile as sixteen string fields, each with a plain getter and
 * setter. clone gives a shallow copy, and because strings are immutable, setting a field on the
 * clone leaves the original unchanged. equals and hashCode both work through values(), so two
 * users are equal exactly when all sixteen fields match, pwd included.
 */
package com.zenvaria.app.readingpen.booyue.bean.user;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The logged-in user and the baby profile. pwd is kept locally only.
 */
public class User implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String pwd;
	private String name;
	private String sid;
	private String uid;
	private String email;
	private String expires;
	private String sex;
	private String province;
	private String city;
	private String birthday;
	private String horoscope;
	private String avatar;
	private String signature;
	private String parent_hope;
	private String grow_comment;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHoroscope() {
		return horoscope;
	}

	public void setHoroscope(String horoscope) {
		this.horoscope = horoscope;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getParent_hope() {
		return parent_hope;
	}

	public void setParent_hope(String parent_hope) {
		this.parent_hope = parent_hope;
	}

	public String getGrow_comment() {
		return grow_comment;
	}

	public void setGrow_comment(String grow_comment) {
		this.grow_comment = grow_comment;
	}

	/**
	 * super.clone copies every field reference. User implements Cloneable, so the exception cannot
	 * occur and the AssertionError only covers that unreachable path.
	 */
	@Override
	public User clone() {
		try {
			return (User) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		// instanceof gives false for null or a non-User. Arrays.equals compares the fields
		// pairwise with equals and treats two nulls as equal.
		return o instanceof User && Arrays.equals(values(), ((User) o).values());
	}

	@Override
	public int hashCode() {
		// Built from the same array as equals, so equal users get equal hashes, as HashMap and
		// HashSet require.
		return Arrays.hashCode(values());
	}

	/**
	 * A field added to the class but left out of this array is ignored by both equals and
	 * hashCode. The order only has to be the same on both sides, which holds because both use this
	 * method.
	 */
	private Object[] values() {
		return new Object[] { username, pwd, name, sid, uid, email, expires, sex, province, city,
				birthday, horoscope, avatar, signature, parent_hope, grow_comment };
	}

}
