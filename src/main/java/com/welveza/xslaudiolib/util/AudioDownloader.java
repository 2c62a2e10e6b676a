/*
 * Downloads an audio file over HTTP into the record directory and reports the result through a
 * callback on the main thread. After a network check it shows a loading dialog. It then builds an
 * Rx chain: a GET request on the io scheduler emits the response byte stream, and a flatMap copies
 * that stream into a file named after the last URL segment. A main-thread subscriber dismisses the
 * dialog and calls onSuccess or onFailed. The method is synchronized, but it returns right after
 * subscribing, so the lock covers only the setup and does not serialize downloads.
 */
package com.welveza.xslaudiolib.util;

import android.content.Context;
import android.widget.Toast;

import com.obleren.base.utils.NetworkUtil;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.base.views.ProgressDialogWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings("WeakerAccess")
public class AudioDownloader {
    /**
     * Both methods are invoked on the main thread; onFailed receives the throwable's message,
     * which can be null.
     */
    public interface AudioDownloadCallback {
        void onFailed(String error);

        void onSuccess(String path);
    }

    public static synchronized void downloadAudio(Context context, String mp3, final AudioDownloadCallback callback) {
        // When the network type comes back empty, the method returns without showing the dialog or
        // calling either callback method.
        if ("".equals(NetworkUtil.getNetworkType(context))) {
            return;
        }

        // Both subscriber branches dismiss this dialog, so it stays up until the chain either
        // emits a path or fails.
        ProgressDialogWrapper.showLoading(context, "正在下载音频文件...");

        final String url = mp3;
        // Because of subscribeOn(Schedulers.io()) this body runs off the main thread; it emits at
        // most one stream and never calls onCompleted.
        Observable.create(new Observable.OnSubscribe<InputStream>() {
            @Override
            public void call(Subscriber<? super InputStream> subscriber) {
                try {
                    URL audioUrl = new URL(url);
                    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS);
                    OkHttpClient httpClient = httpClientBuilder.build();

                    Request.Builder builder = new Request.Builder()
                            .method("GET", null).url(audioUrl)
                            .addHeader("Accept-Language", "zh-CN")
                            .addHeader("Referer", audioUrl.toString())
                            .addHeader("Charset", "UTF-8")
                            .addHeader("Connection", "Keep-Alive");

                    // execute() blocks until headers arrive, which is acceptable here only because
                    // this runs on the io scheduler.
                    Response response = httpClient.newCall(builder.build()).execute();

                    if (response.isSuccessful()) {
                        // The stream is not closed here; the flatMap below owns it and closes it
                        // in its finally block.
                        InputStream is = response.body().byteStream();
                        subscriber.onNext(is);
                    } else {
                        // The body of a non-successful response is closed before reporting, so the
                        // connection is released.
                        response.body().close();
                        subscriber.onError(new Exception("Audio download request failed."));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Func1<InputStream, Observable<? extends String>>() {
                    // Writes the downloaded stream into the record directory, named after the last URL segment.
                    @Override
                    public Observable<? extends String> call(InputStream is) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                            String filePath = com.welveza.xslwebview.util.FileUtils.getExternalDirForRecord(context).toString() + "/" + fileName;
                            File file = new File(filePath);
                            // Parent directories and the file are created only when absent; an
                            // existing file is truncated by the FileOutputStream and overwritten.
                            if (!file.exists()) {
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                file.createNewFile();
                            }
                            fileOutputStream = new FileOutputStream(file);

                            // Copies in 4 KB chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[4 * 1024];
                            int byteRead;
                            while ((byteRead = is.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, byteRead);
                            }

                            return Observable.just(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        } finally {
                            // Both streams are closed whether the copy succeeded or threw.
                            BaseIOPlusUtils.closeQuietly(fileOutputStream);
                            BaseIOPlusUtils.closeQuietly(is);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        ProgressDialogWrapper.dismissLoading();
                        callback.onSuccess(path);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProgressDialogWrapper.dismissLoading();
                        throwable.printStackTrace();
                        callback.onFailed(throwable.getMessage());
                        // The toast follows the callback, so the caller is notified even if
                        // showing the toast fails.
                        Toast.makeText(context, "下载失败...", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
