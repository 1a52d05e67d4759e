/*
 * Holds a replaceable list of village entries, reusing the permission bean's nested village type.
 */
package com.dorvelio.xqwk.bean

data class VillageListBean(var village_list:List<UserPermissionBean.InitinfoBean.Village_listBean>)
