/*
 * A file-private function object that builds a new GetRoomMessagePresenter on each call.
 */
package com.dorvelio.xqwk.ui.fragment

import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter

private object GetRoomMessagePresenterFactory : () -> GetRoomMessagePresenter {
    override fun invoke() = GetRoomMessagePresenter()
}
