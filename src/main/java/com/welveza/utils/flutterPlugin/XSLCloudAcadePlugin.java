/*
 * Implements the cloud-academy plugin interface by passing each call to an existing app component,
 * mostly acting on the activity that XslActivityManager reports as current. Both audio calls share
 * one VideoPlayUtil created with the plugin, so stopAudio halts what playAudio started. chooseImg
 * opens a gallery and keeps the callback in a static field. Uploads go through UploadUtils and
 * return save URLs. Navigation calls open web pages, scheme routes or the image browser, while the
 * tab and bar calls act only when the current activity is a MainTabActivity.
 */
package com.welveza.utils.flutterPlugin;

import android.text.TextUtils;

import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.facebook.react.bridge.UiThreadUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.imageloader.UriScheme;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.UploadUtils;
import com.welveza.utils.XslActivityManager;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.cloudplugin.XSLCloudAcadePluginInterface;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XSLCloudAcadePlugin implements XSLCloudAcadePluginInterface {
    /**
     * One player helper per plugin instance, so playback state carries across playAudio and
     * stopAudio calls.
     */
    private VideoPlayUtil videoPlayUtil;

    public XSLCloudAcadePlugin() {
        videoPlayUtil = new VideoPlayUtil();
    }

    @Override
    public void share(String title, String content, String webToken, String url) {
        // The share listener only defers to its base onResult, so the share result adds no
        // behaviour here.
        ShareUtils.doUmengShare(XslActivityManager.getInstance().getCurrentActivity(), title, content, webToken, url, new ShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                super.onResult(share_media);

            }
        });
    }

    /**
     * Public and static, the callback outlives the call that set it and is overwritten by each
     * later chooseImg; nothing in this class invokes it.
     */
    public static ChooseImgCallBack chooseImgCallBack;

    @Override
    public void chooseImg(int max, ChooseImgCallBack callBack) {
        // The callback is stored before the gallery opens because forResult returns nothing here;
        // the selection arrives later under request code 188.
        chooseImgCallBack = callBack;
        // 多选模式(2)，请求码 188
        MediaX.create(XslActivityManager.getInstance().getCurrentActivity()).openGallery(MediaXMimeType.ofImage())
                .maxSelectNum(max)
                .minSelectNum(1)
                .imageSpanCount(3)
                .isCamera(true)
                .selectionMode(2)
                .glideOverride(340, 340)
                .forResult(188);
    }

    @Override
    public void uploadImg(String resource, String serverUrl, List<String> optionalPathList, UploadImgCallBack callBack) {
        // The same list goes to callBack on every path: empty when the server URL is missing or
        // the upload fails, filled with save URLs on success.
        List<String> imageUrlPathList = new ArrayList<>();
        if (TextUtils.isEmpty(serverUrl)) {
            ToastWrapper.showText("上传图片失败");
            callBack.callBack(imageUrlPathList);
            return;
        }
        UploadUtils.uploadFiles(optionalPathList, serverUrl, new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadStart() {

            }

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfoList) {
                UiThreadUtil.runOnUiThread(() -> {
                    // If no activity is current when the upload finishes, callBack is never called
                    // for that upload.
                    if (XslActivityManager.getInstance().getCurrentActivity() != null) {
                        for (UploadCredentials.FileInfo info : fileInfoList) {
                            imageUrlPathList.add(info.getSaveUrl());
                        }
                        callBack.callBack(imageUrlPathList);
                    }
                });

            }

            @Override
            public void uploadFailure(String msg) {
                UiThreadUtil.runOnUiThread(() -> {
                    callBack.callBack(imageUrlPathList);
                });

            }
        });
    }

    @Override
    public void goBack(boolean isWeb) {
        // On MainTabActivity, isWeb true only enables popping and false also presses back; on any
        // other activity, false finishes it and true does nothing.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).setCanPop(isWeb);
            if (!isWeb) {
                ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).onBackPressed();
            }
        } else if (!isWeb) {
            XslActivityManager.getInstance().getCurrentActivity().finish();
        }
    }

    @Override
    public void hidMainTab() {
        // Hiding and showing the tab act only on MainTabActivity; on any other activity both calls
        // do nothing.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {

            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).hideMainTab();
        }

    }

    @Override
    public void showMainTab() {

        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).showMainTab();
        }
    }

    @Override
    public void goCloudClassRoom(String url) {
        MedclipsWebViewActivity.start(XslActivityManager.getInstance().getCurrentActivity(), url);

    }

    @Override
    public void goLinkDetail(String params, String actionType) {
        // params is passed to the web page as its address, the same way goCloudClassRoom and
        // goWebView pass url.
        MedclipsWebViewActivity.start(XslActivityManager.getInstance().getCurrentActivity(), params);

    }

    @Override
    public void goWebView(String url) {
        MedclipsWebViewActivity.start(XslActivityManager.getInstance().getCurrentActivity(), url);

    }

    @Override
    public void playAudio(String params, PlayAudioCallBack callBack) {
        // params is the audio URL, and its last path segment names the cached file.
        videoPlayUtil.downloadAndPlayAudio(params, callBack);
    }

    @Override
    public void stopAudio(String params) {
        videoPlayUtil.stopAudio();
    }

    @Override
    public void pushNativePage(String url) {
        LogUtil.e("pushNativePage *********", url);
        XSLScheme.go(XslActivityManager.getInstance().getCurrentActivity(), url);
    }

    @Override
    public void previewImages(List<String> list, int index) {
        SecurityUtil.setStartNewActivity(true);
        // Sized to the input list; each entry keeps its position, so index still points at the
        // same image.
        ArrayList<String> urlList = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            // An entry that does not start with http (https also matches) is treated as relative.
            // It becomes a file-scheme URI of its local path if that file exists, otherwise a
            // redirect URL under academy.content.file. For example, img/a.png with a local copy
            // becomes a file URI of IOUtils.getLocalFilePath("img/a.png").
            if (!url.startsWith("http")) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(url))) {
                    url = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(url));
                } else {
                    url = AppUrls.getRedirectUrl(url, "academy.content.file");
                }
            }
            urlList.add(url);
        }
        BrowseImageActivity.go(XslActivityManager.getInstance().getCurrentActivity(), urlList, index, false);
    }

    @Override
    public void trackEvent(String eventId, Map<String, Object> argument) {
        MedChartDataAnalyzer.trackEvent(eventId, argument);
    }

    @Override
    public void hideBar(boolean isFullScreen) {
        // Full-screen state changes only on MainTabActivity; any other activity leaves the call
        // without effect.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).setFullScreen(isFullScreen);
        }
    }
}
