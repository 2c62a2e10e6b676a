/*
 * Shares a medical record passed in through the launching Intent to WeChat or QQ friends by
 * fetching a share link from the server and handing it to the Umeng share helpers. A tap on a row
 * goes to share, which checks login and account status and, if the record is not yet uploaded,
 * uploads templates, tags and then the record before requesting the link. getShareUrl runs the
 * HTTP call on an io thread, parses the JSON on the main thread, stores the link in shareUrl and
 * only then calls shareToFrinds, which reads that field. Pending Rx subscriptions are collected in
 * subscriptionList and cancelled in onDestroy.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.discover.SocialWebViewActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.utils.StringUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.socialize.UMShareAPI;
import com.welveza.medchart.detail.model.HttpGetShareUrlResult;
import com.welveza.synchronize.UploadSingleRecordTask;
import com.welveza.synchronize.UploadTagsTask;
import com.welveza.synchronize.UploadTemplatesTask;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.xDesign.permission.XPermissionUtils;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public class BrowseDossierMoreActivity extends BaseActivity {
    /**
     * Share target codes carried through share, uploadRecordAndShare, getShareUrl and
     * shareToFrinds; shareToFrinds tests only for WEIXIN_FRIENDS, so any other code takes the QQ
     * branch.
     */
    private static final int DOSSIER_FRIENDS = 0;
    private static final int WEIXIN_FRIENDS = 1;
    private static final int SOCIAL_FRIENDS = 2;
    private static final int QQ_FRIENDS = 3;
    private static final int SOURCE_WEIXIN = 4;

    private static final String SHARE_ZHENLIAOQUAN = "诊疗圈";
    private static final String SHARE_WEIXIN_FRIENDS = "微信好友";
    private static final String SHARE_QQ_FRIENDS = "QQ好友";
    private static final String MORE_URL_SHARE_SOURCE_TYPE = "&source";
    private static final String MORE_URL_SHARE_PRIVACY_TYPE = "&type";
    public static final int RESULT_CODE_DELETE = 1;
    private TopBarView topBarView;
    /**
     * Record read from the Intent in init; share and the jump methods dereference it, so the
     * launcher must supply the "medicalRecord" extra.
     */
    private MedicalRecord medicalRecord;
    private String shareJson;
    private RelativeLayout sendToWeiXinFriends;
    private RelativeLayout shareToSocialGroup;
    private Context context;
    private String diagnose;
    /**
     * Set only by a successful getShareUrl response and read later by the jump methods and the web
     * view, so it must be filled before shareToFrinds runs.
     */
    private String shareUrl;
    /**
     * Holds each getShareUrl subscription so onDestroy can cancel the in-flight request together.
     */
    private SubscriptionList subscriptionList;
    private String privacyType = "";
    private String uid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before shareToFriendsClickListener, which attaches listeners to the
        // views it looks up; init only reads Intent extras and could run in either place relative
        // to initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_more);
        initView();
        init();
        shareToFriendsClickListener();
    }

    private void init() {
        context = this;
        subscriptionList = new SubscriptionList();
        // Missing extras leave these fields null; diagnose is later appended to the share text as
        // is.
        uid = getIntent().getStringExtra("uid");
        diagnose = getIntent().getStringExtra("diagnose");
        shareJson = getIntent().getStringExtra("shareJson");
        Parcelable record = getIntent().getParcelableExtra("medicalRecord");
        medicalRecord = (MedicalRecord) record;
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(R.id.record_share_top_bar);
        topBarView.setTitle(getString(R.string.search_contain_other_record));

    }

    private void initView() {
        initTitleBar();
        sendToWeiXinFriends = (RelativeLayout) findViewById(R.id.weixin_friends);
        shareToSocialGroup = (RelativeLayout) findViewById(R.id.medical_social_group);
    }

    private void share(int sourceType) {
        // Gate order matters: a guest sees the login dialog and stops, then checkUserStatus may
        // stop the share, and only then is upload state considered.
        if (!UserSystemUtil.hasUserLogin()) {
            DialogUtil.showPicLoginDialog(context, LoginAccessDialog.SHARE);
            return;
        }
        if (!UserSystemUtil.checkUserStatus(this)) return;
        if (!medicalRecord.isUploaded()) {
            // On a non-Wi-Fi connection, unless isSaveDataModeOff reports true, the user is asked
            // to confirm before the upload starts; cancelling does nothing, so no share happens.
            if (!NetworkUtils.isWifi() && !AppUseStateShareService.getInstance().isSaveDataModeOff()) {
                DialogUtil.showCommonDialog(this,
                        getString(R.string.collaborate_net_warning),
                        getString(R.string.collaboration_not_in_wifi),
                        getString(R.string.collaboration_later),
                        getString(R.string.collaborate_immediately),
                        new CommonDialogCallback() {

                            @Override
                            public void onOKButtonClick() {
                                uploadRecordAndShare(sourceType);

                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        });
            } else {
                uploadRecordAndShare(sourceType);
            }
        } else {
            // An already uploaded record skips the upload and goes straight to fetching the link.
            getShareUrl(sourceType);
        }
    }

    private void shareToFrinds(int type) {
        if (type == WEIXIN_FRIENDS) {
            jumpToWeixinFriends();
            MedChartDataAnalyzerHelper.trackShare(SHARE_WEIXIN_FRIENDS, uid);
        } else {
            // The QQ path waits for the storage permission; if it is denied nothing is shared and
            // nothing is tracked.
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    jumpToQQFriends();
                    MedChartDataAnalyzerHelper.trackShare(SHARE_QQ_FRIENDS, uid);
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    private void uploadRecordAndShare(int source) {
        // The loading dialog opened here is dismissed in uploadRecord's success or error callback,
        // not in this method.
        ProgressDialogWrapper.showLoading(this, getString(R.string.record_uploading));

        // Templates are started without waiting, while the record upload is chained as the
        // callback of the tags task so it runs after tags finish.
        new UploadTemplatesTask().execute();
        new UploadTagsTask().execute(() -> uploadRecord(source));

    }

    private void uploadRecord(int source) {
        addSubscription(new UploadSingleRecordTask(medicalRecord.getUid()).executeWithAction(uploadSuccess -> {
                    if (uploadSuccess) {
                        // Updates the local record's upload status and posts a detail event before
                        // asking for the link; on failure only a toast is shown and no link is
                        // requested.
                        medicalRecord.setUploadStatus("1");
                        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(62));
                        getShareUrl(source);
                    } else {
                        ToastWrapper.showText(getString(R.string.share_failed));
                    }
                    // Dismissed after getShareUrl is called, which opens its own progress through
                    // showProgress, so the two indicators are separate.
                    ProgressDialogWrapper.dismissLoading();
                },
                error -> {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(getString(R.string.share_failed));
                },
                progress -> ProgressDialogWrapper.setMessage(getString(R.string.record_uploading) + " " + progress.getResult())));
    }

    private void jumpToWeixinFriends() {
        try {
            // A blank age falls back to "0"; e.g. gender "male", empty age, unit "years" and
            // diagnose "flu" yields the content string plus "male0yearsflu", because the parts are
            // joined with no separators.
            String ageValue = StringUtil.isBlank(medicalRecord.getAge()) ? "0" : medicalRecord.getAge();
            ShareUtils.doUmengWeiXinShare(this,
                    getResources().getString(R.string.more_title_share),
                    getResources().getString(R.string.more_content_share) + medicalRecord.getGender() + ageValue + medicalRecord.getAgeunit() + diagnose,
                    shareUrl, null, new ShareListener(medicalRecord.getUid()));
        } catch (Throwable throwable) {
            // Any failure inside the share SDK call is only printed, so the user sees no error.
            throwable.printStackTrace();
        }
    }

    private void jumpToQQFriends() {
        try {
            // Same text building as the WeChat path, including the "0" fallback for a blank age.
            String ageValue = StringUtil.isBlank(medicalRecord.getAge()) ? "0" : medicalRecord.getAge();
            ShareUtils.doUmengQQShare(this,
                    getResources().getString(R.string.more_title_share),
                    getResources().getString(R.string.more_content_share) + medicalRecord.getGender() + ageValue + medicalRecord.getAgeunit() + diagnose,
                    shareUrl, null, new ShareListener(medicalRecord.getUid()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void shareToFriendsClickListener() {
        // Left button closes the screen; the right button has no action.
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });

        sendToWeiXinFriends.setOnClickListener(v -> {
            share(WEIXIN_FRIENDS);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        shareToSocialGroup.setOnClickListener(v -> {
            // The medical social group row starts the QQ branch, since shareToFrinds sends every
            // non-WeChat code there.
            share(QQ_FRIENDS);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    private void getShareUrl(int requestType) {
        // The blocking request runs on an io thread and results are delivered on the main thread,
        // so UI calls in the callbacks are done on that thread.
        showProgress("分享中，请稍后……");
        Subscription subscription = Observable.create((Subscriber<? super String> subscriber) -> {
            String resongse = HttpServese.getMedicalRecordShareUrl(shareJson);
            // Skips emitting if onDestroy has already unsubscribed, so no callback reaches a
            // destroyed activity.
            if (subscriber.isUnsubscribed()) return;
            subscriber.onNext(resongse);
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {
                        // Progress is hidden in onNext, onCompleted and onError, so every outcome
                        // clears it.
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        ToastWrapper.showText(getString(R.string.share_failed));
                    }

                    @Override
                    public void onNext(String response) {
                        LogUtil.d("share url", response);
                        hideProgress();
                        // The response is parsed as HttpGetShareUrlResult; on success its data
                        // becomes shareUrl before the share starts, otherwise the server's reason
                        // is toasted.
                        HttpGetShareUrlResult result = new Gson().fromJson(response, HttpGetShareUrlResult.class);
                        if (result.isSucceed()) {
                            shareUrl = result.getData();
                            shareToFrinds(requestType);
                        } else {
                            ToastWrapper.showText(result.getReason());
                        }


                    }
                });
        // Registered so onDestroy can cancel the request if the activity closes mid-call.
        subscriptionList.add(subscription);
    }


    private void openSocialWebViewForUserShare() {
        // Opens shareUrl in the social web view without adding a session key and with the page's
        // own share button hidden.
        XSLWebViewActivity.WebViewOptions options = new XSLWebViewActivity.Builder()
                .setURL(shareUrl)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(true)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true)
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .build();

        XSLWebViewActivity.go(context, SocialWebViewActivity.class, options);

    }

    private void showSendDialog(int requestType) {
        final Dialog socialChooseDialog = new Dialog(BrowseDossierMoreActivity.this, R.style.todoDialogTheme);
        socialChooseDialog.setContentView(R.layout.browse_more_privacy);

        FrameLayout privacyChooseLayout = (FrameLayout) socialChooseDialog.findViewById(R.id.privacy);
        FrameLayout noPrivacyChooseLayout = (FrameLayout) socialChooseDialog.findViewById(R.id.no_privacy);

        // Private share: stores "2" both on the activity and on the record, then runs the normal
        // share flow and closes the dialog.
        privacyChooseLayout.setOnClickListener(view -> {  //私有分享
            this.privacyType = "2";
            medicalRecord.setPrivacyType("2");
            share(requestType);
            socialChooseDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });

        // Public share: same as the private branch but with "1".
        noPrivacyChooseLayout.setOnClickListener(view -> {   //公有分享
            this.privacyType = "1";
            medicalRecord.setPrivacyType("1");
            share(requestType);
            socialChooseDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        socialChooseDialog.setCanceledOnTouchOutside(true);
        socialChooseDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share API so it receives callbacks returning from the
        // WeChat or QQ app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is created in init, so the null check covers a destroy that happens before init
        // ran.
        if (subscriptionList != null)
            subscriptionList.unsubscribe();
    }
}
