/*
 * A file-private function object that builds a new CommuntiyServicePersenter on each call.
 */
package com.dorvelio.xqwk.ui.fragment

import com.dorvelio.xqwk.mvp.presenter.CommuntiyServicePersenter

private object CommuntiyServicePersenterFactory : () -> CommuntiyServicePersenter {
    override fun invoke() = CommuntiyServicePersenter()
}
