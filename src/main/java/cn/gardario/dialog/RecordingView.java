package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Recording panel: speaking icon in the title, Cancel and Done buttons in the footer, and a volume
 * image whose frame follows setVolumeLevel.
 */
public class RecordingView
        extends DialogView {
    private ImageView volumeImage;

    public RecordingView(Context paramContext) {
        super(paramContext);
        addBody();
        addDoneButton();
        addVolumeImage();
        setTitleBackground(style.speakingDrawable);
    }

    //添加页脚取消按钮
    public void addBody() {
        StateButton localStateButton = new StateButton(context);
        localStateButton.setText("取消");
        style.buttonStyle.apply(localStateButton);
        localStateButton.setStyle(style.barLeftStyle);
        localStateButton.setOnClickListener(new RecordingCancelListener(this));
        LinearLayout.LayoutParams localLayoutParams = 
                new LinearLayout.LayoutParams(style.marginVertical >> 1, -1);
        footerLayout.addView(localStateButton, localLayoutParams);
    }

    /**
     * The level is scaled against the loaded frame count, as in getVolumeBitmap. With no frames
     * the bitmap is null and the image is cleared.
     */
    public void setVolumeLevel(int paramInt) {
        this.volumeImage.setImageBitmap(style.getVolumeBitmap(paramInt));
    }

    //添加页脚完成按钮
    public void addDoneButton() {
        StateButton localStateButton = new StateButton(context);
        localStateButton.setText("说完了");
        style.buttonStyle.apply(localStateButton);
        localStateButton.setStyle(style.barRightStyle);
        localStateButton.setOnClickListener(new RecordingDoneListener(this));
        LinearLayout.LayoutParams localLayoutParams = 
                new LinearLayout.LayoutParams(style.marginVertical >> 1,-1);
        footerLayout.addView(localStateButton, localLayoutParams);
    }

    //添加中心图片
    public void addVolumeImage() {
        this.volumeImage = new ImageView(context);
        // Sized once from the first frame. This needs at least one volume frame, since
        // getFirstVolumeBounds returns null when there are none.
        Rect localRect = style.getFirstVolumeBounds();
        style.fitRectToHeight((int)(style.height * style.dimRatio),localRect);
        RelativeLayout.LayoutParams localLayoutParams =
                new RelativeLayout.LayoutParams(localRect.width(),localRect.height());
        localLayoutParams.addRule(13, -1);
        bodyLayout.addView(this.volumeImage, localLayoutParams);
    }
}
