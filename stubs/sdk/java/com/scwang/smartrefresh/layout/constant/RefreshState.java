// Stand-in for SmartRefreshLayout's RefreshState: the states this replacement goes through
// (None -> RefreshReleased while an auto refresh springs open -> Refreshing -> None when finished).
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, RefreshReleased, Refreshing
}
