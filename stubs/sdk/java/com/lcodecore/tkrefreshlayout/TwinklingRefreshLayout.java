// Small working replacement for TwinklingRefreshLayout 1.0.7 (not served): a FrameLayout (inflatable from XML)
// whose only mode the app uses is pure scroll: no header, no refresh, the content over-scrolls with the platform effect.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private boolean pureScrollMode;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPureScrollModeOn() {
        pureScrollMode = true;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (pureScrollMode) child.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
