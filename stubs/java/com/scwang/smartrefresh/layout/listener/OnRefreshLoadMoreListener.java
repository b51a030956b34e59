/* Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener (com.scwang.smartrefresh.layout, not served). */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    /** Pulled down at the top: load the newest; call finishRefresh when done. */
    void onRefresh(RefreshLayout refreshLayout);

    /** Pulled up at the bottom: load more; call finishLoadMore when done. */
    void onLoadMore(RefreshLayout refreshLayout);
}
