/*
 * Holds a response made of a numeric code, a message and a list of house listings. Both classes
 * are data classes, so equals, hashCode, toString and copy come from their constructor properties.
 */
package com.dorvelio.xqwk.bean

data class RentingMessageBean(val code: Int,
                              val houseinfolist: List<HouseinfolistBean>,
                              val msg: String) {

    /**
     * Status is the only var; since it sits in the data-class constructor, changing it also
     * changes what equals and hashCode return for that listing.
     */
    data class HouseinfolistBean(
                                 val id: Int,
                                 val title: String,
                                 val roomUuid: String,
                                 val roomName: String,
                                 val district: String,
                                 val address: String,
                                 val housetype:Int,
                                 val dealtype: Int,
                                 val cost: Double,
                                 val acreage: Double,
                                 val orientation: String,
                                 val floor: String,
                                 val room: String,
                                 val hall: String,
                                 val toilet: String,
                                 val description: String,
                                 val contacts: String,
                                 val mobile: String,
                                 var status: Int,
                                 val imagesurl:List<String>,
                                 val createtime: String)
}
