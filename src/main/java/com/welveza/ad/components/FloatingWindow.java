/*
 * Builds a modal PopupWindow that shows a banner image with a close button and an optional
 * checkbox. It dims the host activity while up, and on dismissal records the banner as shown when
 * the checkbox is ticked or the banner's OpenId is ONCE. The first and third static methods take a
 * local drawable id, where 0 aborts and -1 means use the banner URL, and they null-check the
 * listener. The second always loads the URL and calls its listener unchecked, and the third never
 * dims. Every variant posts the actual display one second later on the calling thread's Looper.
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
import android.widget.CheckBox;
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

public class FloatingWindow extends RelativeLayout {

    /**
     * Set only by initView, which only the Context constructor runs; with the two attribute
     * constructors these stay null and the setters that use them throw.
     */
    ImageView guideImg;
    ImageView closeView;
    CheckBox next;

    public FloatingWindow(Context context) {
        super(context);
        init(context);
    }

    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void init(Context context){
        initView(context);
    }

    /**
     * onShow fires once the popup is actually displayed, about a second after the show call;
     * onClick fires when the image is tapped, before the popup is dismissed.
     */
    public interface OnFloatingADListener{
        void onShow(BannerInfo bannerInfo);

        void onClick(BannerInfo bannerInfo);
    }


    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as root, so the layout's children are attached to this RelativeLayout
        // and the returned view is this itself.
        View floatingLayout = inflater.inflate(R.layout.floating_window_layout, this);
        closeView = (ImageView) floatingLayout.findViewById(R.id.close_view);
        guideImg = (ImageView) floatingLayout.findViewById(R.id.guide_img);
        next = (CheckBox) floatingLayout.findViewById(R.id.next);
    }

    public void setBtnListener(OnClickListener clickListener){
        guideImg.setOnClickListener(clickListener);
    }

    public void setCloseViewVisibile(int visibile){
        if(closeView!=null){
            closeView.setVisibility(visibile);
        }
    }

    public void setDismissListener(OnClickListener onClickListener){
        closeView.setOnClickListener(onClickListener);
    }

    public void setGuideImage(String url){
        // Memory caching is off and disk caching on, so a reopened popup decodes from disk.
        // RGB_565 uses two bytes per pixel but no alpha. Corners get a 15-pixel radius, and the
        // placeholder covers loading, empty and failed URLs.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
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
        ImageLoader.getInstance().displayImage(url, guideImg, displayOptions);
    }

    public void setGuideImage(int id){
        guideImg.setImageResource(id);
    }

    public void setNextVisibility(){
        // The checkbox is only ever made visible here; otherwise it keeps the visibility set in
        // the layout.
        next.setVisibility(View.VISIBLE);
    }

    public boolean getNext(){
        // Read in the dismiss listener to decide whether the banner is recorded as shown.
        return next.isChecked();
    }

    public static FloatingWindow showFloatingWindow(final BannerInfo bannerInfo, final int local,
                                              final Activity activity, final OnFloatingADListener onFloatingADListener){
        FloatingWindow floatingWindow = null;
        // local 0 aborts; -1 selects the banner's picture URL; any other value is used as a
        // drawable resource id.
        if(local == 0){
            return null;
        }
        if(activity==null || activity.getWindow()==null){
            return null;
        }

        floatingWindow = new FloatingWindow(activity);
        if(AdService.OpenId.CUSTOM.equals(bannerInfo.getOpenId())){
            floatingWindow.setNextVisibility();
        }
        // Focusable with outside touches off, so taps outside do not close it; the image and
        // close-button listeners below dismiss it explicitly.
        final PopupWindow popupWindow = new PopupWindow(floatingWindow, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();

        // With local -1 and an empty picUrl neither branch runs, and the image keeps what the
        // layout gives it.
        if(local != -1){//本地化
            floatingWindow.setGuideImage(local);
        } else if(!TextUtils.isEmpty(bannerInfo.getPicUrl())){//在线用URL
            floatingWindow.setGuideImage(bannerInfo.getPicUrl());
        }
        floatingWindow.setBtnListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onFloatingADListener!=null){
                    onFloatingADListener.onClick(bannerInfo);
                }
                // The listener runs before dismiss, so onDismiss and the shown-state recording
                // follow it.
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        floatingWindow.setDismissListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // floatingWindow is assigned twice, so a final copy is needed for capture by the anonymous
        // listener.
        final FloatingWindow finalFloatingWindow = floatingWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the full opacity lowered to 0.7 before the popup was shown.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                // The banner id is passed as setBanerShowed's location key, so banner 42 is
                // recorded under key 42, not under a location constant.
                if (finalFloatingWindow.getNext() || AdService.OpenId.ONCE.equals(bannerInfo.getOpenId())) {
                    AdService.setBanerShowed(activity, bannerInfo.getBannerId());
                }
            }
        });
        // A new popup is never already showing. The dim is applied at once, while the popup
        // appears only after the delay. If the activity is finishing by then, nothing is shown,
        // and since no dismissal occurs, onDismiss does not reset the alpha.
        if (!popupWindow.isShowing()) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.7f;
            activity.getWindow().setAttributes(params);
            // new Handler() binds to the calling thread's Looper, so these methods must be called
            // from a Looper thread such as the main thread; the runnable holds the activity and
            // popup until it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Gravity.FILL with zero offsets over the decor root places the popup over the
                    // whole window.
                    popupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.FILL, 0, 0);
                    if (onFloatingADListener != null) {
                        onFloatingADListener.onShow(bannerInfo);
                    }
                }
            }, 1000);
        }
        // Returned while the popup is still pending, before it is visible.
        return floatingWindow;
    }



    /**
     * No activity null check and no local resource: picUrl is always loaded, and
     * onFloatingADListener is called without a null check in both the click and show paths, so it
     * must be non-null.
     */
    public static void showFloatingWindow(final BannerInfo bannerInfo, final Activity activity, final OnFloatingADListener onFloatingADListener){
        final FloatingWindow floatingWindow = new FloatingWindow(activity);
        if(AdService.OpenId.CUSTOM.equals(bannerInfo.getOpenId())){
            floatingWindow.setNextVisibility();
        }
        final PopupWindow popupWindow = new PopupWindow(floatingWindow, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // An empty or null picUrl is still passed, and the image options then show the
        // placeholder.
        floatingWindow.setGuideImage(bannerInfo.getPicUrl());
        floatingWindow.setBtnListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFloatingADListener.onClick(bannerInfo);
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        floatingWindow.setDismissListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
           @Override
           public void onDismiss() {
               WindowManager.LayoutParams lp=activity.getWindow().getAttributes();
               lp.alpha=1f;
               activity.getWindow().setAttributes(lp);
               // Uses the same recording rule as the first variant: the ticked checkbox or ONCE
               // records the banner id.
               if (floatingWindow.getNext()|| AdService.OpenId.ONCE.equals(bannerInfo.getOpenId())) {
                   AdService.setBanerShowed(activity, bannerInfo.getBannerId());
               }
           }
        });
        if (!popupWindow.isShowing()) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.7f;
            activity.getWindow().setAttributes(params);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the activity is finishing, the popup is not shown and, as in the first
                    // variant, the dim stays because onDismiss never runs.
                    if (!activity.isFinishing()) {
                        popupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.FILL, 0, 0);
                        onFloatingADListener.onShow(bannerInfo);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 展示只有title的tips
     *
     * @param bannerInfo         广告信息
     * @param local              本地资源
     * @param activity           activity
     * @param onFloatingADListener {@link OnFloatingADListener}
     */
    public static FloatingWindow showTitleTips(final BannerInfo bannerInfo, final int local,
                                               final Activity activity, final OnFloatingADListener onFloatingADListener) {
        // Same local, activity and listener rules as the first showFloatingWindow, but the host
        // window is never dimmed, so onDismiss only records the shown state.
        FloatingWindow floatingWindow = null;
        if (local == 0) {
            return null;
        }
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        floatingWindow = new FloatingWindow(activity);
        if (AdService.OpenId.CUSTOM.equals(bannerInfo.getOpenId())) {
            floatingWindow.setNextVisibility();
        }
        final PopupWindow popupWindow = new PopupWindow(floatingWindow, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        if (local != -1) {//本地化
            floatingWindow.setGuideImage(local);
        } else if (!TextUtils.isEmpty(bannerInfo.getPicUrl())) {//在线用URL
            floatingWindow.setGuideImage(bannerInfo.getPicUrl());
        }
        floatingWindow.setBtnListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFloatingADListener != null) {
                    onFloatingADListener.onClick(bannerInfo);
                }
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        floatingWindow.setDismissListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        final FloatingWindow finalFloatingWindow = floatingWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The same rule as the other variants: a ticked checkbox or ONCE records the
                // banner id through setBanerShowed.
                if (finalFloatingWindow.getNext() || AdService.OpenId.ONCE.equals(bannerInfo.getOpenId())) {
                    AdService.setBanerShowed(activity, bannerInfo.getBannerId());
                }
            }
        });
        if (!popupWindow.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // The popup appears without any dimming, so the activity stays at full opacity
                    // throughout.
                    popupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.FILL, 0, 0);
                    if (onFloatingADListener != null) {
                        onFloatingADListener.onShow(bannerInfo);
                    }
                }
            }, 1000);
        }
        // Returned before display; a null return means local was 0 or the activity or its window
        // was missing.
        return floatingWindow;
    }
}
