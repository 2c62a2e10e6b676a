/*
 * Builds and shows a two-button alert dialog. Chained setters and preset style methods store the
 * title, description, button labels and colors, an optional text input and an optional item list
 * in fields. The inner dialog reads these fields once, when it is first created, so every setting
 * must be made before the first show(). show() opens the inner dialog, whose onCreate inflates the
 * layout and calls initViews to apply the stored fields. Button clicks go to the stored callback,
 * with the current input text, and the dialog is then dismissed.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.StringUtil;
import com.obleren.xDesign.R;

import java.util.ArrayList;

public class XAlert {

    /**
     * Context used for resource lookups and dp conversion; the inner dialog receives the same
     * context.
     */
    private Context mContext;
    /**
     * Created in the constructor, so it exists before any setter runs, but its views exist only
     * after the first show.
     */
    private AlertDialog mAlertDialog;

    private String mTitle;
    private String mDescription;

    /**
     * When StringUtil reports the left text as empty, initViews hides the left button together
     * with the vertical border between the buttons.
     */
    private String mLeftButtonText;
    private String mRightButtonText;

    /**
     * Resolved color ints, not resource ids; the right color is also restored by the input watcher
     * and by updateRightButton.
     */
    private int mLeftButtonColor;
    private int mRightButtonColor;

    private String mInputHint;
    /**
     * Only ever used to make the input view visible in initViews; false leaves the layout's own
     * visibility.
     */
    private boolean mShowInputView;
    private String mInputText;
    //限制字数
    private int mInputLimit;
    //是否必填
    private boolean mInputRequired;

    /**
     * Receives button clicks; when null, either button just dismisses the dialog. An
     * XAlertCallback2 also receives the input text on the left click.
     */
    private XAlertCallback mXAlertCallback;
    /**
     * Both default to false and are applied in initViews, so the dialog cannot be closed by back
     * or by touching outside unless these are set before the first show.
     */
    private boolean mTouchOutside;
    private boolean mCancellable;
    /**
     * Width in pixels, already converted from dp by setCustomWidth; zero or less means the 270 dp
     * default.
     */
    private int customWidth;

    /**
     * When non-null and non-empty, initViews replaces the button row with a vertical list.
     */
    private ArrayList<CharSequence> items;

    /**
     * Passed to the list adapter together with the items.
     */
    private InternalListCallback callback;

    /**
     * Creates the dialog object at once, but its views are built only on the first show.
     */
    public XAlert(Context context) {
        mContext = context;
        mAlertDialog = new AlertDialog(context);
    }

    /**
     * Static factory equal to the constructor, for chaining.
     */
    public static XAlert create(Context context) {
        return new XAlert(context);
    }

    /**
     * 获取设置的编辑框初始内容
     *
     * @return
     */
    public String getmInputText() {
        return mInputText;
    }

    /**
     * 提示框
     *
     * @param title
     * @param description
     * @param callback
     */
    public XAlert setHinteStyle(String title, String description, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = mContext.getResources().getString(R.string.knowThat);
        mXAlertCallback = callback;
        return this;
    }

    /**
     * 提示框
     *
     * @param title
     * @param description
     * @param rightButtonText
     * @param callback
     */
    public XAlert setHinteStyle(String title, String description, String rightButtonText, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mRightButtonText = rightButtonText;
        mXAlertCallback = callback;
        // Without a context the right color keeps its current value, because resolving the color
        // needs the context.
        if (mContext == null) return this;
        mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        return this;
    }

    /**
     * 默认 基础框
     *
     * @param title
     * @param description
     * @param callback
     * @return
     */
    public XAlert setPositiveStyle(String title, String description, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = mContext.getResources().getString(R.string.cancel);
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = mContext.getResources().getString(R.string.confirm);
        mXAlertCallback = callback;
        return this;
    }

    /**
     * 基础框
     *
     * @param title
     * @param description
     * @param leftButtonText
     * @param rightButtonText
     * @param callback
     */
    public XAlert setPositiveStyle(String title, String description, String leftButtonText, String rightButtonText, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = leftButtonText;
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = rightButtonText;
        mXAlertCallback = callback;
        return this;
    }

    /**
     * 删除确认框
     *
     * @param title
     * @param description
     * @param callback
     * @return
     */
    public XAlert setDeleteConfirmStyle(String title, String description, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = mContext.getResources().getString(R.string.delete);
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.red);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonText = mContext.getResources().getString(R.string.cancel);
        mXAlertCallback = callback;
        return this;
    }

    /**
     * 删除确认框
     *
     * @param title
     * @param description
     * @param callback
     * @return
     */
    public XAlert setRightDeleteConfirmStyle(String title, String description, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mRightButtonText = mContext.getResources().getString(R.string.delete);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.red);
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mLeftButtonText = mContext.getResources().getString(R.string.cancel);
        mXAlertCallback = callback;
        return this;
    }

    /**
     * 删除确认框
     *
     * @param title
     * @param description
     * @param leftButtonText
     * @param rightButtonText
     * @param callback
     */
    public XAlert setDeleteConfirmStyle(String title, String description, String leftButtonText, String rightButtonText, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = leftButtonText;
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.red);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonText = rightButtonText;
        mXAlertCallback = callback;
        return this;
    }


    /**
     * 输入框
     *
     * @param title
     * @param description
     * @param inputRequired
     * @param callback
     */
    public XAlert setInputStyle(String title, String description, Boolean inputRequired, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = mContext.getResources().getString(R.string.cancel);
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = mContext.getResources().getString(R.string.confirm);
        this.mInputRequired = inputRequired;
        mXAlertCallback = callback;
        mShowInputView = true;
        return this;
    }

    /**
     * 输入框
     *
     * @param title
     * @param description
     * @param inputHint
     * @param inputText
     * @param inputRequired
     * @return
     */
    public XAlert setInputStyle(String title, String description, String inputHint, String inputText, Boolean inputRequired, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = mContext.getResources().getString(R.string.cancel);
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = mContext.getResources().getString(R.string.confirm);
        mXAlertCallback = callback;
        mInputHint = inputHint;
        mInputText = inputText;
        mInputRequired = inputRequired;
        mShowInputView = true;
        return this;
    }

    /**
     * 输入框
     *
     * @param title
     * @param description
     * @param inputHint
     * @param inputText
     * @param inputRequired
     * @param leftButtonText
     * @param rightButtonText
     * @param callback
     */
    public XAlert setInputStyle(String title, String description, String inputHint, String inputText, Boolean inputRequired, String leftButtonText, String rightButtonText, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = leftButtonText;
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = rightButtonText;
        mXAlertCallback = callback;
        mInputHint = inputHint;
        mInputText = inputText;
        mInputRequired = inputRequired;
        mShowInputView = true;
        return this;
    }

    /**
     * 输入框限制最多输入字数
     *
     * @param title
     * @param description
     * @param inputHint
     * @param inputText
     * @param inputRequired
     * @param inputLimit
     * @param leftButtonText
     * @param rightButtonText
     * @param callback
     */
    public XAlert setInputStyle(String title, String description, String inputHint, String inputText, Boolean inputRequired, int inputLimit,String leftButtonText, String rightButtonText, XAlertCallback callback) {
        mTitle = title;
        mDescription = description;
        this.mLeftButtonText = leftButtonText;
        this.mLeftButtonColor = ContextCompat.getColor(mContext, R.color.alert_title);
        this.mRightButtonColor = ContextCompat.getColor(mContext, R.color.style_color);
        this.mRightButtonText = rightButtonText;
        mXAlertCallback = callback;
        mInputHint = inputHint;
        mInputLimit=inputLimit;
        mInputText = inputText;
        mInputRequired = inputRequired;
        mShowInputView = true;
        return this;
    }


    public XAlert setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }


    /**
     * 设置输入框显示状态
     *
     * @param mShowInputView
     * @return
     */
    public XAlert setInputViewVisibile(boolean mShowInputView) {
        this.mShowInputView = mShowInputView;
        return this;
    }


    public XAlert setDescription(String mDescription) {
        this.mDescription = mDescription;
        return this;
    }

    /**
     * Expects a resolved color int, not a resource id.
     */
    public XAlert setRightButtonColor(int mRightButtonColor) {
        this.mRightButtonColor = mRightButtonColor;
        return this;
    }

    public XAlert setLeftButtonColor(int mLeftButtonColor) {
        this.mLeftButtonColor = mLeftButtonColor;
        return this;
    }

    public XAlert setLeftButtonText(String mLeftButtonText) {
        this.mLeftButtonText = mLeftButtonText;
        return this;
    }

    public XAlert setRightButtonText(String mRightButtonText) {
        this.mRightButtonText = mRightButtonText;
        return this;
    }

    /**
     * 更新右边按钮的文字
     *
     * @param text
     */
    public void updateRightButton(String text) {
        TextView textView = mAlertDialog.findViewById(R.id.alert_right_button);
        textView.setText(text);
        // Resets to enabled first, so a text without a percent sign undoes an earlier disabled
        // state.
        textView.setTextColor(mRightButtonColor);
        textView.setEnabled(true);
        if (text.contains("%")) {
            textView.setTextColor(mContext.getResources().getColor(R.color.required));
            textView.setEnabled(false);
        }
    }


    public XAlert setInputViewHint(String mInputHint) {
        this.mInputHint = mInputHint;
        return this;
    }


    /**
     * Maximum number of characters the input accepts; 0 means no limit.
     */
    public XAlert setInputTextLimit(int mInputLimit) {
        this.mInputLimit = mInputLimit;
        return this;
    }

    public XAlert setInputViewText(String mInputText) {
        this.mInputText = mInputText;
        return this;
    }

    public XAlert setDialogCallback(XAlertCallback callback) {
        mXAlertCallback = callback;
        return this;
    }

    public XAlert setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    public XAlert setTouchOutside(boolean touchOutside) {
        mTouchOutside = touchOutside;
        return this;
    }

    /**
     * Converts at call time using the context's density: 300 dp at density 2.0 becomes 600 px.
     */
    public XAlert setCustomWidth(int width) {
        customWidth = dp2px(width);
        return this;
    }

    /**
     * Inner, non-static dialog that reads the outer XAlert fields when it builds its views and
     * sends both button clicks back through them. Its own mContext holds the same context the
     * outer class received.
     */
    private class AlertDialog extends Dialog implements View.OnClickListener {
        private Context mContext;

        private TextView titleView;
        private TextView leftButton;
        private TextView rightButton;
        private EditText inputView;
        private RecyclerView menuList;
        private View borderVerticalView;

        public AlertDialog(Context context) {
            // Uses the XAlert style from resources.
            super(context, R.style.XAlert);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.xalert_layout);
            // On Android P and later, lets the window extend into display cutout areas on the
            // short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
            initViews();
        }


        /**
         * Applies the stored fields in this order: width, input watcher, texts and button
         * visibility, required-input state, input content and limit, list mode, then cancel
         * behavior.
         */
        private void initViews() {
            // The width goes into the window's layout attributes; without a custom width it is 270
            // dp, for example 540 px at density 2.0.
            if (customWidth > 0) {
                getWindow().getAttributes().width = customWidth;
            } else {
                getWindow().getAttributes().width = dp2px(270);
            }

            borderVerticalView = findViewById(R.id.border_vertical);

            leftButton = findViewById(R.id.alert_left_button);
            titleView = (TextView) findViewById(R.id.alert_title);
            TextView descriptionView = (TextView) findViewById(R.id.alert_desc);
            rightButton = (TextView) findViewById(R.id.alert_right_button);
            inputView = findViewById(R.id.et_alert_input);

            menuList = findViewById(R.id.menu_list);

            // The watcher is registered before the preset text is inserted below, so inserting
            // that text also fires it and can enable the confirm button.
            if (mInputRequired) {
                inputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Whitespace-only input counts as empty: "  " keeps the right button
                        // disabled, while " a " enables it.
                        if (s.toString().trim().length() != 0) {
                            rightButton.setTextColor(mRightButtonColor);
                            rightButton.setEnabled(true);
                        } else {
                            rightButton.setTextColor(mContext.getResources().getColor(R.color.required));
                            rightButton.setEnabled(false);
                        }
                    }
                });

            }


            if (StringUtil.isNotEmpty(mTitle)) {
                titleView.setText(mTitle);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                findViewById(R.id.border_horizontal).setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(mDescription)) {
                descriptionView.setText(mDescription);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(mLeftButtonText)) {
                leftButton.setText(mLeftButtonText);
                leftButton.setTextColor(mLeftButtonColor);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this);
            } else {
                borderVerticalView.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
            }

            // With no else branch, an empty right text leaves the right button as the layout
            // defines it and gives it no click listener.
            if (StringUtil.isNotEmpty(mRightButtonText)) {
                rightButton.setText(mRightButtonText);
                rightButton.setTextColor(mRightButtonColor);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this);
            }


            // A required input with no preset text starts with confirm disabled; otherwise the
            // watcher sets the state when the text is inserted below.
            if (mInputRequired && StringUtil.isEmpty(mInputText)) {
                rightButton.setTextColor(mContext.getResources().getColor(R.color.required));
                rightButton.setEnabled(false);
            }


            if (mShowInputView) {
                findViewById(R.id.et_alert_input).setVisibility(View.VISIBLE);
            }

            if (StringUtil.isNotEmpty(mInputHint)) {
                inputView.setHint(mInputHint);
            }

            if (StringUtil.isNotEmpty(mInputText)) {
                inputView.setText(mInputText);
                // Puts the cursor after the preset text.
                inputView.setSelection(mInputText.length());
            }

            // setFilters replaces any filters already on the input with this single length limit.
            if (mInputLimit != 0) {
                inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mInputLimit)});
            }



            // List mode: the button row is hidden, and the adapter receives the items, the list
            // callback and this XAlert.
            if (items != null && !items.isEmpty()) {
                findViewById(R.id.action_layout).setVisibility(View.GONE);

                menuList.setVisibility(View.VISIBLE);
                menuList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                menuList.setAdapter(new MenuAdapter(items, callback, XAlert.this));
            }

            // Applied last, from the outer fields, which both default to false.
            setCanceledOnTouchOutside(mTouchOutside);
            setCancelable(mCancellable);
        }

        @Override
        public void onClick(View v) {
            if (mXAlertCallback == null) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (v.getId() == R.id.alert_left_button) {
                if (mXAlertCallback instanceof XAlertCallback2) {
                    XAlertCallback2 callback2 = (XAlertCallback2) mXAlertCallback;
                    callback2.onLeftButtonClick(inputView.getText().toString());
                } else {
                    mXAlertCallback.onLeftButtonClick();
                }
                dismiss();
            } else if (v.getId() == R.id.alert_right_button) {
                mXAlertCallback.onRightButtonClick(inputView.getText().toString());
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


    /**
     * Does nothing if the dialog is already visible; the first call triggers onCreate and
     * therefore initViews.
     */
    public XAlert show() {
        if (!isShowing()) {
            mAlertDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    /**
     * Dismisses only while showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Must be set before the first show; a non-empty list hides the buttons in favor of the menu.
     */
    public XAlert setItems(ArrayList<CharSequence> items, InternalListCallback callback) {
        this.items = items;
        this.callback = callback;
        return this;
    }

    /**
     * Registers directly on the inner dialog, so it fires on every dismissal, whether from a
     * button click, back or an outside touch.
     */
    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mAlertDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 +
     * 0.5 = 18.0, which becomes 18. Without a context the result is 0.
     */
    protected int dp2px(float dp) {
        if (mContext == null) return 0;
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
