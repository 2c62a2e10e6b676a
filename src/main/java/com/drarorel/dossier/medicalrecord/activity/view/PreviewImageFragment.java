/*
 * Shows one medical-record attachment in a fragment: an image in a zoomable PhotoView, or a
 * "record" or "vedio" attachment with a play button and a duration label. The attachment comes
 * from setArguments or, failing that, from the arguments bundle in onCreate. When the fragment
 * becomes visible to the user, a delayed post on handler calls show(), which picks a branch by
 * file type. Missing record and vedio files are downloaded on a thread pool, and each view is
 * built on the UI thread once its download ends. Audio playback uses a player, a Timer and
 * musicHandler, which share the seconds and sumSeconds fields; close() stops all of them and runs
 * on every pause.
 */
package com.drarorel.dossier.medicalrecord.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.VideoPlayingActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.asynctask.ListRecorDTask;
import com.drarorel.dossier.audio.commonAudioPlayer;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.DownloadFileTask;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览图片或者语音的Fragment
 */
public class PreviewImageFragment extends Fragment {

    /**
     * Zoomable view for images and vedio previews. Each show branch installs its own view-tap
     * listener on it.
     */
    private PhotoView showImage;
    /**
     * Attachment being shown, read by every show path without a null check. show() catches any
     * Throwable, so a null here falls back to the placeholder.
     */
    private MedicalRecord_Affix medicalRecordAffix;
    /**
     * Play button overlay. It is made invisible for images, and for audio its background switches
     * between the play and stop drawables.
     */
    private ImageView imageView;
    private TextView timeLong;
    /**
     * Display options shared by all loads. disableDiskCache and enableDiskCache replace this
     * object rather than change it, so the disk-cache flag matches whether the source is local.
     */
    private XSLImageDisplayOptions imageLoaderOptions;

    private ProgressBar loadingProgress;
    private TextView loadingText;
    private commonAudioPlayer player;
    /**
     * Ticks once a second during audio playback. It is null whenever no playback is being timed.
     */
    private Timer timer;
    /**
     * Button whose background close() resets to the play drawable. play() sets it before a player
     * exists.
     */
    private ImageView playView;
    /**
     * Total duration in seconds, held as the attachment's timelength string. musicHandler parses
     * it on every tick.
     */
    private String sumSeconds;
    /**
     * Elapsed playback seconds. play() resets it to 0 and the timer thread increments it.
     */
    private int seconds = 1;

    /**
     * Stops any audio and its timer whenever the fragment leaves the foreground, so playback does
     * not go on behind another screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        close();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    /**
     * 接收传来的参数
     *
     * @param bundle
     *            MEDICAL_AFFIX：病历附件
     */
    @Override
    public void setArguments(Bundle bundle) {
        // The affix is read from the bundle passed here, and again in onCreate after recreation.
        // A null bundle throws, and a missing key leaves the affix null, which onResume tolerates
        // but show() does not.
        super.setArguments(bundle);
        medicalRecordAffix = (MedicalRecord_Affix) bundle.getSerializable("MEDICAL_AFFIX");
    }

