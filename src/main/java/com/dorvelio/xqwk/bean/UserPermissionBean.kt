/*
 * Models a response with a code, a message and an init block that carries user details, an
 * inhabitant status pair, grouped icon entries and a village list.
 */
package com.dorvelio.xqwk.bean

data class UserPermissionBean(
    val code: Int,
    val initinfo: InitinfoBean,
    val msg: String
) {
    data class InitinfoBean(
        val addcertified: String,
        val ibeacon_uuid: String,
        val inhabitant: InhabitantBean,
        val mobile: String,
        val owner_icon_code_list: Owner_icon_code_listBean,
        val username: String,
        val village_list: List<Village_listBean>
    ) {
        data class InhabitantBean(
            val status: Int,
            val typecode: Int
        )

        /**
         * All three icon lists use the same entry type, Icon_upsideBean, so every entry has the
         * same fields whichever list it is in.
         */
        data class Owner_icon_code_listBean(
            val icon_upside: List<Icon_upsideBean>,
            val icon_underside: List<Icon_upsideBean>,
            val icon_taskbar: List<Icon_upsideBean>
        ) {
            data class Icon_upsideBean(
                val app_icon_code: Int,
                val icon_name: String,
                val icon_status: Int,
                val icon_url: String,
                val hyper_link: String
            )
        }

        /**
         * village_sipid is the only var in this model and defaults to an empty string when not
         * given.
         */
        data class Village_listBean(
            val villageID: Int,
            val villageName: String,
            var village_sipid:String = ""
        )
    }
}
