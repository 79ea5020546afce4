package cn.fenlanix.hw01.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class Utils {

    /**
     * Converts dp to pixels, rounding to nearest: 3dp at density 1.5 is 4.5, plus 0.5, giving 5.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
