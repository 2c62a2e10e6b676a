/*
 * Records short videos, up to 20 seconds each, with the back camera, and hands the recorded clips
 * back to the caller. onCreate builds the views and click handlers and then asks for camera
 * permission. When it is granted, the camera is opened and configured, and the preview starts on
 * the SurfaceView once its surface exists. Tapping record asks for microphone permission, then
 * prepares a MediaRecorder on the unlocked camera that writes to a timestamped mp4 file, and
 * starts it together with a countdown. Stopping releases the recorder, relocks the camera and
 * reads the clip through the shared MediaPlayer. Confirm returns the clip list and cancel deletes
 * its files. The camera, recorder and recording flag are shared state, and onPause tears down both
 * devices.
 */
package com.drarorel.dossier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.XSLVideo;
import com.drarorel.dossier.util.BackgroundUtil;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRecordActivity extends BaseActivity {

    private static final String TAG = "VideoRecordActivity";

    /**
     * True from a successful recorder.start() until setStopState(); it picks the record button's
     * drawable and tells onPause to discard a half-written file.
     */
    private boolean recording;

    /**
     * Bits per second written into profile.videoBitRate; 1048576 is 1024 × 1024.
     */
    public static final int VIDEO_BIT_RATE             = 1048576;
    /**
     * Milliseconds, used both as the recorder's max duration and as the countdown length, so 20000
     * gives 20 seconds per clip.
     */
    public static final int MAX_DURATION_REACHED       = 20000;

    /**
     * Non-null only between prepareRecorder and releaseRecorder; needPrepare uses null to decide
     * whether a new recorder must be built.
     */
    private MediaRecorder recorder;
    private SurfaceHolder surfaceHolder;
    private SurfaceView   cameraPreview;

    /**
     * Non-null from a successful initCamera until releaseCamera; tryInitCamera and
     * startRecordIfPossible use null to decide whether to open it again.
     */
    private Camera        camera;

    private TextView      record_Button;
    private TextView      cancel_Button;
    private TextView      positive_Button;

    //to display in the title
    private TextView      title_camera;
    /**
     * Created in setOnClickListener and started only after recording has actually begun.
     */
    private CountDownTimer timer;

    /**
     * Frame size chosen in setVideoSizes and copied into the CamcorderProfile by prepareRecorder.
     */
    private VideoSizes videoSizes;
    /**
     * Result of the last prepareRecorder call; it is refreshed only when needPrepare finds no
     * recorder.
     */
    private boolean    isPrepareSuccess;

    /**
     * One player reused for every clip: it is reset after each read and released in onDestroy.
     */
    private final MediaPlayer player = new MediaPlayer();

    /**
     * Counts successful stops and is shown on the confirm button, e.g. a second clip gives "(2)".
     */
    private int videoCount;
    /**
     * Output file of the current or most recent recording, set by prepareRecorder.
     */
    private String videoPath;
    /**
     * Clips returned on confirm, or whose files are deleted on cancel.
     */
    private ArrayList<XSLVideo> XSLVideoList = new ArrayList<>();

    /**
     * Joined with KEY_VIDEO_SIZE to form the parameter key "video-size-values", whose value
     * getVideoSizes searches for "640x480".
     */
    public static final String SUPPORTED_VALUES_SUFFIX = "-values";
    public static final String KEY_VIDEO_SIZE          = "video-size";

    /**
     * Build.MODEL value for which isContinuousFocus returns false, so focus is requested by
     * autoFocus calls instead.
     */
    public static final String NOT_FOCUS_CONTINUOUS_MODEL = "SCH-I959";
    /**
     * Width and height in pixels for the recorder profile.
     */
    private static class VideoSizes
    {
        public int width;
        public int height;
    }

    /**
     * Posted with a delay by the record button to end the current recording.
     */
    Runnable runnable = () -> stopRecording();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setOnClickListener();

        // The permission result arrives through a callback; onResume may also open the camera, and
        // cameraPermissionGranted gates that path.
        ensureCameraPermissionThenInit();
    }

    /**
     * Set only in onGranted; until then onResume leaves the camera alone.
     */
    private boolean cameraPermissionGranted = false;

    private void ensureCameraPermissionThenInit() {
        PermissionUtils.checkCameraPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                cameraPermissionGranted = true;
                tryInitCamera();
            }

            @Override
            public void onDenied() {
                ToastWrapper.showText(R.string.xsl_permission_camera_denied);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Returns early when the camera is already open, so the grant callback and onResume cannot
     * open it twice; if opening fails, the activity finishes as canceled.
     */
    private void tryInitCamera() {
        if (camera != null) return; // already opened
        if (!initCamera()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!cameraPermissionGranted) return; // 未获得相机权限时不操作相机
        tryInitCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder goes first because it holds the unlocked camera. If a clip was in progress,
        // its partial file is deleted and the UI is reset, so a resumed activity starts idle.
        releaseRecorder();
        if (recording)
        {
            timer.cancel();
            deleteVideoFile(videoPath);
            setStopState();
        }
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    private void initView() {
        // requestWindowFeature must run before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.video_record_activity);

        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
        record_Button = (TextView) findViewById(R.id.camera_img);
        cancel_Button = (TextView) findViewById(R.id.cancel_parent);
        positive_Button = (TextView) findViewById(R.id.positive);
        title_camera = (TextView) findViewById(R.id.title_camera);
    }

    /**
     * Opens and configures the camera, then starts the preview. If openBackFacingCamera finds no
     * back camera it returns null, and getParameters then throws a NullPointerException that is
     * caught here, so the method returns false.
     */
    private boolean initCamera()
    {
        try
        {
            camera = openBackFacingCamera();
            Camera.Parameters parameters = camera.getParameters();

            setVideoSizes(parameters);
            setFocusMode(parameters);

            // Rotates the preview by 90 degrees; prepareRecorder gives the recorder the matching
            // orientation hint.
            camera.setDisplayOrientation(90);

            applyRecordingHint(parameters);

            // Edits to the parameters object take effect only when they are written back here.
            camera.setParameters(parameters);

            initCameraPreview();

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.e(TAG, "Could not initialize the Camera");
            e.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "Could not initialize the Camera");
            e.printStackTrace();
            return false;
        }
    }

    private void applyRecordingHint(Camera.Parameters parameters)
    {
        // setRecordingHint exists only from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            parameters.setRecordingHint(true);
        }
    }

    /**
     * Keeps the narrower of CameraUtil's pick and the current preview size. For example, a current
     * 1920x1080 and a pick of 1280x720 set the preview to 1280x720; a pick as wide or wider keeps
     * 1920x1080.
     */
    private void setVideoSizes(Camera.Parameters parameters)
    {
        Camera.Size previewSize = CameraUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes());

        if (previewSize.width < parameters.getPreviewSize().width)
        {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        else {
            previewSize = parameters.getPreviewSize();
        }

        // The video frame follows the final preview size unless getVideoSizes finds 640x480
        // supported.
        videoSizes = getVideoSizes(previewSize);
    }

    private void initCameraPreview()
    {
        surfaceHolder = cameraPreview.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        cameraPreview.setFocusable(true);
        // Push buffers were required for camera previews before API 11; later versions ignore this
        // setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                LogUtil.w(TAG, "int surfaceCreated");
                startPreview(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2,
                                       int i3) {
                LogUtil.w(TAG, "int surfaceChanged");
                // Without a surface there is nothing to restart the preview on.
                if (surfaceHolder.getSurface() == null)
                {
                    return;
                }

                try
                {
                    // The preview must be stopped before it is rebound to the changed surface; an
                    // exception here, for example when no preview is running, is only logged.
                    camera.stopPreview();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                startPreview(surfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                LogUtil.w(TAG, "in surfaceDestroyed");
                // The camera is released with the surface; tryInitCamera reopens it on the next
                // resume.
                releaseCamera();
            }
        });

        // A callback added after the surface already exists gets no surfaceCreated, for example
        // when the camera is reopened on resume, so the preview is started directly.
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            startPreview(surfaceHolder);
        }
    }

    /**
     * The display must be set before startPreview; failures are only printed, leaving no preview.
     */
    private void startPreview(SurfaceHolder surfaceHolder) {
        try
        {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

            // Models without continuous focus get a single autofocus pass at preview start.
            if(!isContinuousFocus())
            {
                camera.autoFocus(mAutoFocusCallback);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {

        record_Button.setOnClickListener(v -> {
            // A tap while recording stops the countdown and posts stopRecording 1000 ms later, so
            // the recorder keeps running for about one more second.
            if (recording) {
                timer.cancel();
                Handler handler = new Handler();
                handler.postDelayed(runnable, 1000);
            } else {
                // Ensure mic permission before starting recording
                PermissionUtils.checkRecordAudioPermission(VideoRecordActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startRecordIfPossible();
                    }

                    @Override
                    public void onDenied() {
                        ToastWrapper.showText(R.string.xsl_permission_record_audio_denied);
                    }
                });
            }
            // Reports the click to the analytics helper on every branch.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        cancel_Button.setOnClickListener(v -> {
            // Deletes the file of every clip recorded in this session before returning canceled.
            deleteVideo(XSLVideoList);
            setResult(RESULT_CANCELED);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        positive_Button.setOnClickListener(v -> {
            // Confirm does nothing until at least one clip is in the list; results go under the
            // "videoList" extra.
            if (XSLVideoList.size() != 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("videoList", XSLVideoList);
                setResult(RESULT_OK, intent);
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        cameraPreview.setOnClickListener(v -> {
            if(!isContinuousFocus())
            {
                camera.autoFocus(mAutoFocusCallback);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Ticks every 1000 ms over the 20000 ms limit and shows the remaining seconds in red in
        // the title.
        timer = new CountDownTimer(MAX_DURATION_REACHED, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 14999 ms remaining becomes 14 seconds before TimeUtil formats it.
                String time = TimeUtil.sec2Time((int) (millisUntilFinished / 1000));
                title_camera.setTextColor(Color.RED);
                title_camera.setText(time);
            }

            @Override
            public void onFinish() {
                // Only shows a toast; the recorder's own max duration triggers the stop through
                // the info listener.
                ToastWrapper.showText(R.string.video_record_alert_20s);
            }
        };

    }

    /**
     * Stops the recorder, relocks the camera, counts the clip and reads it back through the
     * player. Listeners call it both after a tap and when the recorder reports max duration.
     */
    private void stopRecording() {

        try
        {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; that
            // path still releases the recorder, relocks the camera and resets the UI, but does not
            // count a clip.
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            LogUtil.e(TAG, "Could not stopRecording:handle cleanup here");
            releaseRecorder();
            if (camera != null)
            {
                camera.lock();
            }
            setStopState();
            return;
        }

        releaseRecorder();

        // Takes the camera back from the recorder, undoing camera.unlock in prepareRecorder.
        camera.lock();

        // The count goes up before the duration is read, so it includes clips whose player step
        // later fails.
        videoCount++;
        positive_Button.setText(getResources().getText(R.string.video_record_positive) + "(" + videoCount + ")");

        if (isNotNull(videoPath))
        {
            try
            {
                // prepare() runs synchronously; on failure the player is reset so it can take the
                // next clip's path.
                player.setDataSource(videoPath);
                player.prepare();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                player.reset();
                setStopState();
                return;
            }
            // When the player reports prepared, the clip is stored with its duration in whole
            // seconds (e.g. 19850 ms gives 19), and the player is reset so it can accept another
            // data source.
            player.setOnPreparedListener(mp -> {
                XSLVideo XSLVideo = new XSLVideo();
                int duration = player.getDuration() / 1000;
                player.reset();
                XSLVideo.setVideoPath(videoPath);
                XSLVideo.setRecordTime(duration);
                XSLVideoList.add(XSLVideo);

                setStopState();
            });
        }
    }

    /**
     * recording is cleared first because getDrawable reads it to choose the normal icon.
     */
    private void setStopState()
    {
        recording = false;
        BackgroundUtil.setTextViewBackground(record_Button, getDrawable());
        title_camera.setText(R.string.video_recorded);
        title_camera.setTextColor(getResources().getColor(R.color.white));
        positive_Button.setVisibility(View.VISIBLE);
        cancel_Button.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the prepared recorder. On failure it releases the recorder and relocks the camera
     * while recording stays false, so startRecordIfPossible does not start the timer.
     */
    private void beginRecording() {

        try
        {
            recorder.start();
        }
        catch (RuntimeException e)
        {
            LogUtil.e(TAG, "Could not startRecording:handle stopRecording here");
            e.printStackTrace();
            releaseRecorder();
            camera.lock();
            return;
        }

        // Set before getDrawable so the pressed icon is chosen.
        recording = true;
        BackgroundUtil.setTextViewBackground(record_Button, getDrawable());
        // Confirm and cancel are hidden while recording and shown again by setStopState.
        positive_Button.setVisibility(View.GONE);
        cancel_Button.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds and prepares a recorder on the unlocked camera, writing to a new timestamped file. It
     * returns false if storage is missing or any step throws.
     */
    private boolean prepareRecorder() {

        if (SDCardNotFound()) {
            return false;
        }

        videoPath = getVideoPath();
        LogUtil.w(TAG, "videoPath:" + videoPath);

        try
        {
            recorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can use it; stopRecording or the
            // failure paths lock it again.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // In milliseconds; reaching it fires MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which
            // calls stopRecording.
            recorder.setMaxDuration(MAX_DURATION_REACHED);

            setMediaRecorderListener();

            // QUALITY_HIGH serves only as a base whose format, codec, frame size and bit rate are
            // then overridden.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;

            profile.videoFrameWidth = videoSizes.width;
            profile.videoFrameHeight = videoSizes.height;
            profile.videoBitRate = VIDEO_BIT_RATE;

            LogUtil.w("CamcorderProfile", "profile.videoFrameHeight = " + profile.videoFrameHeight );
            LogUtil.w("CamcorderProfile", "profile.videoFrameWidth = " + profile.videoFrameWidth );
            LogUtil.w("CamcorderProfile", "profile.videoBitRate = " + profile.videoBitRate );

            // The sources must be set before setProfile, and prepare must be the last call.
            recorder.setProfile(profile);
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.setOrientationHint(90);
            recorder.prepare();

            return true;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            releaseRecorder();
            releaseCamera();
            return false;
        }
    }

    /**
     * Opens the first back-facing camera. Returning when a later back-facing one is seen yields
     * that same first camera; the result is null if none exists. Example: cameras 0 back, 1 front,
     * 2 back opens 0 and returns it at i = 2.
     */
    private Camera openBackFacingCamera()
    {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera cam = null;

        for (int i = 0; i < cameraCount; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                if (cam != null)
                {
                    return cam;
                }
                cam = Camera.open(i);
            }
        }
        return cam;
    }

    private void setMediaRecorderListener()
    {
        // Only the max-duration event acts; the other events are just logged.
        recorder.setOnInfoListener((mr, what, extra) -> {
            switch (what)
            {
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra is :" + extra);
                    stopRecording();
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra is :" + extra);
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_UNKNOWN extra is :" + extra);
                    break;
            }
        });

        // Recorder errors are only logged; the recording state is not changed here.
        recorder.setOnErrorListener((mp, what, extra) -> {
            LogUtil.e(TAG, " onError extra is :" + extra);
        });

    }

    /**
     * Runs only on continuous-focus models. It prefers continuous video focus, then auto, and
     * otherwise keeps the camera's default mode.
     */
    private void setFocusMode(Camera.Parameters parameters) {

        if (isContinuousFocus()) {

            List<String> focusModes = parameters.getSupportedFocusModes();

            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                LogUtil.w(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                LogUtil.w(TAG, "FOCUS_MODE_AUTO");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * Safe to call repeatedly because the null check makes later calls no-ops; nulling the field
     * makes needPrepare build a fresh recorder next time.
     */
    private void releaseRecorder()
    {
        if (recorder == null)
        {
            return;
        }

        recorder.reset();
        recorder.release();
        recorder = null;
    }

    /**
     * Exceptions from reconnect or release are only printed, and the field is cleared either way
     * so later opens start fresh.
     */
    private void releaseCamera()
    {
        if (camera == null)
        {
            return;
        }

        try
        {
            camera.reconnect();
            camera.release();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        camera = null;
    }

    private boolean SDCardNotFound()
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            ToastWrapper.showText(R.string.sd_notfound);
            return true;
        }
        return false;
    }

    /**
     * Reads the supported sizes from camera.getParameters(), the camera's current settings, not
     * the edited copy passed to setVideoSizes.
     */
    private VideoSizes getVideoSizes(Camera.Size previewSize) {

        if (isDeviceSupportsChangeVideoSize())
        {
            // The key is "video-size-values", and a plain substring match on its value decides
            // whether 640x480 is usable.
            String strValues = camera.getParameters().get(KEY_VIDEO_SIZE + SUPPORTED_VALUES_SUFFIX);

            if (strValues != null && -1 != strValues.indexOf("640x480"))
            {
                VideoSizes videoSizes = new VideoSizes();
                videoSizes.height = 480;
                videoSizes.width = 640;

                return videoSizes;
            }
        }

        //return default video sizes
        VideoSizes videoSizes = new VideoSizes();

        videoSizes.height = previewSize.height;
        videoSizes.width = previewSize.width;

        return videoSizes;
    }

    /**
     * False only for the single model string compared here.
     */
    private boolean isDeviceSupportsChangeVideoSize() {
        String deviceMode = Build.MODEL;
        return !deviceMode.equals("SM-N9006");
    }

    /**
     * The file name is the current epoch milliseconds plus ".mp4" in the record directory, so
     * clips started in different milliseconds get distinct names.
     */
    private String getVideoPath() {
        return IOUtils.getExternalDirForRecord().toString() + "/" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Cancels the auto focus once it has succeeded.
     */
    public final class MyAutoFocusCallback implements Camera.AutoFocusCallback {
        /**
         * Stops the focus pass once it succeeds; failed passes are left as they are.
         */
        @Override
        public void onAutoFocus(boolean success, Camera _camera) {
            if (success)
            {
                _camera.cancelAutoFocus();
            }
        }
    }

    private MyAutoFocusCallback mAutoFocusCallback = new MyAutoFocusCallback();

    /**
     * Treats both null and "" as no path.
     */
    private boolean isNotNull(String path)
    {
        return path != null && !path.equals("");
    }

    private boolean needPrepare()
    {
        return recorder == null;
    }

    /**
     * Runs after microphone permission is granted and reopens the camera if onPause or
     * surfaceDestroyed released it.
     */
    final void startRecordIfPossible() {

        if (camera == null)
        {
            if (!initCamera())
            {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        // A recorder left over from an earlier prepare is reused; otherwise isPrepareSuccess takes
        // the new result.
        if (needPrepare())
        {
            isPrepareSuccess = prepareRecorder();
        }

        if (isPrepareSuccess)
        {
            beginRecording();
            // beginRecording may fail without throwing, so the flag is checked before starting the
            // countdown.
            if (recording)
            {
                timer.start();
            }
        }
    }

    /**
     * Ignores null or empty paths and missing files; the result of delete() is not checked.
     */
    private void deleteVideoFile(String videoPath)
    {
        if (isNotNull(videoPath))
        {
            File videoFile = new File(videoPath);
            if (videoFile.exists())
            {
                videoFile.delete();
            }
        }
    }

    private void deleteVideo(ArrayList<XSLVideo> videos)
    {
        for (XSLVideo xvideo : videos)
        {
            deleteVideoFile(xvideo.getVideoPath());
        }
    }

    /**
     * Every model except NOT_FOCUS_CONTINUOUS_MODEL counts as continuous-focus capable.
     */
    private boolean isContinuousFocus() {
        return !Build.MODEL.equals(NOT_FOCUS_CONTINUOUS_MODEL);
    }

    /**
     * Chooses the record button icon from the current recording flag, so callers set the flag
     * first.
     */
    private Drawable getDrawable()
    {
        if (recording) {
            return getResources().getDrawable(R.drawable.cam_video_pressed);
        } else {
            return getResources().getDrawable(R.drawable.cam_video_normal);
        }
    }
}
