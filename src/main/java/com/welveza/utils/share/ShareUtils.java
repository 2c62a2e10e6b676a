/*
 * Opens the UMeng share board, or shares straight to WeChat or QQ, filling an empty title, link or
 * description with app defaults before building a UMWeb card. The board variants hand all content
 * to DefaultShareListener, which builds and sends the card only once the user picks a platform,
 * then records a share event through MedChartDataAnalyzer. The direct variants build the card at
 * once and attach the caller's callback. Every public share method except the image-only WeChat
 * share first calls SecurityUtil.setStartNewActivity(true).
 */
package com.welveza.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.List;

/**
 * 分享封装类
 */
public class ShareUtils {

    /**
     * Default board order when no platform list is given: WeChat friends, WeChat moments, then QQ.
     */
    private static final SHARE_MEDIA[] SHARE_MEDIA_LIST = {
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
    };

    /**
     * 分享功能
     *
     * @param activity    Activity
     * @param title       分享内容标题
     * @param content     分享内容
     * @param url         连接
     * @param imageUrl    图片链接
     * @param umengShareListener 分享回调
     */
    public static void doUmengShare(Activity activity, String title, String content, String url, String imageUrl,
                                    UMShareListener umengShareListener) {
        SecurityUtil.setStartNewActivity(true);

        // 配置grid布局样式
        ShareBoardConfig config = new ShareBoardConfig();
        // The board is centred on a white background, with a cancel button, no page indicator and
        // no tile background; the list overload repeats this same configuration.
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setCancelButtonVisibility(true);
        config.setIndicatorVisibility(false);
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);

