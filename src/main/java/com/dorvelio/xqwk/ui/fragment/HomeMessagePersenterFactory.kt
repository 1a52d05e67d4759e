/*
 * A file-private function object that builds a new HomeMessagePersenter on each call.
 */
package com.dorvelio.xqwk.ui.fragment

import com.dorvelio.xqwk.mvp.presenter.HomeMessagePersenter

private object HomeMessagePersenterFactory : () -> HomeMessagePersenter {
    override fun invoke() = HomeMessagePersenter()

}
