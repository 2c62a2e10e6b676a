/*
 * Shows an advertisement image in a PopupWindow at the top-right of an activity, one second after
 * the static factory is called. The factory inflates the view and fills its ImageView from a
 * drawable resource or from the banner's picture URL. It then wires the closing paths: tapping the
 * image calls the caller's listener and dismisses, and tapping the activity's root view dismisses.
 * The dismiss listener resets the window alpha and may record a one-time banner as shown.
 */
package com.welveza.ad.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.ad.AdService;
import com.welveza.ad.R;
import com.welveza.ad.model.BannerInfo;

/**
 * 导航栏广告
 */
public class TitleTipsFloatingWindow extends RelativeLayout {

    /**
     * Filled by initView from the Context-only constructor, which is the one the factory uses; the
     * setters below read it.
     */
    ImageView tipsImg;

    public TitleTipsFloatingWindow(Context context) {
        super(context);
        init(context);
    }

    public TitleTipsFloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTipsFloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.title_tips_floating_window_layout, this);
        tipsImg = (ImageView) view.findViewById(R.id.tips_img);
    }

    public void setBtnListener(OnClickListener listener) {
        tipsImg.setOnClickListener(listener);
    }

    public void setGuideImage(String imgUrl) {
        // Images are cached on disk only and decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4, so a 300x100 image takes 60,000 bytes rather than 120,000. They are
        // stretched to the view's exact size and drawn with 15-pixel rounded corners; the
        // placeholder covers loading, an empty URL and failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_pic)
                .showImageForEmptyUri(R.drawable.placeholder_pic)
                .showImageOnFail(R.drawable.placeholder_pic)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();

        ImageLoader.getInstance().displayImage(imgUrl, tipsImg, options);
    }

    public void setTipImage(int imageResource) {
        tipsImg.setImageResource(imageResource);
    }

    public ImageView getTipsImg() {
        return tipsImg;
    }

    /**
     * Returns null when imgRes is 0 or the activity has no window. An imgRes of -1 selects
     * bannerInfo's picture URL; any other value is used as a drawable resource id.
     */
    public static TitleTipsFloatingWindow showTitleTipsFloatingWindow(final BannerInfo bannerInfo, final int imgRes,
                                                                      final Activity activity,
                                                                      final OnTitleTipsADListener onTitleTipsADListener) {
        if (imgRes == 0) {
            return null;
        }
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        final TitleTipsFloatingWindow floatw = new TitleTipsFloatingWindow(activity);
        // get a pop window
        final PopupWindow popupWindow = new PopupWindow(floatw, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // With imgRes -1 and an empty picture URL, no image is set at all.
        if (imgRes != -1) {
            floatw.setTipImage(imgRes);
        } else if (!TextUtils.isEmpty(bannerInfo.getPicUrl())) {
            floatw.setGuideImage(bannerInfo.getPicUrl());
        }
        floatw.setBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleTipsADListener != null) {
                    onTitleTipsADListener.onClick(bannerInfo);
                }
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whichever path closes the popup, and sets the activity
                // window alpha to 1, fully opaque. bannerInfo is read here unconditionally, so it
                // must be non-null even when imgRes supplies the image.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                // Only an openId of exactly "ONCE" records the banner id through AdService; with
                // the constant on the left, a null openId does not throw.
                if ("ONCE".equals(bannerInfo.getOpenId())) {
                    AdService.setBanerShowed(activity, bannerInfo.getBannerId());
                }
            }
        });
        // 设置弹窗最外侧客户端点击事件为关闭弹出框
        activity.getWindow().getDecorView().getRootView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (!popupWindow.isShowing()) {
            // 延迟1s显示引导
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler was created without a Looper, so the factory must run on a
                    // Looper thread, normally the main thread, and this runs there 1000 ms later.
                    // By then the activity may be finishing or its decor view may be detached;
                    // showAtLocation needs a window token, so the show is skipped in those cases.
                    if (activity.isFinishing()
                            || activity.getWindow().getDecorView().getWindowToken() == null) {
                        return;
                    }
                    activity.getWindowManager().getDefaultDisplay().getWidth();
                    popupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(),
                            Gravity.RIGHT | Gravity.TOP, 0, 0);
                }
            }, 1000);
        }

        // Returned at once, before the delayed show, so callers get the view even if that show is
        // later skipped.
        return floatw;
    }

    public interface OnTitleTipsADListener {
        void onClick(BannerInfo bannerInfo);
    }
}
