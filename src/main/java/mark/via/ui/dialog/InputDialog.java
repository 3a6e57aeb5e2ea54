/*
 * Builds a form dialog with up to three text fields (primary, secondary and auto-complete), an
 * optional check box, an icon button and up to three text buttons. create() inflates the layout,
 * keeps a reference to every widget and hides them, so it must be called before any setter. Each
 * setter then reveals and configures its part and returns this for chaining. The confirm button
 * gathers the field texts and the check box state, which is tracked in mIsChecked, and passes them
 * to InputConfirmListener. The cancel, confirm and neutral buttons dismiss the dialog, but the
 * icon button does not.
 */
package mark.via.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mark.via.mi.R;
import mark.via.util.DensityUtils;

public class InputDialog {

    private final Context mContext;

    private Dialog mDialog;

    private EditText mPrimaryInput;

    private EditText mSecondaryInput;

    private ImageView mIconButton;

    private TextView mPositiveButton;

    private TextView mTitleText;

    private TextView mNegativeButton;

    private TextView mNeutralButton;

    private TextView mCheckBoxText;

    private CheckBox mCheckBox;

    private View mContentView;

    /**
     * Read by show(): while it is false, all three fields are switched to plain text input before
     * the dialog appears.
     */
    private boolean mInputSet = false;

    /**
     * Set by setAllowEmpty. When true, the confirm listener runs even if the primary or secondary
     * text is empty.
     */
    private boolean mEmptyAllow = false;

    /**
     * Mirrors the check box. It is seeded by setCheckBox, updated by the box's change listener and
     * reported on confirm.
     */
    private boolean mIsChecked = false;

    private AutoCompleteTextView mAutoCompleteInput;

    public InputDialog(Context context) {
        mContext = context;
    }

