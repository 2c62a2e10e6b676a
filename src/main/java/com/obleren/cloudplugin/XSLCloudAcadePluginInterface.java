/*
 * Declares the host-side operations that XSLCloudAcadePlugin forwards from Flutter, one method per
 * channel call. It also defines the callback types the host uses to send asynchronous results
 * back. Results arrive through these callbacks rather than return values, so the plugin can answer
 * Dart after the host's work is done.
 */
package com.obleren.cloudplugin;

import java.util.List;
import java.util.Map;

public interface XSLCloudAcadePluginInterface {
    /**
     * The host must invoke callBack exactly once with the chosen image list. That call completes
     * the pending Dart reply.
     */
    public void chooseImg(int limit,ChooseImgCallBack callBack);
    public void share(String title,String content,String url,String imageUrl);
    /**
     * callBack's list is sent back to Dart as the upload result.
     */
    public void uploadImg(String shareUid, String scene, List<String> imagePaths,UploadImgCallBack callBack);
    public void goBack(boolean canPop);
    public void hidMainTab();
    public void showMainTab();
    public void goCloudClassRoom(String url);
    public void goLinkDetail(String actionData, String lessonID);
    public void goWebView(String url);
    /**
     * isSucceed's flag and message become the "isSuccess" and "msg" entries of the reply map.
     */
    public void playAudio(String url, PlayAudioCallBack callBack);
    public void stopAudio(String url);
    /**
     * initialPage is the index of the first image to show. The plugin passes 0 when none is given.
     */
    public void previewImages(List<String> imageUrls,int initialPage);
    public void trackEvent(String eventId, Map<String, Object> properties);
    public void hideBar(boolean hidden);
    public void pushNativePage(String url);


    public interface UploadImgCallBack {
        public void callBack(List<String> imageUrls);
    }

    public interface ChooseImgCallBack {
        public void callBack(List<String> images);
    }

    public interface PlayAudioCallBack {
        public void isSucceed(boolean isSucceed,String msg);
    }

}
