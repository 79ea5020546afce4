/*
 * A FrameLayout around a ViewPager whose pages are inflated from one layout, one per model, plus
 * an extra page at each end when hand looping is on with at least two models. setData and
 * setHandLoop rebuild the pages; loadImage registers the callback that fills each page from its
 * model, and build and bind rerun it whenever pages change. Auto play posts the next Runnable on a
 * main-thread Handler every 3000 ms; touches pause it and onDetachedFromWindow stops it. A
 * Scroller swapped in by reflection stretches only automatic page changes to duration ms.
 */
package cn.fenlanix.hw01.ui.view.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每个数据一页（setData 的布局），loadImage 的回调填充每页；可自动轮播、手动首尾循环
 */
public class XBanner extends FrameLayout {
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final int INTERVAL = 3000;
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();
    private List<String> models = new ArrayList<>();
    private int layoutResId;
    private XBannerAdapter loader;
    private boolean autoPlayAble = true;
    /**
     * playing is true between startAutoPlay and stopAutoPlay, so touch handling knows whether to
     * repost the next step.
     */
    private boolean handLoop;
    private boolean playing;
    /**
     * True only during the setCurrentItem call in next, so the custom scroller applies duration to
     * automatic steps and not to swipes.
     */
    private boolean autoScrolling;
    private int duration = 800;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // With looping it moves one forward and lets the edge jump correct it: with 3
                // models the pages are 0..4, and a step from 3 lands on 4, which the listener
                // turns into 1. Without looping it wraps by modulo, from 2 back to 0.
                int target = loop() ? pager.getCurrentItem() + 1 : (pager.getCurrentItem() + 1) % pages.size();
                autoScrolling = true;
                // ViewPager starts the smooth scroll inside setCurrentItem, so the flag is already
                // false again when the call returns.
                pager.setCurrentItem(target, true);
                autoScrolling = false;
            }
            // Reschedules even with one page, so the cycle keeps running until stopAutoPlay
            // removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and re-create every page after a
                // rebuild.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 循环时首尾各多一页，停在多出的页上就无动画跳到对应的真页
                if (state != ViewPager.SCROLL_STATE_IDLE || !loop()) return;
                int n = models.size();
                int current = pager.getCurrentItem();
                // With n = 3, settling on page 0 jumps to 3 and settling on page 4 jumps to 1.
                if (current == 0) pager.setCurrentItem(n, false);
                else if (current == n + 1) pager.setCurrentItem(1, false);
            }
        });
        // 自动翻页的动画时长（setPageChangeDuration）
        try {
            // Replaces the pager's private mScroller field; if that fails the pager keeps its own
            // scroller and default timing.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(pager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    super.startScroll(startX, startY, dx, dy, autoScrolling ? duration : d);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * @param tips 每页的文字，可为 null（不显示）
     */
    public void setData(int layoutResId, List<String> models, List<String> tips) {
        this.layoutResId = layoutResId;
        // A new list is made from the given models, so later changes to the caller's list don't
        // reach the pages.
        this.models = models == null ? new ArrayList<>() : new ArrayList<>(models);
        build();
    }

    public void loadImage(XBannerAdapter adapter) {
        loader = adapter;
        // Binds the pages already built, so it may be called before or after setData.
        bind();
    }

    public void setPageChangeDuration(int duration) {
        this.duration = duration;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        if (!autoPlayAble) stopAutoPlay();
    }

    public void setHandLoop(boolean handLoop) {
        // The same value skips the rebuild.
        if (this.handLoop == handLoop) return;
        this.handLoop = handLoop;
        build();
    }

    public void startAutoPlay() {
        stopAutoPlay();
        // stopAutoPlay runs first so repeated calls never queue two runnables; fewer than two
        // pages means no auto play.
        if (!autoPlayAble || pages.size() < 2) return;
        playing = true;
        handler.postDelayed(next, INTERVAL);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }

    private boolean loop() {
        // Looping needs two or more models; a single model is shown as one plain page.
        return handLoop && models.size() > 1;
    }

    private void build() {
        pages.clear();
        if (layoutResId != 0) {
            // Three models with looping give 5 pages: a copy of the last, the three real ones, a
            // copy of the first. With no layout id there are no pages.
            int count = loop() ? models.size() + 2 : models.size();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < count; i++) {
                pages.add(inflater.inflate(layoutResId, pager, false));
            }
        }
        pager.getAdapter().notifyDataSetChanged();
        // Starts on the first real page, which is index 1 when looping.
        pager.setCurrentItem(loop() ? 1 : 0, false);
        bind();
    }

    private void bind() {
        if (loader == null) return;
        int n = models.size();
        for (int i = 0; i < pages.size(); i++) {
            // Maps page to model: with n = 3, page 0 gets model 2, pages 1..3 get 0..2, and page 4
            // gets 0.
            int real = loop() ? (i - 1 + n) % n : i;
            loader.loadBanner(this, models.get(real), pages.get(i), real);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时暂停自动轮播
        if (playing) {
            // Every touch event cancels the pending step, and only up or cancel reposts it, so
            // after release the wait restarts from a full interval.
            handler.removeCallbacks(next);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(next, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending step so the Handler stops posting once the view leaves the window.
        stopAutoPlay();
    }
}
