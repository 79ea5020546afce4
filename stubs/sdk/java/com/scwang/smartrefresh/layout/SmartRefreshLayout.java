// Small working replacement for SmartRefreshLayout 1.1.x (not served), on the support library's SwipeRefreshLayout:
// pull down (or autoRefresh) to refresh, finishRefresh after a delay, the refresh state. Holds one content child.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    /** How long an auto refresh takes to spring open before it counts as refreshing. */
    private static final int SPRING_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RefreshState state = RefreshState.None;
    // fully qualified: the simple name is SwipeRefreshLayout's own listener here
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private final Runnable finishTask = this::endRefresh;
    private final Runnable springTask = () -> {
        if (state == RefreshState.RefreshReleased) notifyRefreshing();
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a user pull starts a new refresh: a finish still pending from the last one is dropped
        super.setOnRefreshListener(() -> {
            handler.removeCallbacks(finishTask);
            notifyRefreshing();
        });
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) return false;
        handler.removeCallbacks(finishTask);
        state = RefreshState.RefreshReleased;
        setRefreshing(true);
        handler.postDelayed(springTask, SPRING_MS);
        return true;
    }

    private void notifyRefreshing() {
        state = RefreshState.Refreshing;
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    /** Ends the refresh after the delay; a later call replaces a pending one. */
    @Override
    public RefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        return finishRefresh(delayed);
    }

    private void endRefresh() {
        handler.removeCallbacks(springTask);
        state = RefreshState.None;
        setRefreshing(false);
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    /** A pull starts a refresh only when no scrollable view inside (e.g. the WebView) is scrolled down. */
    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (scrolledDown(getChildAt(i))) return true;
        }
        return false;
    }

    private static boolean scrolledDown(View v) {
        if (v.getVisibility() != VISIBLE) return false;
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (scrolledDown(g.getChildAt(i))) return true;
            }
        }
        return false;
    }
}
