/*
 * Carries a shopping cart response as three nested Parcelable levels: the cart holds shops, and
 * each shop holds its goods. Each level writes its fields in writeToParcel and reads them back in
 * a Parcel constructor in the same order. Nested lists go out through writeTypedList and come back
 * through createTypedArrayList, which calls the inner type's CREATOR once per element, so the
 * outer constructor's single call rebuilds every shop and every good.
 */
package com.dorvelio.xqwk.bean

import android.os.Parcel
import android.os.Parcelable

class ShoppingCartBean(
    val code: Int,
    val count: Int,
    val msg: String,
    val shoppingcartlist: List<ShoppingcartlistBean>
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names and a mismatch shifts every later read. The !! calls throw if msg or the list comes
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.createTypedArrayList(ShoppingcartlistBean)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeInt(count)
        parcel.writeString(msg)
        parcel.writeTypedList(shoppingcartlist)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class ShoppingcartlistBean(
        val shop_id: Int,
        val shop_name: String,
        val operating_status: Int,
        val delivery_type: Int,
        val service_time_begin: String,
        val service_time_end: String,
        val goods_info: List<Goods_infoBean>
    ) : Parcelable {
        /**
         * Mirrors writeToParcel below field by field: int, string, int, int, two strings, then the
         * goods list.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createTypedArrayList(Goods_infoBean)!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(shop_id)
            parcel.writeString(shop_name)
            parcel.writeInt(operating_status)
            parcel.writeInt(delivery_type)
            parcel.writeString(service_time_begin)
            parcel.writeString(service_time_end)
            parcel.writeTypedList(goods_info)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * isclick is the only var and defaults to false, so it can change after construction;
         * because it is parcelled, its current value survives a round trip.
         */
        data class Goods_infoBean(
            val goods_id: String,
            val goods_count: String,
            val title: String,
            val introduce: String,
            val cost_original: Int,
            val cost_discounts: Int,
            val brand: String,
            val images: List<String>,
            val goods_sum: String,
            val invoice: Int,
            val status_publish: Int,
            val status_inventory: Int,
            var isclick: Boolean = false
        ) : Parcelable {
            /**
             * The last byte becomes isclick: any nonzero byte gives true, so the 1 written for
             * true reads back as true and the 0 for false as false.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readByte() != 0.toByte()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(goods_id)
                parcel.writeString(goods_count)
                parcel.writeString(title)
                parcel.writeString(introduce)
                parcel.writeInt(cost_original)
                parcel.writeInt(cost_discounts)
                parcel.writeString(brand)
                // Pairs with createStringArrayList in the constructor, which rebuilds images in
                // the same element order.
                parcel.writeStringList(images)
                parcel.writeString(goods_sum)
                parcel.writeInt(invoice)
                parcel.writeInt(status_publish)
                parcel.writeInt(status_inventory)
                parcel.writeByte(if (isclick) 1 else 0)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Naming the companion CREATOR lets Android's Parcelable machinery find it, and lets
             * createTypedArrayList(Goods_infoBean) use it as the element factory; newArray only
             * allocates an array of nulls for the caller to fill.
             */
            companion object CREATOR : Parcelable.Creator<Goods_infoBean> {
                override fun createFromParcel(parcel: Parcel): Goods_infoBean {
                    return Goods_infoBean(parcel)
                }

                override fun newArray(size: Int): Array<Goods_infoBean?> {
                    return arrayOfNulls(size)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<ShoppingcartlistBean> {
            override fun createFromParcel(parcel: Parcel): ShoppingcartlistBean {
                return ShoppingcartlistBean(parcel)
            }

            override fun newArray(size: Int): Array<ShoppingcartlistBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Entry point when a whole cart is unparcelled, after which the nested creators take over for
     * each shop and good.
     */
    companion object CREATOR : Parcelable.Creator<ShoppingCartBean> {
        override fun createFromParcel(parcel: Parcel): ShoppingCartBean {
            return ShoppingCartBean(parcel)
        }

        override fun newArray(size: Int): Array<ShoppingCartBean?> {
            return arrayOfNulls(size)
        }
    }
}
