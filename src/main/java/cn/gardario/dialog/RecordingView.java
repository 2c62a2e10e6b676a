/*
 * Builds the recording dialog: cancel and done buttons in the footer and a centered image that
 * shows the current volume frame, with the speaking drawable as title background. Callers feed
 * levels through setVolumeLevel, which needs the image that addVolumeImage creates, as the
 * constructor does.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RecordingView
        extends DialogView {
    /**
     * Created by addVolumeImage; each level update replaces its bitmap.
     */
    private ImageView volumeImage;

    public RecordingView(Context context) {
        super(context);
        addBody();
        addDoneButton();
        addVolumeImage();
        setTitleBackground(style.speakingDrawable);
    }

    //添加页脚取消按钮
    public void addBody() {
        StateButton button = new StateButton(context);
        button.setText("取消");
        style.buttonStyle.apply(button);
        button.setStyle(style.barLeftStyle);
        button.setOnClickListener(new RecordingCancelListener(this));
        LinearLayout.LayoutParams layoutParams = 
                new LinearLayout.LayoutParams(style.marginVertical >> 1, LinearLayout.LayoutParams.MATCH_PARENT);
        footerLayout.addView(button, layoutParams);
    }

    /**
     * The frame is picked in proportion to level out of 100, as getVolumeBitmap maps it; with no
     * frames loaded the image is cleared.
     */
    public void setVolumeLevel(int level) {
        this.volumeImage.setImageBitmap(style.getVolumeBitmap(level));
    }

    //添加页脚完成按钮
    public void addDoneButton() {
        StateButton button = new StateButton(context);
        button.setText("说完了");
        style.buttonStyle.apply(button);
        button.setStyle(style.barRightStyle);
        button.setOnClickListener(new RecordingDoneListener(this));
        LinearLayout.LayoutParams layoutParams = 
                new LinearLayout.LayoutParams(style.marginVertical >> 1,LinearLayout.LayoutParams.MATCH_PARENT);
        footerLayout.addView(button, layoutParams);
    }

    //添加中心图片
    public void addVolumeImage() {
        this.volumeImage = new ImageView(context);
        // Sized from the first volume frame, so at least one frame must be loaded;
        // getFirstVolumeBounds returns null otherwise.
        Rect rect = style.getFirstVolumeBounds();
        // The target height is height times dimRatio, which init derives from that same first
        // frame's height.
        style.fitRectToHeight((int)(style.height * style.dimRatio),rect);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(rect.width(),rect.height());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bodyLayout.addView(this.volumeImage, layoutParams);
    }
}
