/*
 * ListView adapter that shows each VideoModel in a list together with its upload state. Each row
 * shows a title cut to 20 characters and a frame read from the video file. If VideoUploadTasks
 * reports the url as uploading, the row gets an uploading label; otherwise it gets a failed label
 * and a retry button. Pressing the button starts VideoUploadUtils.uploadVideo, refreshes the list
 * and reports the click and the upload result to the owner's Callback1. Each report carries the
 * row position and its status TextView.
 */
package io.pelvano.gopro.VideoUpload;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.pelvano.gopro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private List<VideoModel> datasource;

    private Callback1 callback1;

    public VideoAdapter(List<VideoModel> list, Callback1 callback1) {
        // A null list becomes an empty one; otherwise the caller's list is kept by reference, so
        // changes to it appear after notifyDataSetChanged.
        datasource = list==null?new ArrayList<>(): list;
        this.callback1 = callback1;
    }

    @Override
    public int getCount() {
        return datasource.size();
    }

    @Override
    public Object getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are position plus one, so they follow the row position, not the video.
        return position+1;
    }

    /**
     * Reassigned on every getView call, so it holds only the holder of the row currently being
     * bound.
     */
    ViewHolder holder=null;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final VideoModel model = datasource.get(position);
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_layout,null);
            holder.videoImg = convertView.findViewById(R.id.video_img);
            holder.videoTitle = convertView.findViewById(R.id.video_title);
            holder.reupload = convertView.findViewById(R.id.reupload);
            holder.videoStatus = convertView.findViewById(R.id.video_status);
            // The status TextView is stored as the button's tag, so the click listener can reach
            // this row's status view from v.
            holder.reupload.setTag(holder.videoStatus);
            holder.reupload.setTag(holder.videoStatus);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Titles over 20 characters are cut: a 25-character title shows its first 20 characters
        // followed by "...".
        holder.videoTitle.setText(model.getTitle().length()<=20?model.getTitle():model.getTitle().substring(0,20)+"...");
        try{
            // A frame is decoded from the file each time the row is bound. The retriever is
            // released in finally even when decoding throws, and on an exception the ImageView
            // keeps whatever bitmap it already had.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try{
                mmr.setDataSource(datasource.get(position).getUrl());
                Bitmap bitmap = mmr.getFrameAtTime();
                holder.videoImg.setImageBitmap(bitmap);
            }finally {
                mmr.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any row not reported as uploading is shown as failed with the retry button visible.
        if(VideoUploadTasks.getInstance()!=null && VideoUploadTasks.isVideoUploading(model.getUrl()) ){
            holder.videoStatus.setText("上传中");
            holder.reupload.setVisibility(View.GONE);
        }else{
            holder.videoStatus.setText("上传失败");
            holder.reupload.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so it captures this row's model and
            // position.
            holder.reupload.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {

                    final TextView status = (TextView) v.getTag();
                    File video = new File(model.getUrl());
                    // The row's model goes with the upload (its title is listed, its ppt is bound).
                    // The callbacks report the row position and its status view.
                    VideoUploadUtils.uploadVideo(parent.getContext(), video, model, new VideoUploadTask.Callback1() {
                        @Override
                        public void failure() {
                            callback1.uploadFailed1(position,status);
                        }

                        @Override
                        public void sucess() {
                            callback1.uploadSccess1(position,status);
                        }

                        @Override
                        public void onProcess(long process, long total) {

                        }

                    });
                    // Refreshing right after starting the upload rebinds the row. If
                    // VideoUploadTasks now reports it as uploading, it shows the uploading label
                    // with the button hidden.
                    VideoAdapter.this.notifyDataSetChanged();
                    callback1.reuploadClick1(position,status);
                    // Reports the click to SensorsDataAutoTrackHelper for automatic click
                    // tracking.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
            );
        }
        return convertView;
    }

    /**
     * Hooks the owner supplies. position is the row index when the button was pressed, and status
     * is the status view bound to that row at that time.
     */
    public interface Callback1{
        void reuploadClick1(int position,TextView status);
        void uploadSccess1(int position,TextView status);
        void uploadFailed1(int position,TextView status);
    }


    /**
     * Holds a row's child views so that findViewById runs only when a row view is first inflated.
     */
    class ViewHolder{

        ImageView videoImg;

        TextView videoTitle;

        TextView videoStatus;

        Button reupload;


    }

}
