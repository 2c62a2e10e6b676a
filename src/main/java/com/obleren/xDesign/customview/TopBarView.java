/*
 * Builds a reusable top bar by inflating a fixed layout into this RelativeLayout and caching its
 * child views. Those children are a back area with an icon and text, a title, several right-side
 * buttons, a save button, a search field and a divider line. Every constructor inflates first and
 * then wires the click handlers, because the handlers attach to the cached children. Taps go to
 * one TopBarClickListener, which only learns left or right, and each tap is also passed to the
 * analytics auto-track helper. Callers configure the bar after construction through setters that
 * toggle visibility, text and icons, or through getters that expose the children directly.
 */
package com.obleren.xDesign.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

public class TopBarView extends RelativeLayout {

    private LinearLayout leftLayout;
    private ImageView leftImageView;
    private TextView leftTextView;
    private ImageView rightImageView;
    private ImageView rightImageView1;
    private ImageView rightPointImageView;
    private TextView rightTextView;
    private TextView saveView;
    private TextView rightSubmitView;
    private TextView titleTextView;
    private SearchView searchView;
    private View titleLine;
    /**
     * Null until setOnTopBarClickListener is called, so taps made before then reach only the
     * tracking helper.
     */
    private TopBarClickListener listener;

    /**
     * Each constructor runs initView before initListener because the listeners are set on the
     * views that initView looks up; the other order would dereference null fields.
     */
    public TopBarView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

    public TopBarView(Context context) {
        super(context);
        initView();
        initListener();
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }

    public void initView() {
        // Inflating with this as the root attaches the layout to the bar and returns the bar
        // itself, so the cast holds and every lookup below searches the whole bar.
        RelativeLayout relativeLayout = (RelativeLayout) View.inflate(getContext(),
                R.layout.cl_back_title_layout, this);
        titleTextView = relativeLayout.findViewById(R.id.back_title_title);
        leftLayout = relativeLayout.findViewById(R.id.back_title_back);
        leftTextView = relativeLayout.findViewById(R.id.back_title_left_text);
        leftImageView = relativeLayout.findViewById(R.id.back_title_left_img);
        rightTextView = relativeLayout.findViewById(R.id.back_title_right_text);
        rightImageView = relativeLayout.findViewById(R.id.back_title_right_img);
        rightImageView1 = relativeLayout.findViewById(R.id.back_title_right_img_1);
        rightSubmitView = relativeLayout.findViewById(R.id.back_title_right_submit_text);
        rightPointImageView = relativeLayout.findViewById(R.id.back_title_right_point);
        searchView = relativeLayout.findViewById(R.id.searchView);
        saveView = relativeLayout.findViewById(R.id.saveView);
        titleLine = relativeLayout.findViewById(R.id.view_title_line);
    }

