/*
 * Provides a title bar that inflates a layout with a centre title and left and right image
 * buttons. It offers setters for the title text and the button icons, plus one listener that
 * receives taps on both buttons. Each tap calls the listener first and then reports the click to
 * the analytics auto-track helper.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.pelvano.gopro.R;

public class MyTitleBar extends LinearLayout {

    private TextView title;
    private ImageView leftButton;
    private ImageView rightButton;

    public MyTitleBar(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and looks up the child views. With the
     * one-argument constructor the fields stay null, so the setters rely on a bar built through
     * this constructor, for example from XML.
     */
    public MyTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_title_bar, this);
        //获取控件
        title = findViewById(R.id.center_tv);
        leftButton = findViewById(R.id.back_btn);
        rightButton = findViewById(R.id.right_btn);
    }

    public void setTitle(@StringRes int titleResource){
        title.setText(titleResource);
    }

    public void setTitle(String string){
        title.setText(string);
    }

    public void setLeftButton(@DrawableRes int drawableId){
        leftButton.setImageResource(drawableId);
    }

    public void setRightButton(@DrawableRes int drawableId){
        rightButton.setImageResource(drawableId);
    }

    /**
     * Replaces any earlier click handlers on both buttons. Every tap calls the given listener, so
     * it must not be null.
     */
    public void setOnclickListener(final OnClickListener onClickListener){

        leftButton.setOnClickListener( view -> {
            onClickListener.left();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        rightButton.setOnClickListener(view -> {
            onClickListener.right();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Has one method per title bar button: left for the back button and right for the right-hand
     * button.
     */
    public interface OnClickListener {

        public void left();

        public void right();
    }
}
