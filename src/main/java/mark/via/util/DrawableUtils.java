/*
 * Looks up drawables and colors by resource id through the context's Resources, using the calls
 * that take no theme.
 */
package mark.via.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 资源图片与颜色工具类
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
}
