package io.pelvano.gopro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleren.base.utils.UserCenterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.videoUtil.VideoComposeTask;
import io.pelvano.gopro.view.CameraView;
import io.pelvano.gopro.view.VideoLibraryActivity;

/**
 * Records a course: the screen (the slides) with the lecturer's front-camera picture over it and
 * the microphone, in segments (record / pause), marking the second at which each page turns. On
 * finish the segments are joined into <external storage>/welveza/<user>/ScreenRecord/<pptUid>/
 * <title>.mp4 and the video joins the local upload queue (committed, or kept as a draft).
 * Segments are named after the ppt id, so the library's scan clears any that are left over.
 */
public class CourseActivity extends AppCompatActivity {

    private static final String PARAM = "param";
    private static final int REQUEST_SCREEN_CAPTURE = 1;
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private String pptUid;
    private String title;
    private File dir;
    private CameraView cameraView;
    private TextView pageView;
    private Button recordButton;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private File segment;
    private long segmentStart;
    private long recordedMillis;
    private int page = 1;
    private final List<String> segments = new ArrayList<>();
    private final JsonArray pageRecordTime = new JsonArray();

    /** param: JSON {pptUid, title} of the course from the course page. */
    public static void start(Activity activity, String param) {
        Intent intent = new Intent(activity, CourseActivity.class);
        intent.putExtra(PARAM, param);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        JsonObject param = new JsonParser().parse(getIntent().getStringExtra(PARAM)).getAsJsonObject();
        pptUid = param.get("pptUid").getAsString();
        title = param.has("title") ? param.get("title").getAsString() : pptUid;
        dir = new File(Environment.getExternalStorageDirectory() + "/welveza/" + UserCenterUtil.getUserId(this) + "/ScreenRecord/" + pptUid);
        ((TextView) findViewById(R.id.course_title)).setText(title);
        cameraView = findViewById(R.id.course_camera);
        pageView = findViewById(R.id.course_page);
        recordButton = findViewById(R.id.course_record);
        recordButton.setOnClickListener(v -> toggleRecording());
        findViewById(R.id.course_next_page).setOnClickListener(v -> nextPage());
        findViewById(R.id.course_finish).setOnClickListener(v -> askFinish());
        showPage();
        if (CourseRecordSharedPreference.isShowGuide(this)) {
            new GuideViewUtil(this, () -> CourseRecordSharedPreference.setIsShowGuide(this, false),
                    getResources().getDisplayMetrics().widthPixels).showGuide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        cameraView.onResume(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onPause() {
        stopSegment();
        cameraView.onPause();
        super.onPause();
    }

    private void toggleRecording() {
        if (recorder != null) {
            stopSegment();
            return;
        }
        VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_RECORD);
        dir.mkdirs();
        if (dir.getUsableSpace() < MIN_FREE_BYTES) {
            VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_STORGE);
            Toast.makeText(this, R.string.course_no_storage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (projection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        } else {
            startSegment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            startSegment();
        }
    }

    private void startSegment() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        segment = new File(dir, pptUid + "_" + segments.size() + ".mp4");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            recorder.setVideoFrameRate(15);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            recorder.setOutputFile(segment.getAbsolutePath());
            recorder.prepare();
            display = projection.createVirtualDisplay("course", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            segmentStart = SystemClock.elapsedRealtime();
            recordButton.setText(R.string.course_pause);
        } catch (Exception e) {
            VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_ABNORMAL);
            releaseRecorder();
            Toast.makeText(this, R.string.course_record_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopSegment() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            segments.add(segment.getAbsolutePath());
            recordedMillis += SystemClock.elapsedRealtime() - segmentStart;
        } catch (RuntimeException e) {
            segment.delete();
        }
        releaseRecorder();
        recordButton.setText(R.string.course_record);
    }

    private void releaseRecorder() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private int recordedSeconds() {
        long running = recorder == null ? 0 : SystemClock.elapsedRealtime() - segmentStart;
        return (int) ((recordedMillis + running) / 1000);
    }

    private void nextPage() {
        pageRecordTime.add(recordedSeconds());
        page++;
        showPage();
    }

    private void showPage() {
        pageView.setText(getString(R.string.course_page, page));
    }

    private void askFinish() {
        stopSegment();
        if (segments.isEmpty()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.course_finish_message)
                .setPositiveButton(R.string.course_commit, (d, w) -> {
                    VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_COMMIT);
                    save(VideoModel.VIDEO_STATUS_COMMITED);
                })
                .setNegativeButton(R.string.course_save_draft, (d, w) -> {
                    VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_SAVE_DRAFT);
                    save(VideoModel.VIDEO_STATUS_DRAFT);
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        stopSegment();
        if (segments.isEmpty()) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.course_give_up_message)
                .setPositiveButton(R.string.course_give_up, (d, w) -> {
                    VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_VIDEO_CANCEL);
                    deleteSegments();
                    finish();
                })
                .setNegativeButton(R.string.course_go_on, (d, w) ->
                        VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_VIDEO_NOCANCEL))
                .show();
    }

    /** Joins the segments into the course video and puts it in the upload queue. */
    private void save(int status) {
        File video = new File(dir, title + ".mp4");
        int seconds = recordedSeconds();
        JsonArray marks = new JsonArray();
        marks.addAll(pageRecordTime);
        marks.add(seconds);
        new VideoComposeTask(new ArrayList<>(segments), video.getAbsolutePath(), new VideoComposeTask.Callback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void sucess() {
                deleteSegments();
                new RecordVideoDao(CourseActivity.this).insert(new VideoModel().setUrl(video.getAbsolutePath())
                        .setPptId(pptUid).setTitle(title).setUserId(UserCenterUtil.getUserId(CourseActivity.this))
                        .setStatus(status).setCreateTime(System.currentTimeMillis()).setVideoTime((long) seconds)
                        .setFileSize(video.length()).setPageRecordTime(marks.toString()));
                VideoLibraryActivity.goWaitList(CourseActivity.this);
                finish();
            }

            @Override
            public void failure(String reason) {
                VideoRecorderTrack.click(pptUid, title, VideoRecorderTrack.ACTION_CLICK_ABNORMAL);
                Toast.makeText(CourseActivity.this, R.string.course_record_failed, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    private void deleteSegments() {
        for (String path : segments) {
            new File(path).delete();
        }
        segments.clear();
    }

    @Override
    protected void onDestroy() {
        if (projection != null) {
            projection.stop();
        }
        super.onDestroy();
    }
}
