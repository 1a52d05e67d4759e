/*
 * Holds a user profile: address, age, email, server-generated ID, mobile, nickname, avatar URL,
 * sex, signature and telephone, all as strings. userID is the one field with a rule. It starts as
 * "", and both ID-taking constructors and setUserID map null to "", so code that sets it through
 * these paths can call string methods on it without a null check. A direct write to the public
 * field bypasses that mapping.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户模型 User model
 */
public class User implements Serializable {

	public static final long serialVersionUID = -6511664278899794172L;
	/** 用户居住的地址 User address **/
	public String userAddress;
	/** 用户年龄 userAge **/
	public String userAge;
	/** 用户邮箱 User email **/
	public String userEmail;
	/** 用户唯一编号ID,服务器自动生成,不能作为用户账号登录的唯一标识 **/
	public String userID = "";
	/** 用户手机号方便用户登录以及其他用户查找用户使用 **/
	public String userMobile;
	/** 用户昵称 userNickName **/
	public String userNickName;
	/** 用户头像 **/
	public String userPicUrl;
	/** 用户性别 userSex **/
	public String userSex;
	/** 用户个性签名 userSignature **/
	public String userSignature;
	/** 用户电话 userTelephone **/
	public String userTelephone;

	/**
	 * userID keeps its initializer value "" here; every other field is null.
	 */
	public User() {
	}

	public String getUserAddress() {
		return userAddress;
	}

	public String getUserAge() {
		return userAge;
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

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserPicUrl() {
		return userPicUrl;
	}

	public String getUserSex() {
		return userSex;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public String getUserTelephone() {
		return userTelephone;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserID(String userID) {
		// Null becomes "", so after setUserID(null) getUserID returns "" rather than null. Any
		// non-null value, including a blank one, is kept as is.
		this.userID = userID == null ? "" : userID;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public void setUserTelephone(String userTelephone) {
		this.userTelephone = userTelephone;
	}

	@Override
	public String toString() {
		// Null fields other than userID print as 'null'; userID prints as '' when unset, because
		// of its initializer and the null mapping.
		return "User{" +
                "userAddress='" + userAddress + '\'' +
                ", userID='" + userID + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userName='" + userSignature + '\'' +
                ", userSex='" + userSex + '\'' +
                ", userAge='" + userAge + '\'' +
                ", userTelephone='" + userTelephone + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", userMobile='" + userMobile + '\'' +
                '}';
	}

	public User(String userID) {
		// Applies the same null-to-"" mapping as setUserID, so new User(null) has userID "".
		this.userID = userID == null ? "" : userID;
	}

	/**
	 * Order is ID, nickname, sex, age, address, telephone, email, mobile. userPicUrl and
	 * userSignature are not parameters and stay null.
	 */
	public User(String userID, String userNickName, String userSex, String userAge, String userAddress, String userTelephone, String userEmail, String userMobile) {
		this.userID = userID == null ? "" : userID;
		this.userNickName = userNickName;
		this.userSex = userSex;
		this.userAge = userAge;
		this.userAddress = userAddress;
		this.userTelephone = userTelephone;
		this.userEmail = userEmail;
		this.userMobile = userMobile;
	}
}
