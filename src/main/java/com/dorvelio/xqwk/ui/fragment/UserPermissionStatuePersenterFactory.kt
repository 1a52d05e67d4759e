/*
 * A file-private function object that builds a new UserPermissionStatuePersenter on each call.
 */
package com.dorvelio.xqwk.ui.fragment

import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter

private object UserPermissionStatuePersenterFactory : () -> UserPermissionStatuePersenter {
    override fun invoke() = UserPermissionStatuePersenter()
}
