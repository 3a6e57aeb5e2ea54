/*
 * Builds a message dialog from one inflated layout, with an optional title, scrolling message
 * text, check box and up to three buttons. create() must run before any setter: it finds the
 * widgets, hides the optional ones and sizes the card. Each setter then reveals its part and
 * returns this. A button click calls its listener, if any, and then dismisses. The
 * CheckedConfirmListener form of the confirm button reports whether the box is ticked at the
 * moment of the click. setContent can replace the card's children with a caller's view.
 */
package mark.via.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mark.via.mi.R;
import mark.via.util.DensityUtils;

public class MessageDialog {

    private final Context mContext;

    private Dialog mDialog;

    /**
     * The card container. create() gives it the fixed dialog width, and setContent empties it.
     */
    private RelativeLayout mContent;

    private TextView mTitleText;

    private TextView mMessageText;

    private TextView mPositiveButton;

    private TextView mNegativeButton;

    private TextView mNeutral;

    private CheckBox mCheckBox;

    private TextView mCheckBoxText;

    private ScrollView mScrollView;

    public MessageDialog(Context context) {
        mContext = context;
    }

    public MessageDialog create() {
        // Inflated against the activity content view without attaching. The Context must be an
        // Activity for this cast.
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.a6, (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content), false);

        mContent = contentView.findViewById(R.id.ao);
        mTitleText = contentView.findViewById(R.id.ax);
        mTitleText.setVisibility(View.GONE);
        mScrollView = contentView.findViewById(R.id.dp);
        mScrollView.setVisibility(View.GONE);

        mCheckBox = contentView.findViewById(R.id.a_);
        mCheckBox.setVisibility(View.GONE);
        mCheckBoxText = contentView.findViewById(R.id.f1);
        mCheckBoxText.setVisibility(View.GONE);

        // Unlike the other parts, the message view keeps the visibility set by the layout;
        // setMessage reveals mScrollView instead.
        mMessageText = contentView.findViewById(R.id.aq);
        mPositiveButton = contentView.findViewById(R.id.am);
        mPositiveButton.setVisibility(View.GONE);
        mNegativeButton = contentView.findViewById(R.id.ak);
        mNegativeButton.setVisibility(View.GONE);
        mNeutral = contentView.findViewById(R.id.al);
        mNeutral.setVisibility(View.GONE);

        mDialog = new Dialog(mContext, R.style.p);
        mDialog.setContentView(contentView);

        int dialogWidth = DensityUtils.getDialogWidth(mContext);
        mContent.setLayoutParams(new FrameLayout.LayoutParams(
                dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.i);
        }
        return this;
    }

    public MessageDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public MessageDialog setPositiveButton(View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(android.R.string.ok), listener);
    }

    /**
     * Removes every child of the card and adds view with the same padding, in pixels, on all four
     * sides. The fields still reference the widgets found in create().
     */
    public MessageDialog setContent(View view, int padding) {
        mContent.removeAllViews();
        mContent.setPadding(padding, padding, padding, padding);
        mContent.addView(view);
        return this;
    }

    public MessageDialog setTitle(String title) {
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(title);
        return this;
    }

    public MessageDialog setPositiveButton(String text,
                                           final View.OnClickListener listener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);

        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });

        return this;
    }

    public MessageDialog setPositiveButton(String text,
                                           final CheckedConfirmListener listener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);

        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The box state is read at click time, so changes made after setCheckBox are
                    // reported.
                    listener.onConfirm(mCheckBox.isChecked());
                }
                mDialog.dismiss();
            }
        });

        return this;
    }

    public MessageDialog setCheckBox(String text, boolean isChecked) {
        // An empty or null text hides both the label and the box, undoing an earlier call.
        if (TextUtils.isEmpty(text)) {
            mCheckBoxText.setVisibility(View.GONE);
            mCheckBox.setVisibility(View.GONE);
            return this;
        }

        mCheckBoxText.setVisibility(View.VISIBLE);
        mCheckBoxText.setText(text);
        // Tapping the label toggles the box, just as tapping the box does.
        mCheckBoxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setChecked(isChecked);

        return this;
    }

    public MessageDialog setPositiveButton(CheckedConfirmListener listener) {
        return setPositiveButton(mContext.getString(android.R.string.ok), listener);
    }

    public MessageDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public MessageDialog setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public MessageDialog setNegativeButton(View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(android.R.string.cancel), listener);
    }

    public MessageDialog setMessage(String message) {
        mMessageText.setText(message);

        // set scrollView max height
        mScrollView.setVisibility(View.VISIBLE);
        // Caps the scroll area at the screen height less 200dp. With a 2000px screen at density 3
        // the cap is 1400px, so a 1600px message sets the scroll view to 1400px, while a 900px one
        // keeps its own height.
        int maxHeight = DensityUtils.getScreenHeight(mContext)
                - DensityUtils.dp2px(mContext, 200);
        // Measures the text just set through DensityUtils, before the dialog is shown.
        int viewHeight = DensityUtils.getViewHeight(mContext, mMessageText);
        if (viewHeight >= maxHeight) {
            ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            mScrollView.setLayoutParams(layoutParams);
        }

        return this;
    }

    public MessageDialog setNegativeButton(String text,
                                           final View.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);

        mNegativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });

        return this;
    }

    public MessageDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        // Nothing is shown once the activity is finishing.
        if (!((Activity) mContext).isFinishing()) {
            mDialog.show();
        }
    }

    public MessageDialog setNeutralButton(String text,
                                          final View.OnClickListener listener) {
        mNeutral.setVisibility(View.VISIBLE);
        mNeutral.setText(text);

        mNeutral.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });

        return this;
    }

    public void dismiss() {
        // Does nothing once the Activity is destroyed or when the dialog is not showing.
        if (((Activity) mContext).isDestroyed()) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Called with the check box state when a confirm button set with a CheckedConfirmListener is
     * clicked.
     */
    public interface CheckedConfirmListener {
        public void onConfirm(boolean isChecked);
    }
}
