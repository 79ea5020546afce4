// Small working replacement for ImmersionBar 2.3.x (not served): lays the page under a transparent (or coloured)
// status bar, sets the dark status-bar font, and pads title bars by the status-bar height.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public final class ImmersionBar {
    /** One bar per fragment, as in the library, until destroy(). */
    private static final Map<Fragment, ImmersionBar> BARS = new HashMap<>();

    private final Fragment fragment;
    private int statusBarColorRes;
    private boolean keyboardEnable;
    private boolean darkFont;
    private boolean navigationBarEnable = true;

    private ImmersionBar(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImmersionBar with(Fragment fragment) {
        ImmersionBar bar = BARS.get(fragment);
        if (bar == null) {
            bar = new ImmersionBar(fragment);
            BARS.put(fragment, bar);
        }
        return bar;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    public ImmersionBar navigationBarEnable(boolean enable) {
        navigationBarEnable = enable;
        return this;
    }

    /** Applies the settings to the fragment's activity window. */
    public void init() {
        Activity activity = fragment.getActivity();
        // A fragment with no activity leaves the window unchanged here, while the library refuses
        // such a fragment as soon as with() is called.
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColorRes == 0 ? Color.TRANSPARENT
                : ContextCompat.getColor(activity, statusBarColorRes));
        if (navigationBarEnable) window.setNavigationBarColor(Color.BLACK);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (darkFont && isSupportStatusBarDarkFont()) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
        if (keyboardEnable) {
            // Only the soft-input mode is set; the library also adds a layout listener that pads
            // the content so it stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void destroy() {
        BARS.remove(fragment);
    }

    /**
     * Only the platform check is made here, whereas the library also reports dark-font support on
     * the MIUI and Flyme systems below Android M.
     */
    public static boolean isSupportStatusBarDarkFont() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Pads each view's top by the status-bar height; a view of fixed height grows by as much. */
    public static void setTitleBar(Activity activity, View... views) {
        int height = getStatusBarHeight(activity);
        for (View view : views) {
            if (view == null) continue;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A wrap-content or match-parent height is left as it is here; the library instead
            // waits for layout and sets the height to the measured height plus the status-bar
            // height.
            if (lp != null && lp.height >= 0) {
                lp.height += height;
                view.setLayoutParams(lp);
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
