/*
 * Runs one video upload from start to finish. It fetches upload credentials, sends the file
 * through UploadNetEasemManage, then saves the returned vid against the model's ppt id and cleans
 * up the local copy. Each task registers itself in VideoUploadTasks under the model's URL in its
 * constructor and is removed again in failed() or sucess(), so a second task for the same URL only
 * reports failure. Progress and outcome go to a list of Callback1 listeners, which can be added
 * to, or cleared to null, while the upload runs. Event-flow and tracking records are written at
 * the start, after the file transfer and after the save.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.welveza.ralphlib.EventFlowMan;
import com.welveza.ralphlib.eventflow.FlowEnd;
import com.welveza.ralphlib.eventflow.FlowStart;
import com.obleren.base.utils.UserCenterUtil;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.network.VideoTool;
import io.pelvano.gopro.util.UploadNetEasemManage;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class VideoUploadTask {
    private int progress;
    private Object tag;
    /**
     * Set when this task has started, or when another task already held the same URL at
     * construction; once true, uploadVideo() only reports failure.
     */
    private boolean isUpload = false;
    private File mfile;
    /**
     * May be set to null by clearCallback(), so every loop over it checks for null first.
     */
    private List<Callback1> callback1List;
    private VideoModel videoModel;
    private String securityId;
    private String userAgent;
    private String userToken;
    private Context context;

    public VideoUploadTask(Context context, File mfile, VideoModel videoModel, Callback1 callback) {
        this.context = context;
        this.mfile = mfile;
        callback1List = new ArrayList<>();
        if (callback != null) {
            callback1List.add(callback);
        }
        // The three credentials are read once here and reused for both getToken and saveVideo.
        securityId = UserCenterUtil.getSecurityId(context);
        userAgent = UserCenterUtil.getUserAgent(context);
        userToken = UserCenterUtil.getUserToken(context);
        this.videoModel = videoModel;
        // The registry is keyed by videoModel.getUrl(). A duplicate task is not registered and is
        // left marked as uploading, so it never starts a second transfer.
        if (VideoUploadTasks.isVideoUploading(this.videoModel.getUrl())) {
            isUpload = true;
        } else {
            VideoUploadTasks.addTask(this);
        }
    }

    /**
     * Starts the upload once. Any later call, or a call on a duplicate task, sends failure() to
     * the current callbacks and does nothing else.
     */
    public void uploadVideo() {
        if (isUpload) {
            if (callback1List != null) {
                for (Callback1 callback : callback1List) {
                    callback.failure();
                }
            }

        } else {
            isUpload = true;
            // The start event carries a prepared failure notice: a title, a body holding the
            // current time, and the size as length/1000 followed by "kb". Errors while logging it
            // are printed and do not stop the upload.
            try {
                Map<String, String> map = new HashMap<>();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                map.put("title", "视频[" + videoModel.getTitle() + "]上传失败");
                map.put("content", "您好，您于" + format.format(new Date(System.currentTimeMillis())) + "上传的课程视频[" + videoModel.getTitle() + "]由于网络原因上传失败，请打开病历夹经典版应用重新上传，如已上传成功,请忽略。");
                map.put("file_size", mfile.length() / 1000 + "kb");
                EventFlowMan.putEventFlow(
                        new FlowStart(mfile.getName(), "开始上传", "录课视频上传", videoModel.getUserId(), UserSystem.getUserMobile(context), "videoUpload", 1, context.getPackageName(), map));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Credentials come back under data as AppKey, Token, Accid and TransCallbackUrl. A
            // token error is tracked with "android" removed from the file name and ends the task
            // through failed().
            VideoTool.getToken(context, securityId, userAgent, userToken)
                    .subscribe(new Action1<JsonObject>() {
                                   @Override
                                   public void call(JsonObject jsonObject) {
                                       String AppKey = jsonObject.get("data").getAsJsonObject().get("AppKey").getAsString();
                                       String Token = jsonObject.get("data").getAsJsonObject().get("Token").getAsString();
                                       String Accid = jsonObject.get("data").getAsJsonObject().get("Accid").getAsString();
                                       String callbackUrl = jsonObject.get("data").getAsJsonObject().get("TransCallbackUrl").getAsString();
                                       if (mfile.exists()) {
                                           // Progress is set to 1 before any bytes move, so
                                           // listeners see the upload as started.
                                           onProcess(1, 100);
                                           UploadNetEasemManage uploadNetEasemManage = new UploadNetEasemManage(context, AppKey, Accid, Token, callbackUrl);
                                           uploadNetEasemManage.setCallback(new UploadNetEasemManage.uploadCallback() {
                                               @Override
                                               public void onProcess(long uploadBytes, long totalBytes) {
                                                   try {
                                                       // Byte progress becomes a percentage lowered by 2
                                                       // and floored at 1, so the transfer alone stops at
                                                       // 98 and leaves 99 and 100 for the save step. For
                                                       // example, 50 of 200 bytes gives 25 - 2 = 23, and 1
                                                       // of 200 gives -2, which is raised to 1. A zero
                                                       // totalBytes throws, and the exception is only
                                                       // printed.
                                                       int loading = (int) (uploadBytes * 100 / totalBytes) - 2;
                                                       loading = loading < 1 ? 1 : loading;
                                                       VideoUploadTask.this.onProcess(loading, 100);
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                   }

                                               }

                                               @Override
                                               public void onSuccess(String vid) {
                                                   try {
                                                       // An exception while starting the save is sent into
                                                       // the failure path below.
                                                       uploadVideo(vid);
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                       onFailure(e.getMessage());
                                                   }

                                               }

                                               @Override
                                               public void onFailure(String errorMessage) {
                                                   try {
                                                       // The size is tracked in units of length/1024, and
                                                       // the task is then unregistered and its listeners
                                                       // told of failure.
                                                       VideoRecorderTrack.upload_video(mfile.getName(), videoModel.getTitle(), "failure", errorMessage, mfile.length() / 1024);
                                                       failed();
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                   }

                                               }
                                           });
                                           uploadNetEasemManage.uploadFile(mfile, mfile.getName());
                                       } else {
                                           // A missing file shows a toast and then goes through
                                           // sucess(), so it is unregistered and callbacks receive
                                           // sucess() rather than failure().
                                           Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                                           sucess();
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       VideoRecorderTrack.upload_video(mfile.getName().replace("android", ""), videoModel.getTitle(), "failure", "网易云token获取失败" + throwable.getMessage(), mfile.length() / 1024);
                                       failed();
                                   }
                               }
                    );
        }
    }

    /**
     * Called with the vid returned by the transfer. It records the upload, sets progress to 99,
     * then saves vid with the ppt id, title and page record times. A true data.success moves
     * progress to 100 and ends in sucess(); false or an error ends in failed(). Either outcome is
     * tracked with bound().
     */
    public void uploadVideo(final String vid) {
        Log.d("vid", vid);
        VideoRecorderTrack.upload_video(vid, videoModel.getTitle(), "success", "", mfile.length() / 1024);
        onProcess(99, 100);
        VideoTool.saveVideo(context, videoModel.getPptId(), vid, videoModel.getTitle(),
                videoModel.getPageRecordTimeList(), securityId, userAgent, userToken).subscribe(new Action1<JsonObject>() {
                                                                                                   @Override
                                                                                                   public void call(JsonObject jsonObject) {
                                                                                                       boolean success = jsonObject.getAsJsonObject("data").get("success").getAsBoolean();
                                                                                                       if (success) {
                                                                                                           // A model whose URL equals
                                                                                                           // VideoWaitUploadAdapt.VideoLocked keeps its record,
                                                                                                           // with the status set to -1. Any other model has its
                                                                                                           // record and its local file deleted.
                                                                                                           if (videoModel.getUrl().equals(VideoWaitUploadAdapt.VideoLocked)) {
                                                                                                               RecordVideoDao videoDao = new RecordVideoDao(context);
                                                                                                               videoDao.updateStatus(videoModel.getUrl(), -1);
                                                                                                           } else {
                                                                                                               File file = new File(videoModel.getUrl());
                                                                                                               RecordVideoDao videoDao = new RecordVideoDao(context);
                                                                                                               videoDao.delete(videoModel.getUrl());
                                                                                                               if (file.exists()) {
                                                                                                                   file.delete();
                                                                                                               }
                                                                                                           }

                                                                                                           VideoRecorderTrack.bound(vid, videoModel.getTitle(), "success", "");
                                                                                                           onProcess(100, 100);
                                                                                                           sucess();
                                                                                                       } else {
                                                                                                           VideoRecorderTrack.bound(vid, videoModel.getTitle(), "failure", "");
                                                                                                           failed();
                                                                                                       }

                                                                                                   }
                                                                                               }
                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        VideoRecorderTrack.bound(vid, videoModel.getTitle(), "failure", "");
                        failed();
                    }
                });
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    /**
     * Returns the last percentage stored by onProcess, which is 0 before any progress.
     */
    public int getLoadind() {
        return progress;
    }

    public Object getTag() {
        return tag;
    }

    public VideoUploadTask setTag(Object o) {
        tag = o;
        return this;
    }

    /**
     * Sets the list to null, so progress and results are dropped until addCallback creates a new
     * list.
     */
    public void clearCallback() {
        callback1List = null;
    }

    public void addCallback(Callback1 call) {
        if (this.callback1List == null) {
            this.callback1List = new ArrayList<>();
        }
        this.callback1List.add(call);
    }

    /**
     * Unregisters the URL before notifying, so a callback that checks
     * VideoUploadTasks.isVideoUploading sees the path as no longer uploading.
     */
    private void failed() {
        VideoUploadTasks.deleteTAsk(videoModel.getUrl());
        if (callback1List != null) {
            for (Callback1 callback1 : callback1List) {
                callback1.failure();
            }
        }
    }

    /**
     * Uses the same order as failed(): unregister, log the end of the event flow, then notify. A
     * failing flow log is printed and does not block the callbacks.
     */
    private void sucess() {
        VideoUploadTasks.deleteTAsk(videoModel.getUrl());
        try {
            EventFlowMan.putEventFlow(
                    new FlowEnd(mfile.getName(), "上传成功", FlowEnd.EventFlowStatus.SUCCESS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback1List != null) {
            for (Callback1 callback1 : callback1List) {
                callback1.sucess();
            }
        }
    }

    /**
     * progress keeps a 0–100 percentage, while callbacks get the raw pair. current 99 and max 100
     * give 99.
     */
    private void onProcess(long current, long max) {
        progress = (int) (current * 100 / max);
        if (callback1List != null) {
            for (Callback1 callback1 : callback1List) {
                callback1.onProcess(current, max);
            }
        }
    }

    /**
     * Listeners get onProcess with values on a scale of 100 (1, then up to 98, then 99 and 100),
     * then sucess() or failure() when the task ends.
     */
    public interface Callback1 {
        void onProcess(long current, long max);

        void sucess();

        void failure();
    }
}
