/*
 * Holds one app upgrade task (target version and type, package file, download progress and install
 * flags) and passes it between Android components as a Parcelable. Download state is read from the
 * pair mTotalLength and mCompleteLength through isError, isFinished, isLoading and isUnStarted.
 * save and clone copy every field, while the parcel form carries every field except isUpdate.
 * Equality and hashing rest only on mVersion and mAppType, so two tasks with the same type and
 * version count as the same entry whatever their progress.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class DataUpdateVersion implements Parcelable {

	public static final long serialVersionUID = 1529044030943982742L;
	public int mVersion; // 升级的版本号
	public String mAppType; // 升级的类型
	public String mAppName; // 需要升级的app名称
	public String mFileName; // 升级文件名
	public int mTotalLength; // 升级包 大小
	public int mCompleteLength; // 当前完成状态 (-1 为失败 包大小(TotalLength)为成功 0  未开始)
	public boolean isInstalled = false;// 是否安装了
	public boolean isVisable = true;
	public int mCurrentVersion;
	public boolean isUpdate;

	public DataUpdateVersion(){
	}

	public DataUpdateVersion(int version, String appType) {
		super();
		this.mVersion = version;
		this.mAppType = appType;
	}

	public DataUpdateVersion(int version, String appType, String appName) {
		super();
		this.mVersion = version;
		this.mAppType = appType;
		this.mAppName = appName;
	}

	public static final Creator<DataUpdateVersion> CREATOR = new Creator<DataUpdateVersion>() {

		@Override
		public DataUpdateVersion createFromParcel(Parcel source) {

			// Fields are read in the exact order writeToParcel writes them, and an out-of-order
			// read would shift every later value.
			DataUpdateVersion su = new DataUpdateVersion();
			su.mVersion = source.readInt();
			su.mAppType = source.readString();
			su.mAppName = source.readString();
			su.mFileName = source.readString();
			su.mTotalLength = source.readInt();
			su.mCompleteLength = source.readInt();
			int i = source.readInt();
			int j = source.readInt();
			// The two flags arrive as ints where 0 means true, so an isInstalled written as true
			// comes back as 0 and is restored as true.
			su.isInstalled = (i == 0);
			su.isVisable = (j == 0);
			su.mCurrentVersion = source.readInt();
			return su;
		}

		@Override
		public DataUpdateVersion[] newArray(int size) {
			return new DataUpdateVersion[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds "[name: value, name: value]" from every field declared on the object's runtime class
	 * via reflection, including static ones such as serialVersionUID and CREATOR, with no
	 * separator after the last one. Returns null for a null object or when a field cannot be read.
	 */
	public static String getString(Object o) {
		if (o == null) {
			return null;
		}
		StringBuffer bodysb = new StringBuffer();
		bodysb.append("[");
		try {
			// 反射得到所有字段
			Class<? extends Object> clazz = o.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields.length > 0) {
					fields[i].setAccessible(true);
					if (i == fields.length - 1) {
						bodysb.append(fields[i].getName() + ": " + fields[i].get(o));
					} else {
						bodysb.append(fields[i].getName() + ": " + fields[i].get(o) + ", ");
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		bodysb.append("]");
		return bodysb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires an exact class match, so a subclass instance never equals a DataUpdateVersion.
		if (o == null || DataUpdateVersion.class != o.getClass()) {
			return false;
		}
		DataUpdateVersion that = (DataUpdateVersion) o;
		if (this.mVersion != that.mVersion) {
			return false;
		}
		if (mAppType != null ? !mAppType.equals(that.mAppType) : that.mAppType != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = mVersion;
		// Combines the same two fields that equals compares, so equal objects keep equal hash
		// codes; a null type contributes 0.
		result = 31 * result + (mAppType != null ? mAppType.hashCode() : 0);
		return result;
	}

	public boolean isError() {
		return this.mCompleteLength == -1;
	}

	public boolean isFinished() {
		// Finished means the completed count has reached a nonzero total. Total 500 with complete
		// 500 gives true, while total 0 with complete 0 counts as not started instead.
		return this.mCompleteLength == this.mTotalLength && this.mTotalLength != 0 && this.mCompleteLength != 0;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public boolean isLoading() {
		// True only while progress is strictly between zero and the total, e.g. 200 of 500. A
		// failed task (-1) gives false, and so does total 500 with 0 completed, which matches none
		// of the four state checks.
		return (this.mTotalLength > this.mCompleteLength && this.mTotalLength > 0 && this.mCompleteLength > 0);
	}

	public boolean isUnStarted() {
		return this.mCompleteLength == 0 && this.mTotalLength == 0;
	}

	/**
	 * Copies every field from that into this, isUpdate included; a null argument leaves this
	 * unchanged.
	 */
	public void save(DataUpdateVersion that) {
		if (that == null) {
			return;
		}
		this.mFileName = that.mFileName;
		this.mTotalLength = that.mTotalLength;
		this.mCompleteLength = that.mCompleteLength;
		this.mAppName = that.mAppName;
		this.mAppType = that.mAppType;
		this.mVersion = that.mVersion;
		this.isInstalled = that.isInstalled;
		this.isVisable = that.isVisable;
		this.mCurrentVersion = that.mCurrentVersion;
		this.isUpdate = that.isUpdate;
	}

	@Override
	public String toString() {
		return getString(this);
	}

	/**
	 * Marks the task installed and hidden, clears the pending-update flag and adopts finishTack's
	 * target version as the current one; finishTack must be non-null.
	 */
	public void updateVersionForFinish(DataUpdateVersion finishTack) {
		this.isInstalled = true;
		this.isUpdate = false;
		this.isVisable = false;
		this.mCurrentVersion = finishTack.mVersion;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mVersion);
		dest.writeString(this.mAppType);
		dest.writeString(this.mAppName);
		dest.writeString(this.mFileName);
		dest.writeInt(this.mTotalLength);
		dest.writeInt(this.mCompleteLength);
		// Booleans are encoded inverted, true as 0 and false as 1, matching createFromParcel.
		// isUpdate is not written, so it comes back false after unparceling.
		dest.writeInt(this.isInstalled ? 0 : 1);
		dest.writeInt(this.isVisable ? 0 : 1);
		dest.writeInt(this.mCurrentVersion);
	}

	@Override
	public DataUpdateVersion clone() {
		DataUpdateVersion su = new DataUpdateVersion();
		su.mFileName = this.mFileName;
		su.mTotalLength = this.mTotalLength;
		su.mCompleteLength = this.mCompleteLength;
		su.mAppName = this.mAppName;
		su.mAppType = this.mAppType;
		su.mVersion = this.mVersion;
		su.isInstalled = this.isInstalled;
		su.isVisable = this.isVisable;
		su.mCurrentVersion = this.mCurrentVersion;
		su.isUpdate = this.isUpdate;
		return su;
	}
}
