/*
 * Base view contract that every View interface in this package extends: a loading show/dismiss
 * pair and a generic error display.
 */
package com.dorvelio.xqwk.mvp.vieww

interface IBaseView{
    /**

     * 加载数据中

     */
    fun showLoading()


    /**

     * 加载完成

     */
    fun dismissLoading()


    /**

     * 显示请求错误

     */
    fun showError(errorMsg: String, errorCode: Int)

}
