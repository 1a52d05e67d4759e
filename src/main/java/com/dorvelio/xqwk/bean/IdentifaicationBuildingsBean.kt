/*
 * Building record tied to a village id and building id, listing its units, each with a name, code,
 * type and id.
 */
package com.dorvelio.xqwk.bean

data class IdentifaicationBuildingsBean(
    val villageid: Int,//楼栋所属的小区id
    val buildingid: Int,//楼栋id
    val buildingName: String,
    val buildingCode: String,
    val units: List<UnitsBean>
) {
    data class UnitsBean(
        val unitName: String,//楼栋下的单元名称
        val unitCode: String,
        val unit_type: Int,
        val unit_id: Int//单元id
    )
}
