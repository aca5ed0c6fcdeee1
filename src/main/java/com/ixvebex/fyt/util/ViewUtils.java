/*
 * View helpers for visibility, inflation against the AppUtils activity, HTML and span-styled text,
 * a double-click guard, and image-proportioned heights. fastDoubleClick keeps the last view and
 * time in static fields, so all callers share one record of the last click. The span helpers join
 * all the given strings first, then apply spans by character index over the joined text.
 */
package com.ixvebex.fyt.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * view相关的操作
 */
public class ViewUtils {
    private static long lastClickTime = 0; // 记录上次的时间
    private static View view = null; // 记录上次点击的控件

    public static void setText(TextView txt, String text) {
        Spanned sp = Html.fromHtml(text);
        txt.setText(sp);
    }

    /**
     * 显示布局
     */
    public static void visible(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏布局
     */
    public static void gone(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * 设置布局的透明度
     */
    public static void setAlpha(View v, int num) {
        Drawable drawable = v.getBackground();
        // Precondition: the view has a background. num runs from 0, fully transparent, to 255,
        // opaque.
        drawable.setAlpha(num);
    }

    /**
     * 加载布局文件
     */
    public static View inflate(int id) {
        return View.inflate(AppUtils.getActivity(), id, null);
    }

    /**
     展示字符串中的颜色
     */
    public static void setColorSpan(TextView txt, int start, int end,
                                    int color, String... texts) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (String str : texts) {
            ssb.append(str);
        }
        // start and end index the joined text; for example, "Total " and "12" with start 6 and end
        // 8 color only "12". EXCLUSIVE_INCLUSIVE lets text inserted at the end inherit the span.
        ssb.setSpan(new ForegroundColorSpan(ResourcesUtils.getColor(color)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt.setText(ssb);
    }

    /**
     设置字体大小
     */
    public static void setSizeSpan(TextView txt, int start, int end,
                                   int textSize, String... texts) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (String str : texts) {
            ssb.append(str);
        }
        // true makes textSize a dp value, so 14 renders at 14 times the density in pixels.
        ssb.setSpan(new AbsoluteSizeSpan(textSize, true),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt.setText(ssb);
    }

    /**
     展示字符串中的颜色和字体大小
     */
    public static void setColorSizeSpan(TextView txt, int color,
                                        int colorStart, int colorEnd,
                                        int sizeStart, int sizeEnd, int textSize,
                                        String... texts) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (String str : texts) {
            ssb.append(str);
        }
        ssb.setSpan(new ForegroundColorSpan(ResourcesUtils.getColor(color)),
                colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(textSize, true),
                sizeStart, sizeEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt.setText(ssb);
    }

    /**
     * 判断是否是快速点击
     *
     * @param v
     * @return 同一View在500毫秒内再次点击时为true
     */
    public static boolean fastDoubleClick(View v) {
        // The first call only records the view and the time, then returns false.
        if (null == view) {
            view = v;
            lastClickTime = System.currentTimeMillis();
        } else {
            if (view != v) {
                view = v;
                // Switching views zeroes the time, so the difference below is huge and a first
                // click on a new view never counts as fast.
                lastClickTime = 0;
            }
            long nowTime = System.currentTimeMillis();
            // For example, clicks at 1000 ms and 1300 ms on the same view give 300, which is under
            // 500, so the result is true. The time still updates, so taps every 400 ms keep
            // returning true.
            if (nowTime - lastClickTime < 500) {
                lastClickTime = nowTime;
                return true;
            } else {
                lastClickTime = nowTime;
            }
        }
        return false;
    }

    public static int setViewHeight(Bitmap bmp) {
        // Height that keeps the bitmap's aspect ratio at full screen width; for example, a
        // 1080-pixel screen and a 400x200 bitmap give 540. A bitmap width of zero throws
        // ArithmeticException.
        return AppUtils.getScreenWidth() * bmp.getHeight()
                / bmp.getWidth();
    }

    public static int setViewHeight(int height, int width) {
        // Same ratio, but for the screen width minus 32dp; for example, density 2 and screen width
        // 1080 give (1080 - 64) * height / width.
        return (AppUtils.getScreenWidth() - (int) (32 * AppUtils.getScreenDensity()))
                * height / width;
    }
}
