/*
 * Holds a family (home) record: ID, number, name, description, address, coordinate and creation
 * time, all as strings with no parsing or validation. Instances are built in one of three ways:
 * the no-argument constructor plus setters, an ID-only constructor, or the full seven-argument
 * constructor. Whether a home is the default is expressed by the string codes "1" and "0" rather
 * than a boolean, and no method here reads them.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户家庭模型 family model
 */
public class Family implements Serializable {

	/** 是默认家庭 **/
	public static final String IS_DEFAULT_HOME = "1";
	/**
	 * Pairs with IS_DEFAULT_HOME. Comparisons against these codes need equals, since == compares
	 * string references.
	 */
	public static final String IS_NOT_DEFAULT_HOME = "0";
	/**
	 * A fixed serialVersionUID keeps serialized Family objects compatible across builds.
	 */
	public static final long serialVersionUID = 1494981965522315203L;
	/** 家庭住址 **/
	public String familyAddress;
	/** 家庭Id **/
	public String familyID;
	/** 家庭编号 **/
	public String familyNumber;
	/** 家庭名称 **/
	public String familyName;
	/** 家庭描述 **/
	public String familyDescription;
	/** 家庭坐标 **/
	public String familyCoordinate;
	/** 创建时间 **/
	public String familyCreateTime;

	public Family() {
	}

	public String getFamilyAddress() {
		return familyAddress;
	}

	public String getFamilyCoordinate() {
		return familyCoordinate;
	}

	public String getFamilyCreateTime() {
		return familyCreateTime;
	}

	public String getFamilyDescription() {
		return familyDescription;
	}

	public String getFamilyID() {
		return familyID;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyNumber() {
		return familyNumber;
	}

	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}

	public void setFamilyCoordinate(String familyCoordinate) {
		this.familyCoordinate = familyCoordinate;
	}

	public void setFamilyCreateTime(String familyCreateTime) {
		this.familyCreateTime = familyCreateTime;
	}

	public void setFamilyDescription(String familyDescription) {
		this.familyDescription = familyDescription;
	}

	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setFamilyNumber(String familyNumber) {
		this.familyNumber = familyNumber;
	}

	@Override
	public String toString() {
		// All seven fields are quoted in the output, and a null field shows as 'null'.
		return "Family{" +
                "familyAddress='" + familyAddress + '\'' +
                ", familyID='" + familyID + '\'' +
                ", familyNumber='" + familyNumber + '\'' +
                ", familyName='" + familyName + '\'' +
                ", familyDescription='" + familyDescription + '\'' +
                ", familyCoordinate='" + familyCoordinate + '\'' +
                ", familyCreateTime='" + familyCreateTime + '\'' +
                '}';
	}

	/**
	 * Leaves every field except familyID null, which is enough wherever only the family's identity
	 * is needed.
	 */
	public Family(String familyID) {
		this.familyID = familyID;
	}

	/**
	 * Parameter order (ID, number, name, description, address, coordinate, create time) differs
	 * from the field declaration order. Coordinate and creation time are stored as given, with no
	 * format enforced.
	 */
	public Family(String familyID, String familyNumber, String familyName, String familyDescription, String familyAddress, String familyCoordinate, String familyCreateTime) {
		this.familyID = familyID;
		this.familyNumber = familyNumber;
		this.familyName = familyName;
		this.familyDescription = familyDescription;
		this.familyAddress = familyAddress;
		this.familyCoordinate = familyCoordinate;
		this.familyCreateTime = familyCreateTime;
	}

}
