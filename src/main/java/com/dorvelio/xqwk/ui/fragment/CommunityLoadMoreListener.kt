/*
 * A file-private load-more listener whose request callback does nothing.
 */
package com.dorvelio.xqwk.ui.fragment

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 加载更多
 */
private object CommunityLoadMoreListener : BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {

    }
}
