/*
 * Builds a twelve-key number pad from an inflated layout, fills its grid through an inner adapter,
 * and turns taps into calls on a registered callback. The adapter maps positions 0–11 to the
 * labels "123456789C0#". "C" shows as text on gray, "#" as an icon on gray, and digits as text
 * with a selector background. onItemClick maps the same positions back: 9 clears, 10 sends "0", 11
 * deletes, and the rest send their position plus one. setNumberCodeCallback has to be called
 * before the first tap, because onItemClick calls mCallback without checking it for null.
 */
package com.obleren.xDesign.customview.pwdview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleren.xDesign.R;

/**
 * 输入数字的键盘控件
 */
public class NumberKeyboardView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * 回调接口
     */
    protected OnInputNumberCodeCallback mCallback;

    /**
     * Context given to the constructor, used for both the keypad layout and each key's item
     * layout.
     */
    protected Context mContext;

    /**
     * Grid positions of the three non-digit keys; they match the indexes of 'C', '0' and '#' in
     * the adapter's NUMBERS string.
     */
    private static final int NUMBER_BUTTON_CLEAR = 9;
    private static final int NUMBER_BUTTON_ZERO = 10;
    private static final int NUMBER_BUTTON_DELETE = 11;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Runs during construction, so the grid and its click listener exist as soon as the view
        // is created.
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent and then added, so layout_ attributes on the XML root are
        // not applied.
        View rootView = layoutInflater.inflate(R.layout.cl_view_number_input_layout, null);
        addView(rootView);

        // The cast requires the layout's grid to be an ExpandGridView, which lays out all four
        // rows of keys at full height.
        ExpandGridView numbersGridView = (ExpandGridView) rootView.findViewById(R.id.numbers_gridView);
        NumbersAdapter adapter = new NumbersAdapter();
        numbersGridView.setAdapter(adapter);
        numbersGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == NUMBER_BUTTON_CLEAR) {
            mCallback.onClear();
        } else if (position == NUMBER_BUTTON_DELETE) {
            mCallback.onDelete();
        } else if (position == NUMBER_BUTTON_ZERO) {
            mCallback.onResult("0");
        } else {
            // Positions 0–8 hold keys 1–9, so tapping position 3 sends "4".
            String number = String.valueOf(position + 1);
            mCallback.onResult(number);
        }
    }

    /**
     * 数字按键的适配器
     */
    private class NumbersAdapter extends BaseAdapter {

        /**
         * Key labels indexed by grid position; its length of twelve matches getCount.
         */
        private static final String NUMBERS = "123456789C0#";

        @Override
        public int getCount() {
            // Fixed at the length of NUMBERS; any larger count would make getItem's charAt throw
            // for the extra positions.
            return 12;
        }

        @Override
        public String getItem(int position) {
            return String.valueOf(NUMBERS.charAt(position));
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so onItemClick's id and position arguments carry the
            // same value.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new item views are inflated; a recycled view reuses the ItemHolder stored in
            // its tag, which saves repeated findViewById lookups.
            if (null == convertView) {
                ItemHolder itemHolder = new ItemHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.cl_item_view_input_group_code, null);

                itemHolder.mRootView = (RelativeLayout) convertView.findViewById(R.id.number_root_view);
                itemHolder.mNumberTextView = (TextView) convertView.findViewById(R.id.number_textView);
                itemHolder.mDeleteImageView = (ImageView) convertView.findViewById(R.id.number_delete_imageView);
                convertView.setTag(itemHolder);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            String number = getItem(position);
            // Each branch sets both views' visibility and the background, because a recycled view
            // may last have shown a different kind of key.
            if ("C".equals(number)) {
                holder.mDeleteImageView.setVisibility(View.GONE);
                holder.mNumberTextView.setVisibility(View.VISIBLE);
                holder.mNumberTextView.setText(number);
                holder.mRootView.setBackgroundColor(getResources().getColor(R.color.keyboard_gray));
            } else if ("#".equals(number)) {
                holder.mRootView.setBackgroundColor(getResources().getColor(R.color.keyboard_gray));
                holder.mNumberTextView.setVisibility(View.GONE);
                holder.mDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mRootView.setBackgroundResource(R.drawable.xsl_keyboard_item_selector);
                holder.mDeleteImageView.setVisibility(View.GONE);
                holder.mNumberTextView.setVisibility(View.VISIBLE);
                holder.mNumberTextView.setText(number);
            }
            return convertView;
        }

        private class ItemHolder {
            RelativeLayout mRootView;
            TextView mNumberTextView;
            ImageView mDeleteImageView;
        }
    }

    /**
     * Sets the listener used by onItemClick; a later call replaces the earlier one.
     */
    public void setNumberCodeCallback(OnInputNumberCodeCallback callback) {
        mCallback = callback;
    }

    /**
     * Receives key presses: onResult gets a single-digit string, while the clear and delete keys
     * call onClear and onDelete instead.
     */
    public interface OnInputNumberCodeCallback {
        // 返回当前的数字
        void onResult(String keyNumber);

        // 清除编辑框内容
        void onClear();

        // 删除点击的前一个字符
        void onDelete();
    }


}
