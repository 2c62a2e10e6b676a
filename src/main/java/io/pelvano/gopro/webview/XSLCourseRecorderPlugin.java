/*
 * Handles requests sent to the course-recorder plugin: exec switches on the method name and calls
 * one of four handlers, each of which uses the engine's activity. Three of them open native
 * screens and pass along the raw data string. uploadFailedCount parses a list of ids, gets a count
 * from VideoUploadUtils and answers through the script callback named by tagId. Unknown method
 * names are ignored.
 */
package io.pelvano.gopro.webview;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import io.pelvano.gopro.CourseActivity;
import io.pelvano.gopro.FailedVideoActivity;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.videoUtil.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class XSLCourseRecorderPlugin extends XSLWebViewPlugin {

    private static final String TO_INDEX_PAGE = "toIndexPage";
    private static final String COURSE_RECORD = "courseRecord";
    private static final String UPLOAD_FAIL_COUNT = "uploadFailedCount";
    private static final String REUPLOAD = "reupload";

    public XSLCourseRecorderPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    @Override
    public void exec(String tagId, String method, String data) {
        // Switching on a null String throws NullPointerException, so method must not be null.
        switch (method) {
            case TO_INDEX_PAGE:
                toIndexPage(data);
                break;
            case COURSE_RECORD:
                courseRecord(data);
                break;
            case UPLOAD_FAIL_COUNT:
                uploadFailedCount(tagId, data);
                break;
            case REUPLOAD:
                reupload(data);
                break;
            default:
                break;
        }
    }


    /**
     * 定位到首页
     */
    public void toIndexPage(String courseId) {
        // The whole data string is passed on unchanged as the course id.
        VideoUtils.goVideoLibrary(engine.getActivity(), courseId);
    }

    /**
     * 打开课程录制页面
     */
    public void courseRecord(String param) {
        CourseActivity.start(engine.getActivity(), param);
    }

    /**
     * 查询上传失败的视频数量，通过回调返回 failedCount
     */
    public void uploadFailedCount(String tagId, String param) {
        try {
            List<String> list = new ArrayList<>();
            // Expects param such as {"pptUidList":["a","b"]}; each element is read as a string.
            JsonObject paramJson = new JsonParser().parse(param).getAsJsonObject();
            JsonArray pptUidListArr = paramJson.get("pptUidList").getAsJsonArray();
            for (int i = 0; i < pptUidListArr.size(); i++) {
                list.add(pptUidListArr.get(i).getAsString());
            }

            int failedCount = VideoUploadUtils.getVideoRemind(engine.getActivity(),list);
            // The count is sent as a JSON string value, so 3 becomes {"failedCount": "3"}, and the
            // success flag is always true.
            engine.invokeJsCallback(tagId, true, "{\"failedCount\": \"" + failedCount + "\"}");
        } catch (Exception e) {
            // On any parse or lookup error only the stack trace is printed and no callback is
            // made, so the page gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * 进入上传失败的视频列表
     */
    @Deprecated
    public void reupload(String pptUidList) {
        // The raw data string is forwarded without being parsed.
        FailedVideoActivity.start(engine.getActivity(), pptUidList);
    }


    // 插件名称
    @Override
    public String getPluginName() {
        return "XSLCourseRecorderPlugin";
    }

}
