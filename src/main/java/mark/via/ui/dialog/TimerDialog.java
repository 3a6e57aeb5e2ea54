/*
 * Shows a dialog with an optional title and a text that is refreshed every second once the dialog
 * is shown. show() reveals the parts flagged as set, shows the dialog and schedules mTicker one
 * second later. Each tick increments mSeconds and replaces the text with
 * DialogUtils.getTimeText(). A tick reschedules itself only while the activity is not finishing
 * and the dialog is showing, so dismissing stops the ticks. create() must run before setMessage or
 * setCancelable.
 */
package mark.via.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mark.via.mi.R;
import mark.via.util.DialogUtils;
import mark.via.util.DensityUtils;

public class TimerDialog {

    private final Context mContext;

    private Dialog mDialog;

    private TextView mTitleText;

    private TextView mTimeText;

    /**
     * Read by updateVisibility. When true, the title is revealed on show().
     */
    private boolean mTitleSet = false;

    private boolean mMessageSet = false;

    private int mSeconds = 0;

    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the dialog,
     * and the ticks run there.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (!((Activity) mContext).isFinishing() && mDialog.isShowing()) {
                mSeconds++;
                mHandler.postDelayed(this, 1000L);
                mTimeText.setText(DialogUtils.getTimeText());
            }
        }
    };
    
    public TimerDialog(Context context) {
        mContext = context;
    }

    /**
     * Only reveals parts. A flag that is false leaves its view as create() left it, hidden.
     */
    private void updateVisibility() {
        if (mTitleSet) {
            mTitleText.setVisibility(View.VISIBLE);
        }
        if (mMessageSet) {
            mTimeText.setVisibility(View.VISIBLE);
        }
    }

    public TimerDialog create() {
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.a_, (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content), false);
        final RelativeLayout content = contentView.findViewById(R.id.ao);

        mTitleText = contentView.findViewById(R.id.ax);
        mTitleText.setVisibility(View.GONE);
        mTimeText = contentView.findViewById(R.id.aq);
        mTimeText.setVisibility(View.GONE);

        mDialog = new Dialog(mContext, R.style.p);
        mDialog.setContentView(contentView);
        int dialogWidth = DensityUtils.getDialogWidth(mContext);
        content.setLayoutParams(new FrameLayout.LayoutParams(
                dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.i);
        }

        return this;
    }

    /**
     * The message stays visible until the first tick replaces it, about one second after show().
     */
    public TimerDialog setMessage(String message) {
        mMessageSet = true;
        mTimeText.setText(message);

        return this;
    }

    public TimerDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        if (!((Activity) mContext).isFinishing()) {
            updateVisibility();
            mDialog.show();
            mHandler.postDelayed(mTicker, 1000L);
        }
    }
    
    public void dismiss() {
        if (((Activity) mContext).isDestroyed()) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * False before create() as well as after dismissal.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
