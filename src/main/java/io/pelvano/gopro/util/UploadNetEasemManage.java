/*
 * Uploads a video file through the NetEase NOS client and reports the resulting video id. The
 * constructor configures the client and keeps a transcoding callback URL and a main-looper
 * handler. The two-argument uploadFile first requests upload parameters, then the four-argument
 * overload runs the upload. On success, the object key is passed to getVid, which queries the id.
 * The callback, executor and uploadContext fields are shared across these asynchronous steps, and
 * setCallback must be called beforehand or every event is silently dropped.
 */
package io.pelvano.gopro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.vcloudnosupload.NOSUpload;
import com.netease.vcloudnosupload.NOSUploadHandler;

import io.pelvano.gopro.VideoUpload.VideoUploadTasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadNetEasemManage {
    private NOSUpload nosUpload;
    /**
     * Handle of the running upload, set to null when init fails and when the upload succeeds or
     * fails, but not when it is canceled.
     */
    private NOSUpload.UploadExecutor executor;
    private uploadCallback callback;
    private Handler mHandler;
    private String TransCallbackUrl;
    /**
     * Resume context read in the two-argument uploadFile and handed to putFileByHttp.
     */
    private String uploadContext;
    public interface uploadCallback {
        public void onSuccess(String vid);
        public void onFailure(String message);
        public void onProcess(long unit,long total);
    }
    public UploadNetEasemManage(Context context,String appkey,String acc,String token,String trackUrl){
        init(context,appkey,acc,token);
        TransCallbackUrl=trackUrl;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void init(Context context,String appkey,String acc,String token){

        nosUpload = NOSUpload.getInstace(context);
        NOSUpload.Config config = new NOSUpload.Config();
        // Null credentials are replaced with placeholder strings, and the config is still applied.
        config.appKey=appkey==null?"YOUR_APP_KEY":appkey;
        config.accid=acc==null?"YOUR_ACCID":acc;
        config.token=token==null?"YOUR_TOKEN":token;
        nosUpload.setConfig(config);
    }

    public void uploadFile(File file, String name){
        // The stored context is cleared and then read back, so each new upload passes that cleared
        // value to putFileByHttp.
        nosUpload.setUploadContext(file, "");
        uploadContext = nosUpload.getUploadContext(file);
        // On success, the returned upload URL becomes the uploadToken argument of the overload,
        // and objectName becomes its key.
        nosUpload.fileUploadInit(name, null, -1, -1,TransCallbackUrl,null, null, -1, null, new NOSUploadHandler.UploadInitCallback() {
            @Override
            public void onSuccess(String uploadUrl, String bucketName, String objectName) {
                uploadFile(file,bucketName,objectName,uploadUrl);
            }

            @Override
            public void onFail(int i, String s) {

                // Init failure drops the task registered under the file's absolute path. It then
                // reports, for example, code 403 and message "denied" as "403 msg:denied".
                VideoUploadTasks.deleteTAsk(file.getAbsolutePath());
                if (callback!=null){

                    callback.onFailure(i+" msg:"+s);
                }
                executor=null;
                nosUpload.setUploadContext(file, "");
            }
        });
    }
    public void uploadFile(File file, String bucket, String key, String uploadToken){

        try {
            // An InvalidParameterException is printed and reported to the callback.
            executor = nosUpload.putFileByHttp(file, uploadContext, bucket, key, uploadToken, new NOSUploadHandler.UploadCallback() {
                @Override
                public void onUploadContextCreate(String requestId, String context) {
                    // 刷新本地的UploadContext信息（断点续传使用）
                    nosUpload.setUploadContext(file, context);
                }
                @Override
                public void onProcess(long uploadBytes, long totalBytes) {
                    if (callback!=null)
                        callback.onProcess(uploadBytes,totalBytes);
                }
                @Override
                public void onSuccess(CallRet callRet) {
                    // The object key is the only query id, and getVid reads only the first
                    // returned item.
                    List<String> list=new ArrayList<>();
                    list.add(key);
                    getVid(list);
                    // These are cleared right after the query starts, because the vid arrives
                    // asynchronously.
                    executor = null;
                    nosUpload.setUploadContext(file, "");
                }
                @Override
                public void onFailure(CallRet callRet) {
                    if (callback!=null){
                        // A null result gives an empty message; code 500 with response "x" gives
                        // "500response:x".
                        String res=callRet==null?"":callRet.getHttpCode()+"response:"+callRet.getResponse();
                        callback.onFailure(res);
                    }


                    executor = null;
                    nosUpload.setUploadContext(file, "");
                }
                @Override
                public void onCanceled(CallRet callRet) {
                    // A cancel is reported as a failure but keeps the executor and the stored
                    // resume context.
                    if (callback!=null){


                        callback.onFailure("onCanceled");
                    }
                }
            });
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            if (callback!=null){
                callback.onFailure("InvalidParameter:"+e.getMessage());
            }
        }
    }

    public  void getVid(List<String> taskIds){
        // Both query outcomes are posted to the main looper. Progress and upload failures are not
        // posted; they call the callback directly.
        nosUpload.videoQuery(taskIds, new NOSUploadHandler.VideoQueryCallback() {
            @Override
            public void onSuccess(List<QueryResItem> items) {
                mHandler.post(() -> {
                    //vid 查询成功，获取视频vid
                    if (callback!=null)
                        callback.onSuccess(items.get(0).vid);
                });
            }
            @Override
            public void onFail(int code, String message) {
                mHandler.post(() -> {
                    //VID查询失败
                    if (callback!=null)
                        callback.onFailure("vid获取失败"+code+message);
                });
            }
        });
    }



    /**
     * The field is read when each event fires, so replacing it affects uploads already running;
     * null disables reporting.
     */
    public void setCallback(uploadCallback callback) {
        this.callback = callback;
    }
}
