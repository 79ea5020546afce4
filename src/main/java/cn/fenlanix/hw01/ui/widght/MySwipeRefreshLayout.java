/*
 * A SwipeRefreshLayout with no added behaviour; its two constructors allow creation in code and
 * inflation from layout XML.
 */
package cn.fenlanix.hw01.ui.widght;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新（可在布局里使用）
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
