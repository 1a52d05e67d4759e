/*
 * Carries a download's progress, its current and total byte counts and an error flag through a
 * Parcel. CREATOR rebuilds each instance with the Parcel constructor, which reads the fields back
 * in the order writeToParcel wrote them.
 */
package com.dorvelio.xqwk.bean

import android.os.Parcel
import android.os.Parcelable

class DownloadBean () : Parcelable {
    var progress: Int = 0
    var currentFileSize:Long = 0
    var totalFileSize:Long = 0
    var isError:Int = 0

    /**
     * The read order (Int, Long, Long, Int) must match writeToParcel exactly; reordering either
     * side would scramble the values.
     */
    constructor(parcel: Parcel) : this() {
        progress = parcel.readInt()
        currentFileSize = parcel.readLong()
        totalFileSize = parcel.readLong()
        isError = parcel.readInt()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(progress)
        parcel.writeLong(currentFileSize)
        parcel.writeLong(totalFileSize)
        parcel.writeInt(isError)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadBean> {
        override fun createFromParcel(parcel: Parcel): DownloadBean {
            return DownloadBean(parcel)
        }

        override fun newArray(size: Int): Array<DownloadBean?> {
            return arrayOfNulls(size)
        }
    }


}
