/*
 * Holds the login-side account record: email, server-assigned ID, mobile number and password as
 * plain strings. Each value can be read and written both through its public field and through a
 * getter/setter pair, with no checks on any value.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户账号模型 user Account model
 */
public class Account implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized Account objects readable across builds as long as
	 * the field set stays compatible.
	 */
	public static final long serialVersionUID = 3366289994158947719L;
	/** 用户邮箱 User email **/
	public String userEmail;
	/** 用户唯一编号ID,服务器自动生成,不能作为用户账号登录的唯一标识 **/
	public String userID;
	/** 用户手机号方便用户登录以及其他用户查找用户使用 **/
	public String userMobile;
	/** 用户密码 User password **/
	public String userPassword;

	public Account() {
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	@Override
	public String toString() {
		// String concatenation prints null fields as the text null, and userID is written without
		// quotes, unlike the other three fields.
		return "Account{" +
                "userEmail='" + userEmail + '\'' +
                ", userID=" + userID +
                ", userMobile='" + userMobile + '\'' +
                ", userPassword='" + userPassword + '\'' +
                '}';
	}

	/**
	 * Argument order is ID, email, mobile, password, which is not the field declaration order, so
	 * check positions when calling.
	 */
	public Account(String userID, String userEmail, String userMobile, String userPassword) {
		this.userID = userID;
		this.userEmail = userEmail;
		this.userMobile = userMobile;
		this.userPassword = userPassword;
	}
}
