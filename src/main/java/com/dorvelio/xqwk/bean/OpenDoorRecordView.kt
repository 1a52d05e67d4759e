/*
 * Groups the view and presenter contracts for open-door records. The presenter method takes a map
 * of string parameters, and the view callback receives an OpenDoorRecordBean.
 */
package com.dorvelio.xqwk.bean

import com.dorvelio.xqwk.mvp.presenter.IPresenter
import com.dorvelio.xqwk.mvp.vieww.IBaseView

interface OpenDoorRecordView {

    //    请求成功后回调的接口
    interface View : IBaseView{
        fun getOpenDoorRecordSuccess(result : OpenDoorRecordBean)
    }

    //    调用presenter层的方法
    interface Persenter :IPresenter<View>{
        fun getOpenDoorRecordList(opendoorListMap : Map<String, String>)
    }

}
