/*
 * Builds a custom multi-choice dialog from an inflated layout. create() must run first, because it
 * inflates the view, finds every widget the setters use and hides the optional ones. setTitle,
 * setNegativeButton and setItems then reveal and fill the parts they need. setItems adds one check
 * box per label and wires the confirm button to encode the boxes' states as one integer for the
 * listener, and both buttons dismiss the dialog. The Context is cast to Activity throughout, so it
 * must be one.
 */
package mark.via.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mark.via.mi.R;
import mark.via.util.DensityUtils;

public class CheckListDialog {

    private final Context mContext;

    private Dialog mDialog;

    private TextView mTitleText;

    private TextView mNegativeButton;

    private TextView mNeutral;

    private TextView mPositiveButton;

    private TextView mNeutralTwo;

    private ScrollView mScrollView;

    private LinearLayout mCheckBoxGroup;

    /**
     * Holds the digits of the latest report. The leading "2" is kept so that parseInt does not
     * drop the zeros of unchecked first items.
     */
    private StringBuilder mBuilder;

    public CheckListDialog(Context context) {
        mContext = context;
    }

    public CheckListDialog create() {
        // Inflated against the activity's content view without attaching, so the root keeps its
        // layout params until setContentView gives it a parent.
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.a9, (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content), false);
        final RelativeLayout content = contentView.findViewById(R.id.ao);

        mTitleText = contentView.findViewById(R.id.ax);
        mTitleText.setVisibility(View.GONE);
        mScrollView = contentView.findViewById(R.id.dp);
        mScrollView.setVisibility(View.GONE);

        mNeutralTwo = contentView.findViewById(R.id.aq);
        mNeutralTwo.setVisibility(View.GONE);

        mPositiveButton = contentView.findViewById(R.id.am);
        mPositiveButton.setVisibility(View.GONE);
        mNegativeButton = contentView.findViewById(R.id.ak);
        mNegativeButton.setVisibility(View.GONE);
        mNeutral = contentView.findViewById(R.id.al);
        mNeutral.setVisibility(View.GONE);

        mCheckBoxGroup = contentView.findViewById(R.id.bi);

        mDialog = new Dialog(mContext, R.style.p);
        mDialog.setContentView(contentView);
        int dialogWidth = DensityUtils.getDialogWidth(mContext);
        // The card gets the fixed width from DensityUtils.getDialogWidth, while its height follows
        // the content.
        content.setLayoutParams(new FrameLayout.LayoutParams(
                dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.i);
        }

        return this;
    }

    public CheckListDialog setNegativeButton(View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(android.R.string.cancel), listener);
    }

    public CheckListDialog setTitle(String title) {
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(title);

        return this;
    }

    public CheckListDialog setNegativeButton(String text,
                                             final View.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);

        mNegativeButton.setOnClickListener(new View.OnClickListener() {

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

    public CheckListDialog setItems(String[] items, boolean[] checked,
                                    final DialogInterface.OnClickListener listener) {
        return setItems(items, checked, mContext.getString(android.R.string.ok), listener);
    }

    public CheckListDialog setItems(String[] items, boolean[] checked,
                                    String finish, final DialogInterface.OnClickListener listener) {
        mBuilder = new StringBuilder();
        mBuilder.append("2");

        mScrollView.setVisibility(View.VISIBLE);
        CheckBox box;
        int lastIndex = items.length - 1;
        int viewHeight = 0;
        int finalHeight = 0;
        for (int index = 0; index <= lastIndex; index++) {
            box = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.a4, (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content), false);
            box.setText(items[index]);
            // Labels with no matching flag start unchecked, such as the fourth label when checked
            // has three entries.
            if (index > checked.length - 1) {
                box.setChecked(false);
            } else {
                box.setChecked(checked[index]);
            }
            mCheckBoxGroup.addView(box);
            // Only the first box is measured while the total is still zero, and its height is
            // reused for every later row, so rows are counted as equal in height.
            if (finalHeight == 0) {
                viewHeight = DensityUtils.getViewHeight(mContext, box);
            }

            finalHeight += viewHeight;
        }

        // Caps the list at the screen height less 200dp. On a 2000px screen at density 3 the cap
        // is 2000 - 600 = 1400px. Twenty rows of 100px (2000px) set the scroll view to 1400px,
        // while ten rows (1000px) keep its own height.
        int maxHeight = DensityUtils.getScreenHeight(mContext)
                - DensityUtils.dp2px(mContext, 200);
        if (finalHeight >= maxHeight) {
            ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            mScrollView.setLayoutParams(layoutParams);
        }

        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(finish);

        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View button;

                // Each report starts again from the "2", so a dialog shown again reports afresh.
                mBuilder.setLength(1);
                for (int index = 0, length = mCheckBoxGroup.getChildCount(); index < length; index++) {
                    button = mCheckBoxGroup.getChildAt(index);
                    // Hidden children and the child with id R.id.aq add no digit, so only shown
                    // check boxes take a position in the code.
                    if (button.getVisibility() != View.VISIBLE
                            || button.getId() == R.id.aq) {
                        continue;
                    }
                    // Appends one digit per box in child order. Checked, unchecked, checked gives
                    // "2101", which is reported as 2101.
                    if (((CheckBox) button).isChecked()) {
                        mBuilder.append("1");
                    } else {
                        mBuilder.append("0");
                    }
                }
                if (listener != null) {
                    // The dialog argument is null, and the encoded states arrive as the which
                    // value.
                    listener.onClick(null, Integer.parseInt(mBuilder.toString()));
                }
                mDialog.dismiss();
            }
        });

        return this;
    }

    public void show() {
        // Nothing is shown once the activity is finishing.
        if (!((Activity) mContext).isFinishing()) {
            mDialog.show();
        }
    }
}