    public InputDialog create() {
        // Inflated against the activity content view without attaching, so the root keeps its
        // layout params. The Context must be an Activity for this cast.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.a7, (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content), false);
        final RelativeLayout content = mContentView.findViewById(R.id.ao);

        mTitleText = mContentView.findViewById(R.id.ax);
        mTitleText.setVisibility(View.GONE);
        mPrimaryInput = mContentView.findViewById(R.id.az);
        mPrimaryInput.setVisibility(View.GONE);
        mSecondaryInput = mContentView.findViewById(R.id.as);
        mSecondaryInput.setVisibility(View.GONE);

        mAutoCompleteInput = mContentView.findViewById(R.id.au);
        mAutoCompleteInput.setVisibility(View.GONE);

        mPositiveButton = mContentView.findViewById(R.id.am);
        mPositiveButton.setVisibility(View.GONE);
        mIconButton = mContentView.findViewById(R.id.an);
        mIconButton.setVisibility(View.GONE);
        mNegativeButton = mContentView.findViewById(R.id.ak);
        mNegativeButton.setVisibility(View.GONE);
        mNeutralButton = mContentView.findViewById(R.id.al);
        mNeutralButton.setVisibility(View.GONE);
        mCheckBoxText = mContentView.findViewById(R.id.aq);
        mCheckBoxText.setVisibility(View.GONE);
        mCheckBox = mContentView.findViewById(R.id.aa);
        mCheckBox.setVisibility(View.GONE);

        mDialog = new Dialog(mContext, R.style.p);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.i);
        }

        mDialog.setContentView(mContentView);
        int dialogWidth = DensityUtils.getDialogWidth(mContext);
        // The outer card gets the width from DensityUtils.getDialogWidth and wraps its content in
        // height.
        content.setLayoutParams(new FrameLayout.LayoutParams(
                dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public InputDialog setIconButton(int resId, final View.OnClickListener listener) {
        mIconButton.setVisibility(View.VISIBLE);
        mIconButton.setImageResource(resId);
        // Unlike the text buttons, the icon button leaves the dialog open after calling the
        // listener.
        mIconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    public InputDialog setNegativeButton(View.OnClickListener listener) {
        return setNegativeButton(mContext.getResources().getString(android.R.string.cancel), listener);
    }

    /**
     * A null listener leaves any focus listener already on the primary field in place.
     */
    public InputDialog setInputFocusListener(View.OnFocusChangeListener listener) {
        if (listener != null){
            mPrimaryInput.setOnFocusChangeListener(listener);
        }
        return this;
    }

    public InputDialog setTitle(String title) {
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(title);
        return this;
    }

    /**
     * Sets TYPE_CLASS_TEXT on each field, replacing whatever input type the field had before
     * show().
     */
    private void applyPlainInputType(EditText... inputs) {
        for (EditText input : inputs) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public InputDialog setNegativeButton(String text, final View.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(v);
                }
                // The keyboard is hidden through the button's window token before dismissing, so
                // it does not stay up over the activity.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            mNegativeButton.getWindowToken(), 0);
                }
                mDialog.dismiss();
            }
        });

        return this;
    }

    public InputDialog setPrimaryInput(String hint, String text) {
        mPrimaryInput.setVisibility(View.VISIBLE);
        mPrimaryInput.setHint(hint);
        mPrimaryInput.setText(text);
        // Also makes the view with id R.id.ay visible alongside the field.
        View v = mContentView.findViewById(R.id.ay);
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setAutoCompleteInput(String hint, String text, String[] strings) {
        // The suggestions come from strings, through an ArrayAdapter that uses row layout
        // R.layout.o.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.o, strings);
        mAutoCompleteInput.setVisibility(View.VISIBLE);
        mAutoCompleteInput.setAdapter(adapter);
        mAutoCompleteInput.setHint(hint);
        mAutoCompleteInput.setText(text);
        // Opens the suggestion list as soon as the field gains focus, before anything is typed.
        mAutoCompleteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mAutoCompleteInput.showDropDown();
                }
            }
        });
        View v = mContentView.findViewById(R.id.at);
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setPositiveButton(String text, final InputConfirmListener listener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A hidden primary or secondary field reports "default", so it passes the
                // non-empty check below. A hidden auto-complete field reports an empty string.
                String inputPrimary = mPrimaryInput.getText().toString();
                String inputTwo = mSecondaryInput.getText().toString();
                String autoComplete = mAutoCompleteInput.getText().toString();
                if (mPrimaryInput.getVisibility() == View.GONE) {
                    inputPrimary = "default";
                }

                if (mSecondaryInput.getVisibility() == View.GONE) {
                    inputTwo = "default";
                }

                if (mAutoCompleteInput.getVisibility() == View.GONE) {
                    autoComplete = "";
                }

                if (listener != null) {
                    // With both fields shown, primary "abc" and an empty secondary skip the
                    // listener unless setAllowEmpty(true) was called. In either case the keyboard
                    // is hidden and the dialog dismissed.
                    if ((inputPrimary.length() > 0 && inputTwo.length() > 0) || mEmptyAllow) {
                        listener.onConfirm(inputPrimary, inputTwo, autoComplete, mIsChecked);
                    }
                }
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            mPositiveButton.getWindowToken(), 0);
                }

                mDialog.dismiss();
            }
        });

        return this;
    }

    /**
     * An empty or null text leaves both the label and the box hidden, and mIsChecked unchanged.
     */
    public InputDialog setCheckBox(String text, boolean isChecked) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }

        mCheckBoxText.setVisibility(View.VISIBLE);
        mCheckBoxText.setText(text);
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setChecked(isChecked);
        mIsChecked = isChecked;
        // Keeps mIsChecked in step with the box so that confirm reports the current state. Taps on
        // the label go through setChecked, so they reach this listener too.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
            }
        });
        // Makes the label a tap target that toggles the box.
        mCheckBoxText.setClickable(true);
        mCheckBoxText.setFocusable(true);
        mCheckBoxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        return this;
    }

    public InputDialog setPositiveButton(InputConfirmListener listener) {
        return setPositiveButton(mContext.getResources().getString(android.R.string.ok), listener);
    }

    public InputDialog setAllowEmpty(boolean isAllow) {
        mEmptyAllow = isAllow;
        return this;
    }

    public InputDialog useCancelButton() {
        return setNegativeButton(mContext.getResources().getString(android.R.string.cancel), null);
    }

    /**
     * Shows only the label text. The check box itself stays hidden and no toggle is attached.
     */
    public InputDialog setCheckBoxLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            mCheckBoxText.setVisibility(View.VISIBLE);
            mCheckBoxText.setText(label);
        }

        return this;
    }

    public InputDialog setNeutralButton(String text, final View.OnClickListener listener) {
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setText(text);

        mNeutralButton.setOnClickListener(new View.OnClickListener() {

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

    public InputDialog setSecondaryInput(String hint, String text) {
        mSecondaryInput.setVisibility(View.VISIBLE);
        mSecondaryInput.setHint(hint);
        mSecondaryInput.setText(text);
        View v = mContentView.findViewById(R.id.ar);
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Acts only when text is non-empty and the primary field is shown. The part after the last dot
     * is swapped for text, so "photo.jpg" with "png" gives "photo.png". "photo" with "png" also
     * gives "photo.png".
     */
    public InputDialog appendToInput(String text) {
        if (!TextUtils.isEmpty(text) && mPrimaryInput.getVisibility() == View.VISIBLE) {
            String current = mPrimaryInput.getText().toString();
            // replace an existing suffix after the last dot
            if (current.contains(".")) {
                current = current.substring(0, current.lastIndexOf("."));
            }
            text = current + "." + text;
            mPrimaryInput.setText(text);
        }

        return this;
    }

    public InputDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Does nothing while the activity is finishing. Otherwise the input types are set here, after
     * every setter has run, so they override the types from the layout.
     */
    public void show() {
        if (!((Activity) mContext).isFinishing()) {
            if (!mInputSet) {
                applyPlainInputType(mPrimaryInput, mSecondaryInput, mAutoCompleteInput);
            }
            mDialog.show();
        }
    }

    /**
     * Receives the primary, secondary and auto-complete texts plus the check box state. A hidden
     * field reports the placeholder values set in the confirm button.
     */
    public interface InputConfirmListener {
        void onConfirm(String inputPrimary, String inputSecondary, String autoComplete, boolean isChecked);
    }
}