    /**
     * Reads the affix from the arguments only if setArguments left the field empty. The display
     * options use one drawable as a placeholder while loading and another on failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (medicalRecordAffix == null && getArguments() != null) {
            medicalRecordAffix = (MedicalRecord_Affix) getArguments().getSerializable("MEDICAL_AFFIX");
        }

        imageLoaderOptions = new XSLImageDisplayOptions.Builder()
                .showPlaceHolderImage(R.drawable.placeholder_pic)
                .showImageOnFail(R.drawable.demoimg0).build();

    }

    /**
     * Inflates one layout for every file type and keeps references to its views. show() and its
     * helpers decide which of them are visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.lodingtype, null);
        showImage = (PhotoView) layout.findViewById(R.id.show_image);
        imageView = (ImageView) layout.findViewById(R.id.loding_image);
        loadingProgress = (ProgressBar) layout.findViewById(R.id.loadmore_progressbar);
        loadingText = (TextView) layout.findViewById(R.id.loding_txt);
        timeLong = (TextView) layout.findViewById(R.id.time_long);
        return layout;
    }

    /**
     * Only the loading text is adjusted here. Loading itself starts from setUserVisibleHint.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (medicalRecordAffix != null && "vedio".equals(medicalRecordAffix.getFiletype()))
            loadingText.setText(getString(R.string.video_loading_tip));
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, it receives one empty
     * message per timer tick. When seconds reaches the parsed total, it cancels the timer and
     * calls close(). Example: with sumSeconds "3", the ticks raise seconds to 1, 2 and 3, so
     * playback stops on the third tick, about three seconds after play().
     */
    final Handler musicHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The timer thread writes seconds and this handler reads it. The >= test still stops
            // playback if a tick goes past the total.
            if (PreviewImageFragment.this.seconds >= Integer.parseInt(sumSeconds)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    // close() stops the player and sets isplay back to true, so the next click
                    // starts a fresh play().
                    close();
                }
            }
            return false;
        }
    });

    /**
     * True when the next click on the button should start playback rather than stop it.
     */
    private boolean isplay = true;

    /**
     * Runs from setUserVisibleHint. It first stops any running audio, then dispatches on the file
     * type string: "image", "record" or "vedio". Any other type leaves the views as they were
     * inflated. For record and vedio it uses a local file if present; otherwise it downloads each
     * path from getFilesToDownload(true,false) before building the view.
     */
    private void show() {
        if (player != null) {
            this.close();
        }

        try {
            // The type strings are compared case-sensitively in independent if blocks. The first
            // test dereferences the type, so a null attachment or type ends in the catch block.
            if (medicalRecordAffix.getFiletype().equals("image")) {
                showImageView(showImage, imageView, loadingProgress, loadingText);
            }
            if (medicalRecordAffix.getFiletype().equals("record")) {
                // The record branch tests the stored path as given. The vedio branch first maps it
                // with getLocalFilePath.
                if (!FileUtils.fileExists(medicalRecordAffix.getFilepath())) {
                    List<String>  filesToDownload = medicalRecordAffix.getFilesToDownload(true,false);
                    for (String filePath : filesToDownload) {
                        // One task is submitted per file. Its callback runs on the pool thread, so
                        // the view work is posted to the UI thread. Success and failure both
                        // rebuild the record view, which checks again for the local file and falls
                        // back to the network or the placeholder.
                        XslExecutors.THREAD_POOL_EXECUTOR.submit(
                                new DownloadFileTask(medicalRecordAffix, filePath, new DownloadFileTask.DownloadCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        showView();
                                    }

                                    // Shared by both outcomes, so a failed download still leaves
                                    // the view populated.
                                    void showView() {
                                        getActivity().runOnUiThread(
                                                () -> showRecordView(imageView)
                                        );
                                    }

                                    @Override
                                    public void onFail() {
                                        showView();
                                    }
                                }));
                    }
                } else {
                    showRecordView(imageView);   // on the device: ready to play
                }
            }

            if (medicalRecordAffix.getFiletype().equals("vedio")) {
                if (!FileUtils.fileExists(FileUtils.getLocalFilePath(medicalRecordAffix.getFilepath()))) {
                    List<String>  filesToDownload = medicalRecordAffix.getFilesToDownload(true,false);
                    for (String filePath : filesToDownload) {
                        XslExecutors.THREAD_POOL_EXECUTOR.submit(
                                new DownloadFileTask(medicalRecordAffix, filePath, new DownloadFileTask.DownloadCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // The fragment may be detached by the time a download
                                        // finishes. getActivity() is then null and the result is
                                        // dropped.
                                        if(getActivity() == null){
                                            return;
                                        }
                                        // Of several downloaded paths, only the one equal to the
                                        // attachment's file path builds the view on success. Any
                                        // failure builds it at once.
                                        if (filePath.equals(medicalRecordAffix.getFilepath())) {
                                            getActivity().runOnUiThread(() -> {
                                                showVideoView(showImage, imageView, loadingProgress, loadingText, timeLong);
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        if(getActivity() == null){
                                            return;
                                        }
                                        getActivity().runOnUiThread(() -> {
                                            showVideoView(showImage, imageView, loadingProgress, loadingText, timeLong);
                                        });
                                    }
                                }));
                    }
                } else {
                    showVideoView(showImage, imageView, loadingProgress, loadingText, timeLong);
                }
            }
        } catch (Throwable e) {
            XSLImageLoader.getInstance().displayImage(showImage, "drawable://" + R.drawable.placeholder_pic,
                    imageLoaderOptions, null);
            imageView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }

    }

    /**
     * 显示图片并隐藏加载进度条
     */
    private void showImageHideProgressBar() {
        showImage.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * 关闭磁盘缓存
     */
    private void disableDiskCache() {
        // Rebuilds the options only when the flag differs. cloneFrom carries over the other
        // settings, so the placeholder and fail images are kept.
        if (imageLoaderOptions.isCacheInDisk()) {
            imageLoaderOptions = new XSLImageDisplayOptions.Builder().cloneFrom(imageLoaderOptions)
                    .cacheInDisk(false).build();
        }
    }

    /**
     * 打开磁盘缓存
     */
    private void enableDiskCache() {
        // Mirror of disableDiskCache, used for sources not found on the device.
        if (!imageLoaderOptions.isCacheInDisk()) {
            imageLoaderOptions = new XSLImageDisplayOptions.Builder().cloneFrom(imageLoaderOptions)
                    .cacheInDisk(true).build();
        }
    }

    /**
     * Can run before onCreateView, hence the 200 ms delay and the getView() check. Only a visible
     * page with a view calls show(), so a page created in the background starts no downloads or
     * playback until shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handler.postDelayed(() -> {
            if (PreviewImageFragment.this.getView() != null
                    && isVisibleToUser) {
                show();
            }
        }, 200);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Created on the constructing thread's looper. It is used only for the delayed show() call.
     */
    private Handler handler = new Handler();

    /**
     * Builds the vedio preview. If the file is in the record directory, it shows the play button
     * and loads a preview from that path through showImage1. If not, it starts ListRecorDTask
     * through showAffix when online, or shows the placeholder when offline. A click on the play
     * button opens VideoPlayingActivity only when the local file has a non-zero length.
     */
    private void showVideoView(PhotoView show_image, ImageView loding_image, ProgressBar loadmore_progressbar,
                               TextView loding_txt, TextView time_long) {
        // The label is set before its visibility is decided. For example, timelength "12" gives
        // 视频:12秒.
        time_long.setText("视频:" + medicalRecordAffix.getTimelength() + "秒");
        time_long.setTextColor(XSLApplicationLike.getInstance().getResources().getColor(R.color.white));
        // Local copies sit in the record directory under the file name of the stored path. play,
        // showRecordView, getImageLoaderUrl and isLoadLocalImage use the same rule.
        String extPath = IOUtils.getExternalDirForRecord().toString()+"/"+ FileUtils.getFileName(medicalRecordAffix.getFilepath());
        if (FileUtils.fileExists(extPath)) {
            loding_image.setBackgroundResource(R.drawable.playbtn);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);
            // A duration of exactly "0" hides the label, and any other value shows it.
            if (medicalRecordAffix.getTimelength().equals("0")) {
                time_long.setVisibility(View.GONE);
            } else {
                time_long.setVisibility(View.VISIBLE);
            }
            showImage1(extPath, show_image);
        } else {
            if (NetworkUtils.isNetworkConnected()) {
                loding_image.setBackgroundResource(R.drawable.playbtn);
                if (medicalRecordAffix.getTimelength().equals("0")) {
                    time_long.setVisibility(View.GONE);
                }
                showAffix(show_image, loding_image, loadmore_progressbar, loding_txt, time_long);

            } else {
                showLocalImage(show_image, loding_image, loadmore_progressbar, loding_txt);
            }

        }

        loding_image.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
            String filepath=IOUtils.getExternalDirForRecord().toString()+"/"+ FileUtils.getFileName(medicalRecordAffix.getFilepath());
            // File.length() returns 0 for a missing file, so a missing file and an empty file both
            // lead to the toast.
            int length = (int)new File(filepath).length();
            if(length>0){
                intent.setData(Uri.parse(filepath));
                startActivity(intent);
            }
            else{
                ToastWrapper.showText(R.string.file_not_complete_hint);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Tapping the preview reloads the attachment from the network if its stored path is not on
        // the device.
        show_image.setOnViewTapListener(new OnRecordTapListener(loding_image, loadmore_progressbar,
                loding_txt, show_image, time_long));

    }
    /**
     * Builds the audio view. With a local copy it hides the image, progress bar and text and shows
     * the duration. Without one it loads through showAffix when online, or the placeholder when
     * offline. Durations under 60 seconds print as a plain number and longer ones go through
     * TimeUtil.secToTime; for example, "45" gives 音频:45秒. Unless timelength is exactly "0", it
     * must parse as an integer.
     */
    private void showRecordView(ImageView loding_image) {
            loding_image.setBackgroundResource(R.drawable.playbtn);
            String extPath = IOUtils.getExternalDirForRecord().toString()+"/"+ FileUtils.getFileName(medicalRecordAffix.getFilepath());
            if (FileUtils.fileExists(extPath)) {

                showImage.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                if (medicalRecordAffix.getTimelength().equals("0")) {
                    timeLong.setVisibility(View.GONE);
                } else {
                    timeLong.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(medicalRecordAffix.getTimelength()) < 60) {
                        timeLong.setText("音频:" + medicalRecordAffix.getTimelength() + "秒");
                    } else {
                        timeLong.setText("音频:" + TimeUtil.secToTime(Integer.parseInt(medicalRecordAffix.getTimelength())) + "秒");
                    }
                }

            } else {
                if (NetworkUtils.isNetworkConnected()) {
                // This branch changes the label's visibility only for "0". Otherwise the label
                // keeps whatever visibility it already had.
                if (medicalRecordAffix.getTimelength().equals("0")) {
                    timeLong.setVisibility(View.GONE);
                } else if (Integer.parseInt(medicalRecordAffix.getTimelength()) < 60) {
                    timeLong.setText("音频:" + medicalRecordAffix.getTimelength() + "秒");
                } else {
                    timeLong.setText("音频:" + TimeUtil.secToTime(Integer.parseInt(medicalRecordAffix.getTimelength())) + "秒");
                }
                showAffix(showImage, loding_image, loadingProgress, loadingText, timeLong);
            } else {
                showLocalImage(showImage, loding_image, loadingProgress, loadingText);
            }

            }
            // isplay alternates between play and stop on each click. close() resets it to play.
            loding_image.setOnClickListener(v -> {
                if (isplay) {
                    isplay = false;
                    loding_image.setBackgroundResource(R.drawable.stopbtn);
                    play(loding_image, medicalRecordAffix.getFilepath(), medicalRecordAffix.getTimelength());
                } else {
                    isplay = true;
                    if (player != null) {
                        PreviewImageFragment.this.close();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Same tap behaviour as the vedio view, but bound to the fragment's own view fields
            // instead of parameters.
            showImage.setOnViewTapListener(
                    new OnRecordTapListener(loding_image, loadingProgress, loadingText, showImage,timeLong));

    }
    /**
     * Tap handler for record and vedio previews that holds the views it updates. If the
     * attachment's file path is missing, it shows the loading overlays and reloads through
     * showAffix when online, or shows a toast when offline. Every tap also posts a
     * ViewImageEventMessage with code 11.
     */
    private class OnRecordTapListener implements PhotoViewAttacher.OnViewTapListener {
        private final ImageView imageView;
        private final ProgressBar loadmore_progressbar;
        private final TextView loding_txt;
        private final PhotoView show_image;
        private final TextView time_long;


        public OnRecordTapListener( ImageView imageView,
                                    ProgressBar loadmore_progressbar, TextView loding_txt,
                                    PhotoView show_image,TextView time_long) {
            this.imageView = imageView;
            this.loadmore_progressbar = loadmore_progressbar;
            this.loding_txt = loding_txt;
            this.show_image = show_image;
            this.time_long = time_long;

        }


        @Override
        public void onViewTap(View view, float x, float y) {
            // Checks the stored path as given, without mapping it to the record directory.
            if (!FileUtils.fileExists(medicalRecordAffix.getFilepath())) {
                if (NetworkUtils.isNetworkConnected()) {
                    imageView.setVisibility(View.VISIBLE);
                    loadmore_progressbar.setVisibility(View.VISIBLE);
                    loding_txt.setVisibility(View.VISIBLE);
                    showAffix(show_image, imageView, loadmore_progressbar, loding_txt,
                            time_long);
                } else {
                    ToastWrapper.showText(R.string.no_network);
                }
            }
            EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(11));
        }
    }

    /**
     * Sets the view's tag to the file path, then starts a ListRecorDTask for the record uid with
     * all five views as arguments.
     */
    private void showAffix(PhotoView show_image, ImageView loding_image,
                           ProgressBar loadmore_progressbar, TextView loding_txt,
                           TextView time_long) {
        show_image.setTag(this.medicalRecordAffix.getFilepath());
        ListRecorDTask dTask = new ListRecorDTask(this.medicalRecordAffix.getMedicalrecorduid());
        dTask.execute(show_image, loding_image, loadmore_progressbar, loding_txt, time_long);
    }

    /**
     * Offline fallback: a bundled placeholder drawable is loaded through the image loader's
     * drawable scheme, and all overlays are hidden so the view offers no play or reload.
     */
    private void showLocalImage(PhotoView show_image, ImageView loding_image, ProgressBar loadmore_progressbar,
            TextView loding_txt) {
        XSLImageLoader.getInstance().displayImage(show_image, "drawable://" + R.drawable.placeholder_pic,
                imageLoaderOptions, null);
        loding_image.setVisibility(View.GONE);
        loadmore_progressbar.setVisibility(View.GONE);
        loding_txt.setVisibility(View.GONE);
    }

    /**
     * Shows an image attachment. A blank path returns before any view changes. The play button is
     * made invisible but still takes its space. A tap first tries the renamed local copy from
     * ImageUtil.serverToLocalRename, then the stored path if it exists, then a network load with
     * the progress shown, or a toast when offline.
     */
    private void showImageView(PhotoView photoView, ImageView imageView, ProgressBar pbImageLoading,
            TextView loadingTxt) {
        final String competeUrl = medicalRecordAffix.getFilepath();
        if (StringUtils.isBlank(competeUrl)) {
            return;
        }
        showImage(competeUrl,photoView);

        imageView.setVisibility(View.INVISIBLE);
        photoView.setOnViewTapListener((view, x, y) -> {
            if (FileUtils.notExists(ImageUtil.serverToLocalRename(competeUrl))) {
                if (FileUtils.notExists(competeUrl)) {
                    if (NetworkUtils.isNetworkConnected()) {
                        pbImageLoading.setVisibility(View.VISIBLE);
                        loadingTxt.setVisibility(View.VISIBLE);
                        showImage(competeUrl, photoView);
                    } else {
                        ToastWrapper.showText(R.string.tipinfo_network_notfound);
                    }

                }else{
                    showImage(competeUrl, photoView);

                }
            } else {
                showImage(ImageUtil.serverToLocalRename(competeUrl), photoView);
            }
            EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(11));
        });
    }

    /**
     * Picks the loader URL, sets the disk-cache flag by whether the source is already local, then
     * loads into the PhotoView. A failure passes the path to FileUtils.setDeleteFilePath and posts
     * code 13. Success posts 12 and keeps the bitmap for recycling in onDestroy, and a cancel
     * posts 13.
     */
    private void showImage(String competeUrl,PhotoView photoView){
        String imageLoaderUrl = getImageLoaderUrl(competeUrl);
        if (isLoadLocalImage(competeUrl)) {
            disableDiskCache();
        } else {
            enableDiskCache();
        }

        XSLImageLoader.getInstance().displayImage(photoView, imageLoaderUrl, imageLoaderOptions,
                new XSLImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
                        showImageHideProgressBar();
                        FileUtils.setDeleteFilePath(competeUrl);

                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
                    }


                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showImageHideProgressBar();

                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(12));
                        bitmaps.add(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showImageHideProgressBar();

                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
                    }
                });

    }
    /**
     * Example: for a stored path ending in a.jpg, if the record directory holds a.jpg, the result
     * is a file-scheme URL for that copy. Otherwise CacheUtil.getRealDownloadUrl builds the remote
     * URL from the attachment and the path.
     */
    private String getImageLoaderUrl(String originalFilePath) {
        // 本地已有缓存文件时使用本地路径，否则从网络获取
        String  localFilePath= IOUtils.getExternalDirForRecord().toString()+"/"+ FileUtils.getFileName(originalFilePath);


        String localUrl = "";
        if (FileUtils.fileExists(localFilePath)) {
            localUrl = UriScheme.Scheme.FILE.wrap(localFilePath);
        }

        return TextUtils.isEmpty(localUrl) ? CacheUtil.getRealDownloadUrl(medicalRecordAffix, originalFilePath)
                : localUrl;
    }


    /**
     * Loads a vedio preview. The loader URL comes from ImageUtil.localUrlToImageLoaderURL with the
     * file type and record uid. If the given path is missing, it first submits a DownloadFileTask
     * with that uid, path and URL, and the loader starts at the same time. Outcomes post the same
     * codes as in showImage, but a failure does not pass the path to setDeleteFilePath.
     */
    private void showImage1(String competeUrl, PhotoView photoView) {
        final String imageLoaderUrl = ImageUtil.localUrlToImageLoaderURL(competeUrl, medicalRecordAffix.getFiletype(),
                medicalRecordAffix.getMedicalrecorduid());
        if (isLoadLocalImage(competeUrl)) {
            disableDiskCache();
        } else {
            enableDiskCache();
        }

        if (!FileUtils.fileExists(competeUrl)){
           XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadFileTask(medicalRecordAffix.getMedicalrecorduid(),competeUrl,imageLoaderUrl));
        }

        XSLImageLoader.getInstance().displayImage(photoView, imageLoaderUrl, imageLoaderOptions,
                new XSLImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View loadedView) {
                    }

                    @Override
                    public void onLoadingFailed(String uri, View loadedView, Throwable failureThrowable) {
                        showImageHideProgressBar();

                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
                    }

                    @Override
                    public void onLoadingComplete(String uri, View loadedView, Bitmap loadedImage) {
                        showImageHideProgressBar();

                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(12));
                        bitmaps.add(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String uri, View loadedView) {
                        showImageHideProgressBar();

                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
                    }
                });
    }

    /**
     * True if the path contains the bundled-asset prefix, or if any of three local candidates
     * exists: the renamed copy, the path itself, or the copy in the record directory. Only the
     * disk-cache flag depends on this result.
     */
    private boolean isLoadLocalImage(String competeUrl) {
        return competeUrl.contains("file:///android_asset/")
                || FileUtils.fileExists(ImageUtil.serverToLocalRename(competeUrl))
                || FileUtils.fileExists(competeUrl)
                ||FileUtils.fileExists(IOUtils.getExternalDirForRecord().toString()+"/"+ FileUtils.getFileName(competeUrl));
    }

    /**
     * Stores the total and the button for musicHandler and close(), then returns if a player is
     * already playing. Otherwise it plays the copy in the record directory rather than the stored
     * path, reuses or creates the timer, and resets seconds to 0. It then schedules a tick every
     * 1000 ms after a first delay of 1000 ms, so seconds reaches 1 one second after start.
     */
    private void play(ImageView loding_image, String filepath, String sumSeconds) {
        this.sumSeconds = sumSeconds;
        this.playView = loding_image;
        if (player != null) {
            if (player.isPlaying()) {
                return;
            }
        }
        // A new player replaces any previous one that is not playing.
        player = new commonAudioPlayer();
        String extPath = IOUtils.getExternalDirForRecord().toString()+"/"+ FileUtils.getFileName(filepath);
        player.play(extPath);
        if (timer == null) {
            timer = new Timer();

        }
        seconds = 0;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                PreviewImageFragment.this.seconds++;
                musicHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    /**
     * Called on pause, on the end-of-track tick, on the stop click and before each show(). A
     * repeated call only resets isplay and the button, because the timer is then null and the
     * player is no longer playing.
     */
    public void close() {
        isplay = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (player != null) {
            // playView is set in play() before the player is created, so it is non-null whenever
            // player is. The timer is cancelled above, and player keeps its reference.
            this.playView.setBackgroundResource(R.drawable.playbtn);
            if (player.isPlaying()) {
                player.stop();
            }

        }
    }
    /**
     * Holds every bitmap delivered by a completed load in showImage or showImage1. The list grows
     * with each load until onDestroy.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Recycles each collected bitmap that is not already recycled, then clears the list so no
     * references outlive the fragment.
     */
    @Override
    public void onDestroy() {
        for (Bitmap bitmap:bitmaps) {
            if(null!=bitmap&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        super.onDestroy();
    }
    /**
     * Only forwards the hidden state to the analytics helper; no view work happens here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    /**
     * Lets the analytics helper register the newly created view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }
}
