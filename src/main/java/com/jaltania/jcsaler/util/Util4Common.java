/*
 * Converts dp to whole pixels from the display density, rounding to nearest; for example, 3 dp at
 * density 1.5 gives 4.5 + 0.5 = 5.0, truncated to 5.
 */
package com.jaltania.jcsaler.util;

import android.content.Context;

/**
 * 通用工具类
 * 
 */
public class Util4Common {

    /**
     * dp转成px
     * 
     * @param dp dp值
     * @param context
     * @return 四舍五入后的像素值
     */
    public static int Dp2Px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