    public void initListener() {
        // The listener is called only when a listener is set and the tapped view is VISIBLE, but
        // the tap is tracked in every case.
        leftLayout.setOnClickListener(view -> {
            if (null != listener && leftLayout.getVisibility() == View.VISIBLE) {
                listener.leftClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The right text, the submit text and the right image all report rightClick, so a listener
        // cannot tell which of them was tapped.
        rightTextView.setOnClickListener(view -> {
            if (null != listener && rightTextView.getVisibility() == View.VISIBLE) {
                listener.rightClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        rightSubmitView.setOnClickListener(view -> {
            if (null != listener && rightSubmitView.getVisibility() == View.VISIBLE) {
                listener.rightClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        rightImageView.setOnClickListener(view -> {
            if (null != listener && rightImageView.getVisibility() == View.VISIBLE) {
                listener.rightClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The title is hidden while the search field is expanded and shown again when it closes,
        // so the two do not overlap.
        searchView.setOnSearchClickListener(view -> {
            titleTextView.setVisibility(GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        searchView.setOnCloseListener(() -> {
            titleTextView.setVisibility(VISIBLE);
            // Returning false leaves the SearchView's own close handling in place.
            return false;
        });
        // The save view forwards rightClick whenever a listener is set and does not test its
        // visibility.
        saveView.setOnClickListener(view -> {
            if (null != listener) {
                listener.rightClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener textListener) {
        searchView.setOnQueryTextListener(textListener);
    }

    public void setOnTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Passing true only shows the left text. Passing false hides the icon and indents the text by
     * 10 dp, converted to pixels through ScreenUtil.dip2px.
     */
    public void setLeftIConInvisible(boolean isNeedLeftText,
                                     Context context) {
        if (isNeedLeftText) {
            leftTextView.setVisibility(View.VISIBLE);
        } else {
            leftImageView.setVisibility(View.GONE);
            leftTextView.setPadding(ScreenUtil.dip2px(context, 10), 0, 0, 0);
        }
    }

    /**
     * The icon replaces the left text: the image is shown and the text is set to GONE.
     */
    public void setLeftIcon(int iconId) {
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setImageResource(iconId);
        leftTextView.setVisibility(View.GONE);
    }

    public TextView getSaveView() {
        return saveView;
    }

    /**
     * Visibility and enabled state are set separately, so passing true and false gives a save view
     * that is shown but does not fire its click handler.
     */
    public void setSaveViewVisible(boolean visible, boolean clickable) {
        saveView.setVisibility(visible ? VISIBLE : GONE);
        saveView.setEnabled(clickable);
    }

    public void setLeftVisible(boolean isLeft) {
        if (isLeft) {
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }
    }

    public void setRightImageViewVisible(boolean isRightImageViewVisible) {
        if (isRightImageViewVisible) {
            rightImageView.setVisibility(View.VISIBLE);
        } else {
            rightImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false hides both the right text and the right image, while passing true restores
     * only the text.
     */
    public void setRightVisible(boolean isRight) {
        if (isRight) {
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.GONE);
        }
    }

    /**
     * This changes only clickability, so the image stays visible whatever value is passed.
     */
    public void setRightImageViewClickable(boolean clickable) {
        rightImageView.setClickable(clickable);
    }

    public void setRightPointImageViewVisible(boolean isRightPointImageViewVisible) {
        if (isRightPointImageViewVisible) {
            rightPointImageView.setVisibility(View.VISIBLE);
        } else {
            rightPointImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the right side to search mode: the text and image controls are hidden before the
     * search field is shown and restyled.
     */
    public void setSearchVisible() {
        setRightVisible(false);
        rightImageView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        setSearchStyle();
    }

    public void setTitleLineVisible(boolean visible) {
        titleLine.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setSearchStyle() {
        // The platform SearchView's internal children are found by resource name, and the null
        // checks skip styling when a child is not found.
        int searchViewId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchViewIcon = searchView.findViewById(searchViewId);
        if (searchViewIcon != null) {
            searchViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.xsl_icon_search));
            searchViewIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText editText = searchView.findViewById(searchTextId);
        if (editText != null) {
            editText.setTextColor(getResources().getColor(R.color.gray));
            // A fixed hint replaces the default one whenever search mode is switched on.
            editText.setHint("搜索");
        }
    }


    public void setRightImageBackground(int imageId) {
        rightImageView.setBackgroundResource(imageId);
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    /**
     * Setting the text also makes the submit view visible, and no method in this class hides it
     * again.
     */
    public void setRightSubmitText(String rightText) {
        rightSubmitView.setVisibility(View.VISIBLE);
        rightSubmitView.setText(rightText);
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getTitle() {
        return titleTextView;
    }

    public ImageView getRightImageView1() {
        return rightImageView1;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Takes a string resource id, which the TextView resolves, unlike the String overload above.
     */
    public void setTitle(int titleId) {
        titleTextView.setText(titleId);
    }


    /**
     * leftClick comes from the left area; rightClick comes from the right text, the submit text,
     * the right image and the save view.
     */
    public interface TopBarClickListener {
        void leftClick();

        void rightClick();
    }
}
