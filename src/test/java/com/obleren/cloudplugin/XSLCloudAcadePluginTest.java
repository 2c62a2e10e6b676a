package com.obleren.cloudplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class XSLCloudAcadePluginTest {

    /** Records what the plugin answers Dart. */
    static class Reply implements MethodChannel.Result {
        final List<Object> answers = new ArrayList<>();

        public void success(Object result) { answers.add(result); }
        public void error(String code, String message, Object details) { answers.add("error " + code); }
        public void notImplemented() { answers.add("notImplemented"); }
    }

    /** The host side: records calls and answers like the app would. */
    static class Host implements XSLCloudAcadePluginInterface {
        final List<String> calls = new ArrayList<>();

        public void chooseImg(int limit, ChooseImgCallBack callBack) { calls.add("chooseImg " + limit); callBack.callBack(List.of("/a.jpg")); }
        public void share(String title, String content, String url, String imageUrl) { calls.add("share " + title + " " + url); }
        public void uploadImg(String shareUid, String scene, List<String> imagePaths, UploadImgCallBack callBack) { }
        public void goBack(boolean canPop) { calls.add("goBack " + canPop); }
        public void hidMainTab() { }
        public void showMainTab() { }
        public void goCloudClassRoom(String url) { }
        public void goLinkDetail(String actionData, String lessonID) { calls.add("link " + actionData + " " + lessonID); }
        public void goWebView(String url) { }
        public void playAudio(String url, PlayAudioCallBack callBack) { calls.add("play " + url); callBack.isSucceed(false, "no file"); }
        public void stopAudio(String url) { }
        public void previewImages(List<String> imageUrls, int initialPage) { calls.add("preview " + imageUrls + " " + initialPage); }
        public void trackEvent(String eventId, Map<String, Object> properties) { }
        public void hideBar(boolean hidden) { }
        public void pushNativePage(String url) { }
    }

    private static MethodCall call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new MethodCall(method, args);
    }

    @Test
    public void dartCallsReachTheHostAndRepliesGoBack() {
        Host host = new Host();
        XSLCloudAcadePlugin plugin = new XSLCloudAcadePlugin(host);
        Reply reply = new Reply();

        plugin.onMethodCall(call("share", "title", "Lecture", "url", "https://x/1"), reply);
        plugin.onMethodCall(call("chooseImg", "limit", 3), reply);
        plugin.onMethodCall(call("playAudio", "url", "a.mp3"), reply);
        plugin.onMethodCall(call("Preview_Image", "imageUrls", List.of("u1", "u2")), reply);
        plugin.onMethodCall(call("goBack", "canPop", true), reply);
        plugin.onMethodCall(call("noSuchMethod"), reply);

        assertEquals(List.of("share Lecture https://x/1", "chooseImg 3", "play a.mp3", "preview [u1, u2] 0", "goBack true"),
                host.calls);
        Map<String, Object> played = new HashMap<>();
        played.put("isSuccess", false);
        played.put("msg", "no file");
        assertEquals(Arrays.asList(null, List.of("/a.jpg"), played, null, null, "notImplemented"), reply.answers);
        assertEquals(reply, XSLCloudAcadePlugin.imageResult);
    }

    @Test
    public void linkDetailHandsOnTheActionDataAndTheLessonId() {
        Host host = new Host();
        Reply reply = new Reply();

        new XSLCloudAcadePlugin(host).onMethodCall(call("goLinkDetail", "actionData", "https://x/link", "lessonID", "L-7"), reply);

        assertEquals(List.of("link https://x/link L-7"), host.calls);
        assertEquals(Arrays.asList((Object) null), reply.answers);
    }

    @Test
    public void userInfoChannelAnswersTheHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("userToken", "t-1");
        XSLUserInfoPlugin plugin = new XSLUserInfoPlugin(() -> header);
        Reply reply = new Reply();

        plugin.onMethodCall(new MethodCall("getUserHeader", null), reply);

        assertEquals(List.of(header), reply.answers);
    }
}
