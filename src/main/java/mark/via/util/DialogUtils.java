/*
 * Formats the current clock time, shows a titled alert with one confirm button, and shows short
 * toasts from string resources.
 */
package mark.via.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mark.via.ui.dialog.MessageDialog;

/**
 * 对话框与提示工具类
 */
public class DialogUtils {

    /**
     * @return 当前时间，如 "09:05:30"
     */
    public static String getTimeText() {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 显示带确定按钮的提示对话框
     */
    public static void showAlert(Activity activity, String title, String message) {
        new MessageDialog(activity).create()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton((View.OnClickListener) null)
                .show();
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
