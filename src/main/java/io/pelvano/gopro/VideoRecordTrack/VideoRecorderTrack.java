/*
 * Builds analytics events for video recording and upload and passes them to the shared
 * DataAnalysisManager instance. Each static method fills a new HashMap with a fixed page label,
 * the item id and title it is given, and any result, reason, size or description values. It then
 * calls track with an event name: "click" for click and clickDelete, and "upload_video" or "bound"
 * for the other two. The string constants supply values that callers can pass as result or
 * description. No state is kept between calls.
 */
package io.pelvano.gopro.VideoRecordTrack;

import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

public class VideoRecorderTrack {

    /**
     * Value for the result argument of upload_video and bound; RESULT_FAILURE below is its
     * counterpart.
     */
    public final static  String RESULT_SUCESS = "success";

    public final static  String RESULT_FAILURE = "failure";

    //点击录制
    public final static  String ACTION_CLICK_RECORD = "点击录制";
    //存储空间不足
    public final static  String ACTION_CLICK_STORGE = "点击内存不足";
    //设备异常
    public final static  String ACTION_CLICK_ABNORMAL = "设备异常";

    //录制点击   视频放弃
    public final static  String ACTION_CLICK_VIDEO_CANCEL = "视频放弃";
    //视频最终未放弃
    public final static  String ACTION_CLICK_VIDEO_NOCANCEL = "视频未放弃";
    //提交
    public final static  String ACTION_CLICK_COMMIT = "提交";
    //保存为草稿
    public final static  String ACTION_CLICK_SAVE_DRAFT = "保存为草稿";




    /**
     * click	item_nid	item_title	description	page
     * @param nid
     * @param title
     * @param description
     */
    public static void click(String nid,String title,String description){
        Map<String,Object> map = new HashMap<>();
        // The page label is fixed per method: click and clickDelete report different pages, while
        // upload_video and bound share one.
        map.put("page", "录制视频");
        map.put("item_nid", nid);
        map.put("item_title", title);
        map.put("description", description);
        DataAnalysisManager.getInstance().track("click",map);
    }
    /**
     * upload_video	item_nid	item_title	result	reason	file_size	page
     */
    public static void upload_video(String nid,String title,String result,String reason,long fileSizeByte){
        Map map = new HashMap<>();
        map.put("page", "我的视频库");
        map.put("item_nid", nid);
        map.put("item_title", title);
        map.put("result", result);
        map.put("reason", reason);
        // file_size is sent as a decimal string of the byte count, so 1048576 becomes "1048576";
        // the other values are put as given.
        map.put("file_size", fileSizeByte+"");
        DataAnalysisManager.getInstance().track("upload_video",map);
    }


    /**
     * click	item_nid	item_title	description	page
     * @param nid
     * @param title
     */
    public static void clickDelete(String nid,String title){
        Map<String,Object> map = new HashMap<>();
        map.put("page", "视频列表");
        map.put("item_nid", nid);
        map.put("item_title", title);
        // The description is fixed here, so callers pass only the item id and title.
        map.put("description", "视频删除");
        DataAnalysisManager.getInstance().track("click",map);
    }

    public static void bound( String nid, String title, String result,String reason) {
        Map map = new HashMap<>();
        map.put("page", "我的视频库");
        map.put("item_nid", nid);
        map.put("item_title", title);
        map.put("result", result);
        map.put("reason", reason);
        DataAnalysisManager.getInstance().track("bound", map);
    }
}
