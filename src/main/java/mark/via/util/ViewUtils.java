/*
 * Sets up TextViews as icon-over-label items and toggles groups of views on and off. An icon is
 * loaded and sized to a 20dp square. It is tinted with SRC_ATOP so only its opaque pixels take the
 * color, then placed as the top compound drawable, replacing any others. bindIconTextItem is the
 * variant without a long-click listener. A missing view or context makes the binders return
 * without changes.
 */
package mark.via.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 视图相关工具类
 */
public class ViewUtils {

    /**
     * 绑定图标文本项（简单版本）
     */
    public static void bindIconTextItem(View v, int tvId, int iconId, int iconColor,
                                        String text, View.OnClickListener clickListener) {
        // Passing null skips the long-click step, so any long-click listener already on the view
        // stays.
        bindIconTextItemWithLongClick(v, tvId, iconId, iconColor, text, clickListener, null);
    }

    /**
     * 绑定图标文本项（完整版本）
     */
    public static void bindIconTextItemWithLongClick(View v, int tvId, int iconId, int iconColor,
                                                     String text, View.OnClickListener clickListener,
                                                     View.OnLongClickListener longClickListener) {
        if (v == null) return;

        TextView tv = v.findViewById(tvId);
        if (tv == null) return;

        Context context = v.getContext();
        if (context == null) return;

        // 设置图标
        Drawable icon = DrawableUtils.getDrawable(context, iconId);
        if (icon != null) {
            int iconSize = DensityUtils.dp2px(context, 20);
            // setCompoundDrawables draws with the bounds already set on the drawable, so they must
            // be set first or the icon has zero size.
            icon.setBounds(0, 0, iconSize, iconSize);

            // 设置图标颜色
            int color = DrawableUtils.getColor(context, iconColor);
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            tv.setCompoundDrawables(null, icon, null, null);
        }

        // 设置文本
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }

        // 设置点击事件
        if (clickListener != null) {
            tv.setClickable(true);
            tv.setFocusable(true);
            tv.setOnClickListener(clickListener);
        }

        // 设置长按事件
        if (longClickListener != null) {
            // setOnLongClickListener also makes the view long-clickable; focusable is set only on
            // the click path.
            tv.setClickable(true);
            tv.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * 设置视图启用状态
     */
    public static void setViewsEnabled(View container, boolean enabled, int... viewIds) {
        if (container == null) return;
        
        for (int id : viewIds) {
            View view = container.findViewById(id);
            if (view != null) {
                view.setEnabled(enabled);
                // setAlpha exists from API 11, so older devices only change the enabled state,
                // with no 50% dimming.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setAlpha(enabled ? 1.0f : 0.5f);
                }
            }
        }
    }

    /**
     * 设置文本视图图标
     */
    public static void setTextViewIcon(TextView tv, int iconId, int color) {
        if (tv == null) return;
        
        Context context = tv.getContext();
        Drawable icon = DrawableUtils.getDrawable(context, iconId);
        // Same 20dp square and SRC_ATOP tint as the binder, so icons set either way match.
        int iconSize = DensityUtils.dp2px(context, 20);
        icon.setBounds(0, 0, iconSize, iconSize);
        
        int colorValue = DrawableUtils.getColor(context, color);
        icon.setColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);
        
        tv.setCompoundDrawables(null, icon, null, null);
    }
}
