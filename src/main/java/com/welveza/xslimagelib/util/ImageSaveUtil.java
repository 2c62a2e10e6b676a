/*
 * Saves an image to the device through BaseImageUtil.saveImageUp29, from either a local file or a
 * URL, and reports the result through ImageSaveCallback. savePic picks the route: an existing file
 * is decoded on the calling thread, and anything else is treated as a URL and passed to
 * urlTBitmap, which downloads on the RxJava io scheduler and saves on the main thread. url2bitmap
 * does the same download and save on whatever thread calls it. Failures reach the callback as
 * onFailed, mostly with a fixed message.
 */
package com.welveza.xslimagelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageSaveUtil {

    public static final int SAVE_PATH_TYPE_DCIM = 1001;
    public static final int SAVE_PATH_TYPE_DATA = 1002;

    private static final String TAG = "ImageSaveUtil";

    /**
     * The save helper's success and fail results are forwarded to onSuccess and onFailed.
     */
    public interface ImageSaveCallback {
        void onSuccess();

        void onFailed(String message);
    }

    public static void savePic(String path, Context context, ImageSaveCallback callback) {
        File file = new File(path);
        // A path that is not an existing file, such as an http URL, is downloaded instead of
        // decoded.
        if (!file.exists()) {
            urlTBitmap(path, context, callback);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at full size with default options; a null result means the file could not be
            // decoded as an image.
            Bitmap bmp = BitmapFactory.decodeFile(path, opts);
            if (bmp != null) {
                BaseImageUtil.saveImageUp29(context, bmp, new BaseImageUtil.SaveImgCallBack() {
                    @Override
                    public void success() {
                        callback.onSuccess();
                    }

                    @Override
                    public void fail() {
                        callback.onFailed("保存失败");
                    }
                });

            } else {
                callback.onFailed("保存失败");
            }

        }
    }

    //使用HttpURLConnection读取网络图片并保存
    public static void url2bitmap(String imagePath, Context context, ImageSaveCallback callback) {
        String errMsg = "保存失败";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(imagePath);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only connecting is limited to 5 seconds; no read timeout is set here.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            // Any status other than 200 fails with the fixed message.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {//从网络读取图片转化为bitmap
                inputStream = urlConnection.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                if (bmp != null) {
                    BaseImageUtil.saveImageUp29(context, bmp, new BaseImageUtil.SaveImgCallBack() {
                        @Override
                        public void success() {
                            callback.onSuccess();
                        }

                        @Override
                        public void fail() {
                            callback.onFailed("保存失败");
                        }
                    });
                } else {
                    callback.onFailed(errMsg);
                }
            } else {
                callback.onFailed(errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Passes the exception's own message when it has one, and the fixed text otherwise.
            callback.onFailed(TextUtils.isEmpty(e.getMessage()) ? "保存失败" : e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailed(TextUtils.isEmpty(e.getMessage()) ? errMsg : e.getMessage());
            }
        }
    }


    //使用HttpURLConnection在后台读取网络图片，在主线程保存
    public static void urlTBitmap(String url, Context context, ImageSaveCallback callback) {
        // Failures inside are emitted as a null bitmap rather than as an Rx error, so the
        // subscriber checks for null.
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                InputStream inputStream = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL mUrl = new URL(url);
                    urlConnection = (HttpURLConnection) mUrl.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setRequestMethod("GET");
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == 200) {//从网络读取图片转化为bitmap
                        inputStream = urlConnection.getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        // decodeStream can itself return null for data that is not an image, and
                        // the subscriber treats that like a failed download.
                        subscriber.onNext(bmp);
                    } else {
                        subscriber.onNext(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(null);

                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onNext(null);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (network) -> {
                            // Null stands for any failure in connecting, in the response code or
                            // in decoding.
                            if (network == null) {
                                callback.onFailed("保存失败");
                                return;
                            }
                            if (network != null) {
                                BaseImageUtil.saveImageUp29(context, network, new BaseImageUtil.SaveImgCallBack() {
                                    @Override
                                    public void success() {
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void fail() {
                                        callback.onFailed("保存失败");
                                    }
                                });
                            } else {
                                callback.onFailed("保存失败");

                            }
                        },
                        (error) -> {
                            // Errors signalled by the stream end in the same fixed failure
                            // message.
                            error.printStackTrace();
                            callback.onFailed("保存失败");

                        }
                );
    }
}