        // type and itemNid are empty strings here, so a share from this board is tracked with item
        // type web_view and an empty item id.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA_LIST)
                .setShareboardclickCallback(new DefaultShareListener(activity, title, content, url, imageUrl, "", "", umengShareListener))
                .open(config);
    }

    /**
     * 分享功能
     *
     * @param activity    Activity
     * @param title       分享内容标题
     * @param content     分享内容
     * @param url         连接
     * @param imageUrl    图片链接
     * @param shareMediaList 分享平台名称列表，为null时使用默认平台
     * @param umengShareListener 分享回调
     */
    public static void doUmengShare(Activity activity, String title, String content, String url, String imageUrl, String type, String itemNid,
                                    List<String> shareMediaList, UMShareListener umengShareListener) {
        // A null list falls back to the default three-platform board and drops type and itemNid,
        // which then reach tracking as empty strings.
        if (shareMediaList == null) {
            doUmengShare(activity, title, content, url, imageUrl, umengShareListener);

            return;
        }

        SecurityUtil.setStartNewActivity(true);
        // 配置grid布局样式
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setCancelButtonVisibility(true);
        config.setIndicatorVisibility(false);
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);

        // Each name must match a SHARE_MEDIA constant exactly, e.g. "WEIXIN". Enum valueOf throws
        // IllegalArgumentException for an unknown name and NullPointerException for a null entry,
        // and an empty list passes a zero-length display list.
        SHARE_MEDIA[] mediaList = new SHARE_MEDIA[shareMediaList.size()] ;
        for (int i = 0; i < shareMediaList.size(); i++) {
            mediaList[i] = SHARE_MEDIA.valueOf(shareMediaList.get(i));
        }

        new ShareAction(activity).setDisplayList(mediaList)
                .setShareboardclickCallback(new DefaultShareListener(activity, title, content, url, imageUrl, type, itemNid, umengShareListener))
                .open(config);
    }

    /**
     * 微信好友分享图片
     */
    public static void doUmengWeiXinShare(Activity activity, UMImage image, UMShareListener umengShareListener) {

        // Shares only the image, with no link card, no text defaults and no setStartNewActivity
        // call.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(umengShareListener)
                .share();
    }

    /**
     * 微信好友分享
     */
    public static void doUmengWeiXinShare(Activity activity, String title, String content, String url, UMImage image, UMShareListener umengShareListener) {
        // A missing thumbnail becomes the bundled logo bitmap through the null-path branch of
        // getIconImage.
        if (image == null) {
            image = getIconImage(activity, null);
        }

        SecurityUtil.setStartNewActivity(true);
        // Empty covers both null and "", so either gets the default link; the title and
        // description are defaulted the same way.
        if (TextUtils.isEmpty(url)) {
            url = "https://www.share.example/";
        }
        if (TextUtils.isEmpty(title)) {
            title = "示例病案夹";
        }
        if (TextUtils.isEmpty(content)) {
            content = "病历夹-医生手机里的医学病案室。随时随地，帮您实现从病历到病人的全程智能管理。";
        }

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(content);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(umWeb)
                .setCallback(umengShareListener)
                .share();
    }

    /**
     * Builds the same defaults and card as the WeChat link share, but sends it to QQ.
     */
    public static void doUmengQQShare(Activity activity, String title, String content, String url, UMImage image, UMShareListener umengShareListener) {
        if (image == null) {
            image = getIconImage(activity, null);
        }

        SecurityUtil.setStartNewActivity(true);
        if (TextUtils.isEmpty(url)) {
            url = "https://www.share.example/";
        }
        if (TextUtils.isEmpty(title)) {
            title = "示例病案夹";
        }
        if (TextUtils.isEmpty(content)) {
            content = "病历夹-医生手机里的医学病案室。随时随地，帮您实现从病历到病人的全程智能管理。";
        }

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(content);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                .withMedia(umWeb).setCallback(umengShareListener)
                .share();
    }

    /**
     * An empty or null path loads R.drawable.blj_logo, which must be a BitmapDrawable or the cast
     * throws ClassCastException. Any other string is treated as an image location and wrapped as a
     * network image.
     */
    private static UMImage getIconImage(Activity activity, String iconPath) {
        UMImage image;
        if (TextUtils.isEmpty(iconPath)) {
            BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.blj_logo);
            Bitmap bitmap = drawable.getBitmap();
            image = new UMImage(activity, bitmap);
        } else {
            image = new UMImage(activity, iconPath);//网络图片
        }
        return image;
    }

    /**
     * Wraps a bitmap the same way as the logo branch above, but for any drawable id.
     */
    private static UMImage getIconImage(Activity activity, int drawableFileId) {
        BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(drawableFileId);
        Bitmap bitmap = drawable.getBitmap();
        return new UMImage(activity, bitmap);
    }

    /**
     * Holds the share content until the user taps a board tile; nothing is sent or tracked before
     * onclick runs.
     */
    private static class DefaultShareListener implements ShareBoardlistener {

        private Activity mActivity;

        private String mTitle;

        private String mUrl;

        private String mImageUrl;

        private String mContent;

        private UMShareListener mShareListener;

        private String mType;

        private String mItemNid;

        public DefaultShareListener(Activity activity, String title, String content, String url, String imageUrl, String type, String id, UMShareListener shareListener) {
            this.mActivity = activity;
            this.mTitle = title;
            this.mUrl = url;
            this.mImageUrl = imageUrl;
            this.mContent = content;
            this.mType = type;
            this.mItemNid = id;
            this.mShareListener = shareListener;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Without a caller callback, a toast-only callback is created on the first tap and
            // stored in the field, so later taps reuse it.
            if (mShareListener == null) {
                mShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        //分享开始的回调
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastWrapper.showText(R.string.recordshare_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastWrapper.showText(R.string.recordshare_failure);
                        LogUtil.e("分享", throwable.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastWrapper.showText(R.string.recordshare_cancle);
                    }
                };
            }


            // Each empty field falls back to the same defaults as the direct share methods. The
            // thumbnail comes from mImageUrl, so an empty image URL gives the bundled logo.
            UMWeb umWeb = new UMWeb(TextUtils.isEmpty(mUrl) ? "https://www.share.example/" : mUrl);
            umWeb.setTitle(TextUtils.isEmpty(mTitle) ? "示例病案夹" : mTitle);
            umWeb.setThumb(getIconImage(mActivity, mImageUrl));
            umWeb.setDescription(TextUtils.isEmpty(mContent) ? "病历夹-医生手机里的医学病案室。随时随地，帮您实现从病历到病人的全程智能管理。" : mContent);
            ShareAction shareAction = new ShareAction(mActivity).setPlatform(share_media)
                    .withMedia(umWeb);

            if (mShareListener != null) {
                shareAction.setCallback(mShareListener);
            }
            // Tracking below runs right after share() returns and does not wait for the callback,
            // so it records the tile tap, not whether the share succeeded.
            shareAction.share();

            // A platform outside the five checked here keeps the empty label.
            String shareChannel = "";
            if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                shareChannel = "微信好友";
            } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                shareChannel = "朋友圈";
            } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                shareChannel = "QQ";
            } else if (share_media.name().equals(SHARE_MEDIA.SMS.name())) {
                shareChannel = "短信";
            } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                shareChannel = "新浪微博";
            }

            // Only a type equal to 红包 switches the item type to 红包帖, and the raw type is also sent
            // as the description; e.g. type "" gives item type web_view and description "".
            String itemType = "web_view";
            if (!TextUtils.isEmpty(mType) && mType.equals("红包")) {
                itemType = "红包帖";
            }

            // The title sent is the raw mTitle, so an empty title is tracked as empty even though
            // the card shows the default.
            MedChartDataAnalyzer.trackShare(itemType,
                    mItemNid,
                    mTitle,
                    shareChannel,
                    mType);
        }
    }
}
