/*
 * Links a user to a family, with a role code, the member's nickname in that family, and whether
 * this is the user's default family. The role codes "1001" (owner) and "1002" (member) differ from
 * UserDevice's "1003" and "1004", so the two role sets never share a value. setRoleID stores any
 * string without checking it against these codes.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户家庭关系 user family relation
 */
public class UserFamily implements Serializable {

	public static final long serialVersionUID = -2028027825032662302L;
	/** 该用户是家庭中的所有者 **/
	public static final String ROLE_OWNER = "1001";
	/** 该用户是家庭中的成员 **/
	public static final String ROLE_MEMBER = "1002";

	/** 家庭Id **/
	public String familyID;
	/** 家庭成员昵称 **/
	public String nickName;
	/** 用户Id **/
	public String userID;
	/** 用户角色 **/
	public String roleID;
	/** true 默认的家庭 ，false 不是默认的家庭 */
	public boolean isDefaultFamily;

	public UserFamily() {
	}

	public String getFamilyID() {
		return familyID;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isDefaultFamily() {
		return isDefaultFamily;
	}

	/**
	 * The flag starts false and changes only through this setter or a direct write to the public
	 * field.
	 */
	public void setDefaultFamily(boolean isDefaultFamily) {
		this.isDefaultFamily = isDefaultFamily;
	}

	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		return "UserFamily{" +
                "familyID='" + familyID + '\'' +
                ", userID='" + userID + '\'' +
                ", roleID='" + roleID + '\'' +
                ", isDefaultFamily=" + isDefaultFamily +
                '}';
	}

	/**
	 * Takes the user ID first, then the family ID; roleID and nickName stay null and
	 * isDefaultFamily stays false.
	 */
	public UserFamily(String userID, String familyID) {
		this.userID = userID;
		this.familyID = familyID;
	}
}
