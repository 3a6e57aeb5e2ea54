/*
 * Builds a compact dialog with one text field and a confirm button, which can be placed at screen
 * coordinates instead of being centred. create() must run first: it finds the widgets, lets the
 * window resize for the keyboard, and makes the dialog cancelable by the back key and by outside
 * taps. The confirm button trims the text and reports it only when non-empty. It then hides the
 * keyboard and closes through dismiss(), which does nothing once the activity is destroyed. showAt
 * anchors the window's top-left corner at the given point.
 */
package mark.via.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import mark.via.mi.R;
import mark.via.util.DensityUtils;

public class SingleInputDialog {
    private final Context mContext;

    private Dialog mDialog;

    private EditText mInput;

    private TextView mTitleText;

    private TextView mPositiveText;

    public SingleInputDialog(Context context) {
        mContext = context;
    }

    public SingleInputDialog create() {
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.a8, (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content), false);

        mTitleText = contentView.findViewById(R.id.f6);
        mTitleText.setVisibility(View.GONE);
        mInput = contentView.findViewById(R.id.b3);
        mPositiveText = contentView.findViewById(R.id.ez);

        mDialog = new Dialog(mContext, R.style.p);

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.i);
            // The window resizes when the keyboard opens, so the field stays visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mDialog.setContentView(contentView);
        int dialogWidth = DensityUtils.getDialogWidth(mContext);
        View dialogHolder = contentView.findViewById(R.id.ao);
        dialogHolder.setLayoutParams(new FrameLayout.LayoutParams(
                dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        return this;
    }

    public SingleInputDialog setInputLines(int lineCount) {
        mInput.setMaxLines(lineCount);
        mInput.setLines(lineCount);
        // A count above 1 also removes the IME action and allows line breaks. A count of 1 keeps
        // the field's layout settings apart from the line count.
        if (lineCount > 1) {
            mInput.setImeOptions(EditorInfo.IME_NULL);
            mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        return this;
    }

    public SingleInputDialog setTitle(String title) {
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(title);
        return this;
    }

    public SingleInputDialog setInputText(String hint, String text) {
        mInput.setText(text);
        mInput.setHint(hint);
        return this;
    }

    public SingleInputDialog setConfirmButton(String text, final TextConfirmListener listener) {
        mPositiveText.setText(text);
        mPositiveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so "  " reports nothing and " a " reports "a".
                // The keyboard is hidden and the dialog closed in both cases.
                String inputText = mInput.getText().toString().trim();
                if (listener != null && inputText.length() > 0) {
                    listener.onConfirm(inputText);
                }
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mPositiveText.getWindowToken(), 0);
                }
                dismiss();
            }
        });

        return this;
    }

    public SingleInputDialog setConfirmButton(TextConfirmListener listener) {
        return setConfirmButton(mContext.getResources().getString(android.R.string.ok), listener);
    }

    public SingleInputDialog setSelectAllOnFocus(boolean select) {
        mInput.setSelectAllOnFocus(select);
        return this;
    }

    @SuppressLint("RtlHardcoded")
    public void showAt(int x, int y) {
        if (!((Activity) mContext).isFinishing()) {
            Window window = mDialog.getWindow();
            if (window != null) {
                // With left-top gravity, x and y are offsets from the top-left corner of the
                // window area. The status bar height is subtracted because screen coordinates
                // include it.
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.x = x; // set the left offset for the x-coordinate of the view
                params.y = y - DensityUtils.getStatusBarHeight((Activity) mContext); // set the top offset for the y-coordinate of the view
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // disable darkening of the background
                window.setAttributes(params);
            }

            mDialog.show();
        }
    }

    public void showAt(View v) {
        // Places the dialog 15px left of and 15px above the view's top-left corner.
        showAt(v, -15, -15);
    }

    public void showAt(View v, int offsetX, int offsetY) {
        int[] location = new int[2];
        // Take a view at screen point (100, 500) with offsets of -15 and a 60px status bar. The
        // window offsets become x = 85 and y = 500 - 15 - 60 = 425.
        v.getLocationOnScreen(location);
        showAt(location[0] + offsetX, location[1] + offsetY);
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
     * Receives the trimmed, non-empty text from the confirm button.
     */
    public interface TextConfirmListener {
        public void onConfirm(String text);
    }
}
