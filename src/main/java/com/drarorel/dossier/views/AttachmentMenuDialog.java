/*
 * A full-width, untitled dialog shows six attachment options that slide up from below the screen
 * when it opens and slide back down when it closes. At init, each option's resting translationY is
 * stored in its tag, and every animation moves between that value and `height`. Tapping an option
 * reports its type constant to the listener and dismisses at once. Tapping the background runs a
 * staggered slide-out and dismisses only after it ends. The listener must be set before the dialog
 * is used, because it is called without a null check.
 */
package com.drarorel.dossier.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class AttachmentMenuDialog extends Dialog {
    private View layout;
    /**
     * List order follows the type constants, from PICTURE at index 0 to FORM at index 5, and sets
     * the stagger order of every animation.
     */
    private ArrayList<View> viewList = new ArrayList<View>();
    /**
     * Value from Util.getHeight, used as the off-screen translationY target for every option.
     */
    int height = 0;
    private ImageView closeButton;
    /**
     * The constant values equal the index of each option in viewList.
     */
    public static final int PICTURE = 0;
    public static final int ALBUM = 1;
    public static final int TEXT = 2;
    public static final int AUDIO = 3;
    public static final int VIDEO = 4;
    public static final int FORM = 5;

    private OnMenuClickListener onMenuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public AttachmentMenuDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        height = Util.getHeight(context);
        View view = LayoutInflater.from(context).inflate(R.layout.attachment_menu_layout, null);
        layout = view.findViewById(R.id.attachment_menu);
        closeButton = (ImageView) view.findViewById(R.id.add_attachment_close);

        LinearLayout addAttachment_album = (LinearLayout) view.findViewById(R.id.browse_album);
        LinearLayout addAttachment_picture = (LinearLayout) view.findViewById(R.id.browse_camera);
        LinearLayout addAttachment_audio = (LinearLayout) view.findViewById(R.id.browse_audio);
        LinearLayout addAttachment_video = (LinearLayout) view.findViewById(R.id.browse_video);
        LinearLayout addAttachment_form = (LinearLayout) view.findViewById(R.id.browse_form);
        LinearLayout addAttachment_text = (LinearLayout) view.findViewById(R.id.browse_text);
        viewList.add(addAttachment_picture);
        viewList.add(addAttachment_album);
        viewList.add(addAttachment_text);
        viewList.add(addAttachment_audio);
        viewList.add(addAttachment_video);
        viewList.add(addAttachment_form);
        for (int i = 0; i < viewList.size(); i++) {
            // Saves each option's resting translationY as a Float before anything moves it. Every
            // later animation casts the tag back to Float to return the view to place.
            viewList.get(i).setTag(viewList.get(i).getTranslationY());
        }
        // The inflated root is the background around the options, so a tap there animates out
        // instead of closing at once.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        addAttachment_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(ALBUM);
                // Plain dismiss skips the slide-out; the dismiss listener then snaps the options
                // back below the screen.
                dismiss();
            }
        });
        addAttachment_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(PICTURE);
                dismiss();
            }
        });
        addAttachment_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(AUDIO);
                dismiss();
            }
        });
        addAttachment_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(VIDEO);
                dismiss();
            }
        });
        addAttachment_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(FORM);
                dismiss();
            }
        });
        addAttachment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(TEXT);
                dismiss();
            }
        });
        // The style step calls requestFeature, which Android allows only before setContentView, so
        // this order must stay. The cast means the context must be an Activity.
        setDialogStyle((Activity) context);
        setContentView(view);
        // 初始化屏幕外的位置
        for (int i = 0; i < viewList.size(); i++) {
            float top = (Float) viewList.get(i).getTag();
            // Jumps each option from its resting place to `height` within 50 ms, so the first show
            // starts off-screen. For example, a rest value of 0 and a height of 1920 puts each
            // option 1920 px down.
            ObjectAnimator animLayout = ObjectAnimator
                    .ofFloat(
                            viewList.get(i),
                            "translationY",
                            top,
                            height).setDuration(50);
            animLayout.start();
        }
    }

    /**
     * Makes the window centred, untitled, transparent and as wide as the display. It also installs
     * the show and dismiss listeners that drive the slide animations.
     */
    private void setDialogStyle(Activity context) {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setBackgroundColor(0x00000000);
        dialogWindow.setWindowAnimations(-1);

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only the width is forced; the height stays at the window's default.
        lp.width = display.getWidth(); // 设置宽度
        this.getWindow().setAttributes(lp);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                for (int i = 0; i < viewList.size(); i++) {
                    ObjectAnimator anim = initShowAnimation(viewList.get(i));
                    // Option i starts i*50 ms late, so the sixth option starts at 250 ms and,
                    // lasting 300 ms, ends at 550 ms.
                    anim.setStartDelay(i * 50);
                    anim.start();
                }
                // The close button turns from 0 to 90 degrees while the options rise.
                ObjectAnimator animLayout = ObjectAnimator
                        .ofFloat(
                                closeButton,
                                "rotation",
                                0, 90)
                        .setDuration(300);
                animLayout.start();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after every kind of dismissal so that the next show again slides up from
                // off-screen.
                for (int i = 0; i < viewList.size(); i++) {
                    float top = (Float) viewList.get(i).getTag();
                    ObjectAnimator animLayout = ObjectAnimator
                            .ofFloat(
                                    viewList.get(i),
                                    "translationY",
                                    top,
                                    height).setDuration(50);
                    animLayout.start();
                }
            }
        });
    }

    /**
     * Slides the options down with the same 50 ms stagger and rotates the close button back. The
     * dialog is dismissed only once the slide-out finishes.
     */
    private void dismissWithAnimation() {
        for (int i = 0; i < viewList.size(); i++) {
            ObjectAnimator anim = initDismissAnimation(viewList.get(i));
            // Only the last option's animation dismisses the dialog. All animations last 300 ms
            // and it starts latest, at 250 ms, so it ends last, at 550 ms.
            if (i == viewList.size() - 1) {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        AttachmentMenuDialog.this.dismiss();
                    }
                });
            }
            anim.setStartDelay(i * 50);
            anim.start();
        }
        ObjectAnimator animLayout = ObjectAnimator
                .ofFloat(
                        closeButton,
                        "rotation",
                        90, 0)
                .setDuration(300);
        animLayout.start();
    }

    private ObjectAnimator initShowAnimation(View view) {
        // Moves from `height` to the stored resting value with a slight overshoot at tension 1.0.
        float top = (Float) view.getTag();
        ObjectAnimator animLayout = ObjectAnimator
                .ofFloat(
                        view,
                        "translationY",
                        height,
                        top).setDuration(300);
        animLayout.setInterpolator(new OvershootInterpolator(1.0f));
        return animLayout;
    }

    private ObjectAnimator initDismissAnimation(View view) {
        // Starts from the live translationY rather than the tag, so a slide-out begun during the
        // show animation continues from wherever the view is.
        float top = view.getTranslationY();
        ObjectAnimator animLayout = ObjectAnimator
                .ofFloat(
                        view,
                        "translationY",
                        top,
                        height).setDuration(300);
        animLayout.setInterpolator(new AnticipateInterpolator(1.0f));
        return animLayout;
    }

    /**
     * Receives one of PICTURE, ALBUM, TEXT, AUDIO, VIDEO or FORM when an option is tapped.
     */
    public interface OnMenuClickListener {
        void onMenuClick(int type);
    }
}
