/*
 * Builds a horizontally scrolling row of text tabs, one per title, tied to a ViewPager. Tapping a
 * tab moves the pager to that index, and each page change restyles the tabs and scrolls the
 * selected one toward the centre. setViewPager creates the tabs and registers the page listener.
 * update reads the pager's current item and does nothing until a pager is set, so setTextBold may
 * be called first.
 */
package cn.fenlanix.hw01.ui.widght;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenlanix.hw01.R;

/**
 * 页签条：每个标题一个 TextView，点击切页，跟随 ViewPager 高亮当前页
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Holds only the TextView tabs created in setViewPager; update casts every child to TextView.
     */
    private final LinearLayout strip;
    private ViewPager pager;
    private boolean textBold;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the tabs are narrower than the
        // view.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 选中页签是否加粗
     */
    public void setTextBold(boolean bold) {
        textBold = bold;
        update();
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        pager = viewPager;
        strip.removeAllViews();
        // This is 16dp in pixels, for example 32px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            final int index = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        update();
    }

    private void update() {
        if (pager == null) return;
        int current = pager.getCurrentItem();
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean selected = i == current;
            tab.setTextColor(getResources().getColor(selected ? R.color.colorAccent : R.color.uib_text_light));
            tab.setTextSize(selected ? 18 : 16);
            tab.setTypeface(null, selected && textBold ? Typeface.BOLD : Typeface.NORMAL);
        }
        View tab = strip.getChildAt(current);
        if (tab != null) {
            // Centres the tab: with a view 400px wide and a tab at left 500 with width 100, the
            // scroll x is 500 - (400 - 100) / 2 = 350.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
