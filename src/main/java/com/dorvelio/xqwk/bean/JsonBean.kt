/*
 * Nests area names under cities under a named top entry, whose name is the text the picker shows.
 */
package com.dorvelio.xqwk.bean

import com.contrarywind.interfaces.IPickerViewData

data class JsonBean(val name: String, val city: List<CityBean>) : IPickerViewData {
    override fun getPickerViewText(): String? {
        return this.name
    }

    data class CityBean(val name: String, val area: List<String>)
}
