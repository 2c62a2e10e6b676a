/*
 * Fallback uploader that getInstance and newInstance return for any channel other than QINIU or
 * TENCENT: both upload overloads upload nothing and pass a fixed failure message to the callback
 * that init stored.
 */
package com.welveza.cloud;

import android.content.Context;

import java.io.File;
import java.util.List;

public class DefaultFileUpload extends FileUploader {

    public DefaultFileUpload(Context context) {
        super(context);
    }

    @Override
    protected void upload(File file, FileUploaderOptions options, String key) {
        if (uploadCallback != null) {
            uploadCallback.onFailure("不支持的上传，请升级APP或者联系客服");
        }
    }

    @Override
    protected void upload(List<File> files, FileUploaderOptions options, List<String> keys) {
        if (uploadCallback != null) {
            uploadCallback.onFailure("不支持的上传，请升级APP或者联系客服");
        }
    }
}
