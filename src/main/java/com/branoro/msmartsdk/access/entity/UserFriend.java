/*
 * Stores a friend note: the owner's user ID, the friend's user ID, and the note name the owner
 * gives that friend.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 好友备注
 */
public class UserFriend implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	public static final long serialVersionUID = -599244119752530767L;
	/** 用户好友Id **/
	public String friendID;
	/** 好友备注名 **/
	public String friendNoteName;
	/** 用户Id **/
	public String userID;

	public UserFriend() {
	}

	public String getFriendID() {
		return friendID;
	}

	public String getFriendNoteName() {
		return friendNoteName;
	}

	public String getUserID() {
		return userID;
	}

	public void setFriendID(String friendID) {
		this.friendID = friendID;
	}

	public void setFriendNoteName(String friendNoteName) {
		this.friendNoteName = friendNoteName;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		return "UserFriend{" +
                "friendID='" + friendID + '\'' +
                ", userID='" + userID + '\'' +
                ", friendNoteName='" + friendNoteName + '\'' +
                '}';
	}

	/**
	 * Takes the friend ID first and the owner's user ID second, so swapping them attaches the note
	 * to the other user. friendNoteName stays null until set.
	 */
	public UserFriend(String friendID, String userID) {
		this.friendID = friendID;
		this.userID = userID;
	}
}
