package com.welveza.xslimagelib.util;

import android.content.Context;

import com.obleren.base.utils.UserCenterUtil;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadToken;
import com.welveza.utils.UploadUtils;
import com.welveza.xslimagelib.network.AppUrls;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Uploads of the image library. uploadFiles is the media centre's upload of UploadUtils
 * (credential for the scene, then the channel's uploader, with the app's context); startUpload is the older bucket upload: an upload
 * token for the bucket from the token service (POST sessionKey, space), then the Qiniu uploader,
 * each file under keyRoot + its file name.
 */
public class FileUploadUtil {

    public interface UploadFinish extends UploadUtils.UploadFilesFinish {
    }

    public static void uploadFiles(Context context, List<String> files, String scene, UploadFinish uploadFinish) {
        UploadUtils.uploadFiles(files, scene, uploadFinish);
    }

    public static void startUpload(final Context context, final String bucket, final String keyRoot,
                                   final List<String> paths, final UploadCallback callback) {
        Observable.fromCallable(() -> {
            FormBody body = new FormBody.Builder()
                    .add("sessionKey", String.valueOf(UserCenterUtil.getUserToken(context)))
                    .add("space", bucket)
                    .build();
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(AppUrls.UPLOAD_TOKEN).post(body).build()).execute()) {
                return UploadToken.parse(response.body().string()).getToken();
            }
        }).subscribeOn(Schedulers.io()).subscribe(token -> {
            if (token == null) {
                callback.onFailure("get token failed");
                return;
            }
            FileUploaderOptions options = new FileUploaderOptions.Builder().token(token).source(bucket).keyRoot(keyRoot).build();
            FileUploader.getInstance(context, "QINIU").uploadFiles(paths, options, callback);
        }, e -> callback.onFailure(String.valueOf(e.getMessage())));
    }
}
