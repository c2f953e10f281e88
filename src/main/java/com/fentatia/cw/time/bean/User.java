/*
 * BmobUser with added profile fields. Sign-up puts the phone number in username, which is why
 * friend lookup queries that field.
 */
package com.fentatia.cw.time.bean;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 用户：姓名、性别（"男" 或 "女"）和头像
 */
public class User extends BmobUser {
	private String name;
	private String six;
	private BmobFile photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSix() {
		return six;
	}

	public void setSix(String six) {
		this.six = six;
	}

	public BmobFile getPhoto() {
		return photo;
	}

	public void setPhoto(BmobFile photo) {
		this.photo = photo;
	}
}
