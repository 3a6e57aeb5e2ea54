/*
 * Converts dp to pixels and reads screen, dialog, measured view and status bar sizes from the
 * display metrics and the window.
 */
package mark.via.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * 尺寸与屏幕工具类
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // With density 2.0, 24 dp gives 48 px; Math.round rounds .5 up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 对话框宽度：屏幕宽度减去两侧各 24dp 的边距
     */
    public static int getDialogWidth(Context context) {
        // On a screen 1080 px wide at density 3, this is 1080 − 2 × 72 = 936 px.
        return getScreenWidth(context) - 2 * dp2px(context, 24);
    }

    /**
     * 按屏幕宽度测量视图的高度
     */
    public static int getViewHeight(Context context, View view) {
        // AT_MOST lets the view be narrower than the screen, and an UNSPECIFIED height lets it
        // take all the height its content needs.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getScreenWidth(context),
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the window's visible frame is taken as the status bar height.
        return frame.top;
    }
}
