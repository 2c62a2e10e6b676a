/*
 * Shows a list of recorded videos in three groups, each kept in one list of the datasource array:
 * drafts, failed uploads and uploads in progress. The three lists are laid end to end, and getType
 * and getVideomodel map a flat list position to a group and an index within it. Row actions move a
 * video between the lists, call notifyDataSetChanged to redraw, and tell the owning screen through
 * Callback when the list becomes empty or the failed group changes. An uploading row attaches a
 * callback to its running VideoUploadTask, so progress, success and failure move or redraw that
 * row later.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.util.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoWaitUploadAdapt extends BaseAdapter {

    public static String VideoLocked = "";

    /**
     * These values are both indices into the datasource array and the codes getType returns. They
     * also fix the row order: drafts first, then failed uploads, then uploads in progress.
     */
    public static final int DATASOURCE_TYPE_DRAFT = 0;
    public static final int DATASOURCE_TYPE_UPLOAD_FAILED = 1;
    public static final int DATASOURCE_TYPE_UPLOADING = 2;

    private Context context;
    private List<VideoModel>[] datasource;
    private Callback callback;
    /**
     * Reassigned on every getView call, so it refers only to the row bound most recently.
     */
    private ViewHolder holder = null;

    /**
     * When no lists are passed in, they are loaded through RecordVideoDao. The empty notification
     * fires at once if all three lists start empty.
     */
    public VideoWaitUploadAdapt(Context context, List<VideoModel>[] datasource, Callback callback) {
        this.context = context;
        if (datasource == null) {
            this.datasource = new RecordVideoDao(context).select(null);
        } else {
            this.datasource = datasource;
        }
        this.callback = callback;
        if (getCount() == 0 && callback != null) {
            callback.notifyEmptyDatasource();
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when the array is missing or holds fewer than three lists, so the three
        // indexed size calls below are only reached when every index exists.
        return datasource == null || datasource.length < 3 ? 0 : datasource[0].size() + datasource[1].size() + datasource[2].size();
    }

    @Override
    public Object getItem(int position) {
        return datasource == null || datasource.length < 3 ? null : getVideomodel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are built once and reused. The ViewHolder stored in the tag saves the
            // findViewById lookups when a recycled view comes back.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_wait_item_layout, null);
            holder.videoImg = (ImageView) convertView.findViewById(R.id.video_img);
            holder.more = (ImageView) convertView.findViewById(R.id.more);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
            holder.reupload = (Button) convertView.findViewById(R.id.reupload);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.videoStatus = (TextView) convertView.findViewById(R.id.video_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoModel v = getVideomodel(position);
        // Tags the status view with this row's URL so a progress callback can detect that the view
        // has since been reused for another video.
        holder.videoStatus.setTag(v.getUrl());
        // Titles longer than 20 characters are cut. For example, a 25-character title shows its
        // first 20 characters followed by "...".
        holder.videoTitle.setText(v.getTitle().length() <= 20 ?
                v.getTitle() : v.getTitle().substring(0, 20) + "...");
        try {
            // A failed thumbnail load is only printed, so the rest of the row still binds.
            Glide.with(context).load(v.getUrl()).into(holder.videoImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.createTime.setText(new SimpleDateFormat("yyyy.MM.dd").format(v.getCreateTime()));
        int type = getType(position);
        switch (type) {
            case DATASOURCE_TYPE_UPLOADING:
                Drawable uploading = convertView.getResources().getDrawable(R.drawable.video_uploading);
                holder.videoStatus.setCompoundDrawablesWithIntrinsicBounds(uploading, null, null, null);
                holder.more.setVisibility(View.GONE);
                holder.reupload.setVisibility(View.GONE);
                final VideoUploadTask mVideoUploadTask = VideoUploadTasks.getInstance().getVideoUploadTask(v.getUrl());
                // No running task exists for this video, so the row is dropped from the uploading
                // group and the screen is told the upload failed.
                if (mVideoUploadTask == null) {
                    datasource[DATASOURCE_TYPE_UPLOADING].remove(v);
                    notifyDataSetChanged();
                    if (callback != null)
                        callback.notifyUploadFailed();
                } else {
                    // Binds the task to the status view that is currently showing this video, so
                    // later progress writes reach the visible row.
                    mVideoUploadTask.setTag(holder.videoStatus);
                    ((TextView) mVideoUploadTask.getTag()).setText("上传中..."
                            + "(" + mVideoUploadTask.getLoadind() + "%)");
                    mVideoUploadTask.clearCallback(); // 清空原来的callback避免有多个回调
                    mVideoUploadTask.addCallback(new VideoUploadTask.Callback1() {
                        @Override
                        public void failure() {
                            // Moves the video from uploading to failed. The failed list is kept
                            // newest first: for times [50, 30, 10] and a video at 40, the scan
                            // stops at index 1, giving [50, 40, 30, 10]. The contains check
                            // prevents a second copy.
                            datasource[DATASOURCE_TYPE_UPLOADING].remove(v);
                            if (!datasource[DATASOURCE_TYPE_UPLOAD_FAILED].contains(v)) {
                                int i = 0;
                                while (i < datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() && datasource[DATASOURCE_TYPE_UPLOAD_FAILED].get(i).getCreateTime() >= v.getCreateTime()) { // 按时间排序
                                    i++;
                                }
                                datasource[DATASOURCE_TYPE_UPLOAD_FAILED].add(i, v);
                            }
                            notifyDataSetChanged();
                            if (callback != null)
                                callback.notifyUploadFailed();
                        }

                        @Override
                        public void onProcess(long currentSize, long totalSize) {
                            // Skips the update when the bound view now shows a different URL,
                            // because recycling retagged it at the start of getView.
                            if (!mVideoUploadTask.getVideoModel().getUrl().equals(((TextView) mVideoUploadTask.getTag()).getTag())) {
                                return;
                            }
                            ((TextView) mVideoUploadTask.getTag()).setText("上传中..."
                                    + "(" + currentSize * 100 / totalSize + "%)");
                            if (callback != null && datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() == 0)
                                callback.notifyUploadFailedNone();
                        }

                        @Override
                        public void sucess() {
                            // A finished upload simply leaves the list. The empty notification
                            // fires once no video remains in any group.
                            datasource[DATASOURCE_TYPE_UPLOADING].remove(v);
                            notifyDataSetChanged();
                            if (getCount() == 0 && callback != null) {
                                callback.notifyEmptyDatasource();
                            }
                        }
                    });
                }
                break;
            case DATASOURCE_TYPE_UPLOAD_FAILED:
                Drawable uploadFailedImg = convertView.getResources().getDrawable(R.drawable.video_upload_failed);
                holder.videoStatus.setCompoundDrawablesWithIntrinsicBounds(uploadFailedImg, null, null, null);
                holder.videoStatus.setText("上传失败");
                holder.more.setVisibility(View.VISIBLE);
                holder.reupload.setVisibility(View.VISIBLE);
                // Listeners are set on every bind so a recycled row acts on its current video, not
                // the one it showed before.
                holder.reupload.setOnClickListener(view -> {
                    uploadVideo(DATASOURCE_TYPE_UPLOAD_FAILED, v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                holder.more.setOnClickListener(view -> {
                    List<String> item = new ArrayList<String>();
                    item.add("删除");
                    // The single menu item leads to the delete confirmation for this failed video.
                    new BottomDialog(context).setClick(new BottomDialog.ItemClick() {
                        @Override
                        public void onclick(int position) {
                            deleteVideo(DATASOURCE_TYPE_UPLOAD_FAILED, v);
                        }
                    }).setDataSource(item).IsaddCancelItem(true).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                break;
            case DATASOURCE_TYPE_DRAFT:
                Drawable draft = convertView.getResources().getDrawable(R.drawable.video_draft);
                holder.videoStatus.setCompoundDrawablesWithIntrinsicBounds(draft, null, null, null);
                holder.videoStatus.setText("草稿");
                holder.more.setVisibility(View.VISIBLE);
                holder.reupload.setVisibility(View.GONE);
                holder.more.setOnClickListener(view -> {
                    List<String> item = new ArrayList<String>();
                    item.add("提交");
                    item.add("删除");
                    new BottomDialog(context).setClick(new BottomDialog.ItemClick() {
                        @Override
                        public void onclick(int position) {
                            // Menu position 0 starts an upload of the draft and position 1 asks to
                            // delete it, matching the order the items were added.
                            if (position == 0) {
                                uploadVideo(DATASOURCE_TYPE_DRAFT, v);
                            } else if (position == 1) {
                                deleteVideo(DATASOURCE_TYPE_DRAFT, v);
                            }
                        }
                    }).setDataSource(item).IsaddCancelItem(true).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                break;
        }
        return convertView;
    }

    /**
     * Subtracts the sizes of the groups in front of the position's group to get the index inside
     * that group. With 2 drafts and 3 failed uploads, position 4 becomes index 2 of the failed
     * list. A position at or past getCount yields null.
     */
    public VideoModel getVideomodel(int position) {
        VideoModel v = null;
        int type = getType(position);
        if (position < getCount()) {
            if (type == DATASOURCE_TYPE_DRAFT) {
                v = datasource[type].get(position);
            } else if (DATASOURCE_TYPE_UPLOAD_FAILED == type) {
                v = datasource[type].get(position - datasource[DATASOURCE_TYPE_DRAFT].size());
            } else if (DATASOURCE_TYPE_UPLOADING == type) {
                v = datasource[type].get(position - datasource[DATASOURCE_TYPE_DRAFT].size() - datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size());
            }
        }
        return v;
    }

    /**
     * Walks the groups in row order. With group sizes 2, 3 and 1, position 5 gives 5-2=3, which is
     * not below 3, then 5-2-3=0, which is below 1, so the row is an upload in progress. Position 6
     * falls through and returns -1.
     */
    public int getType(int position) {
        int type = -1;
        if (position >= 0 && position < datasource[DATASOURCE_TYPE_DRAFT].size()) {
            type = DATASOURCE_TYPE_DRAFT;
        } else if (position - datasource[DATASOURCE_TYPE_DRAFT].size() < datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size()) {
            type = DATASOURCE_TYPE_UPLOAD_FAILED;
        } else if (position - datasource[DATASOURCE_TYPE_DRAFT].size() - datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() < datasource[DATASOURCE_TYPE_UPLOADING].size()) {
            type = DATASOURCE_TYPE_UPLOADING;
        }
        return type;
    }

    /**
     * Nothing changes until the right-hand confirm button is pressed. The cancel button does
     * nothing.
     */
    public void deleteVideo(int type, final VideoModel v) {
        XAlert.create(context).setRightDeleteConfirmStyle("是否删除该视频", "", new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick(String... texts) {
                VideoRecorderTrack.clickDelete(v.getUrl(), v.getTitle());
                // The file is removed through VideoUploadUtils before the entry leaves its list.
                // The failed-none and empty notifications are checked after the removal, so they
                // see the new sizes.
                VideoUploadUtils.deleteVideo(context, v.getUrl());
                datasource[type].remove(v);
                if (callback != null && datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() == 0)
                    callback.notifyUploadFailedNone();
                if (getCount() <= 0 && callback != null) {
                    callback.notifyEmptyDatasource();
                }
                notifyDataSetChanged();
                toast("已删除");
            }
        }).setCancellable(true).show();
    }

    /**
     * The status is set to 3 on the model before the network check, so it changes whether or not
     * the upload can start.
     */
    public void uploadVideo(int type, VideoModel v) {
        v.setStatus(3);
        if (NetworkUtil.isNetworkOnline(context)) {
            int i = 0;
            // Starts the upload, then moves the video into the uploading list, kept oldest first.
            // A video with a time equal to existing entries goes after them.
            VideoUploadUtils.uploadVideo(context, new File(v.getUrl()), v, null);
            datasource[type].remove(v);
            while (i < datasource[DATASOURCE_TYPE_UPLOADING].size() && datasource[DATASOURCE_TYPE_UPLOADING].get(i).getCreateTime() <= v.getCreateTime()) { // 按时间排序
                i++;
            }
            datasource[DATASOURCE_TYPE_UPLOADING].add(i, v);
            notifyDataSetChanged();
        } else {
            // Records the failed attempt with the file size in kilobytes: 2048 bytes is reported
            // as 2.
            VideoRecorderTrack.upload_video(v.getUrl(), v.getTitle(), "failure", "网络无连接", v.getFileSize() / 1024L);
            // Only a draft is moved when offline. A video already in the failed group stays where
            // it is, and only the tracking event is sent.
            if (type == DATASOURCE_TYPE_DRAFT) {
                int i = 0;
                datasource[type].remove(v);
                while (i < datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() && datasource[DATASOURCE_TYPE_UPLOAD_FAILED].get(i).getCreateTime() >= v.getCreateTime()) { // 按时间排序
                    i++;
                }
                datasource[DATASOURCE_TYPE_UPLOAD_FAILED].add(i, v);
                notifyDataSetChanged();
                if (callback != null)
                    callback.notifyUploadFailed();
                // Saves the status to storage on a new thread, so the database write stays off the
                // UI thread.
                new Thread(() -> new RecordVideoDao(context).updateStatus(v.getUrl(), 3)).start();
            }
        }
    }

    /**
     * Caches the child views of one row so they are looked up only once per inflated view.
     */
    class ViewHolder {
        ImageView videoImg;
        ImageView more;
        TextView videoTitle;
        Button reupload;
        TextView createTime;
        TextView videoStatus;
    }

    /**
     * Implemented by the owning screen to switch between its empty, failed and no-failures states.
     */
    public interface Callback {
        void notifyEmptyDatasource();

        void notifyUploadFailed();

        void notifyUploadFailedNone();
    }

    /**
     * Formats the message only when arguments are passed, so a message containing % with no
     * arguments is shown as it is.
     */
    private void toast(String msg, Object... args) {
        XToast.makeText(context, args.length == 0 ? msg : String.format(Locale.US, msg, args), Toast.LENGTH_SHORT).show();
    }
}
