/*
 * Handles two JavaScript-callable file functions for a webview. exec parses the params as JSON.
 * writeFile checks the encoding, data and optional file name, decodes the base64 data into a
 * bitmap, saves it under the base cache directory and answers with the file path. access answers
 * whether a given path exists. Malformed JSON and missing required values come back as parameter
 * errors through the callback, and exec records the latest callback id in a field read by
 * getCallbackId.
 */
package com.welveza.xslwebview.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.welveza.xslimagelib.util.ImageSaveUtil;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.util.FileUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 文件存取插件
 */
public class XSLFilePlugin extends XSLWebViewPlugin {
    private static final String FILE = "XSLFilePlugin";
    private static final String ACCESS = "access";
    private static final String WHITE_FILE = "writeFile";

    /**
     * Overwritten on each exec call, so it holds only the id of the most recent request.
     */
    private String callbackId = "";
    private static final String ENCODING_TYPE_BASE64 = "base64";

    public XSLFilePlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * writeFile：将encoding编码的字符串写入文件；access：判断文件是否存在
     */
    @Override
    public void exec(String callbackId, String function, String args) {
        this.callbackId = callbackId;
        try {
            JSONObject argsJson = new JSONObject(args);
            switch (function) {
                case WHITE_FILE:
                    String data = argsJson.optString("data");
                    String encoding = argsJson.optString("encoding");
                    String fileName = argsJson.optString("fileName");
                    JsonObject responseJson = new JsonObject();
                    // These checks run before anything touches disk; an empty fileName is allowed
                    // and is replaced with a timestamp name before saving.
                    if (TextUtils.isEmpty(encoding) || TextUtils.isEmpty(data)) {
                        reportParamsError(callbackId);
                        return;
                    }
                    // Only the exact lowercase string base64 passes; the rejection callback
                    // carries a reason but reports false.
                    if (!encoding.equals(ENCODING_TYPE_BASE64)) {
                        responseJson.addProperty("reason", "encoding类型不允许");
                        engine.invokeJsCallback(callbackId, false, responseJson.toString());
                        return;
                    }
                    if (!TextUtils.isEmpty(fileName)) {
                        // Rejects names that resolve outside the cache directory, such as ../x,
                        // before the existence check builds a path from the same name.
                        if (!isInsideCacheDir(fileName)) {
                            reportParamsError(callbackId);
                            return;
                        }
                        // An existing file is not overwritten: the call reports success with code
                        // 1300001 and the existing path, so callers must read code to tell this
                        // apart from a fresh write.
                        if (!FileUtils.notExists(FileUtils.getBaseCacheDir(activity) + "/" + fileName)) {
                            responseJson.addProperty("code", "1300001");
                            responseJson.addProperty("reason", "文件已存在");
                            responseJson.addProperty("filePath",
                                    FileUtils.getBaseCacheDir(activity) + "/" + fileName);

                            engine.invokeJsCallback(callbackId, true, responseJson.toString());
                            return;
                        }
                    }

                    double size = FileUtils.getSizeByBase64(data);

                    // The value from getSizeByBase64 is compared with 100, which the failure
                    // reason presents as a 100M limit.
                    if (size > 100) {
                        responseJson.addProperty("reason", "文件大小超出上限100M");
                        engine.invokeJsCallback(callbackId, false, responseJson.toString());
                        return;
                    }

                    try {
                        Bitmap mImage = convert(data);
                        if (TextUtils.isEmpty(fileName)) {
                            // The generated name is the current epoch milliseconds plus .jpg, for
                            // example 1700000000000.jpg.
                            fileName = System.currentTimeMillis() + ".jpg";
                        }
                        File image = FileUtils.saveImageToTemp(activity, mImage, fileName);
                        responseJson.addProperty("filePath", image.getAbsolutePath());
                        engine.invokeJsCallback(callbackId, true, responseJson.toString());
                    } catch (IllegalArgumentException e) {
                        reportDefaultResult(callbackId, false);
                    }
                    break;
                case ACCESS:
                    JsonObject json = new JsonObject();
                    // notExists is inverted, so result is true when the path exists.
                    json.addProperty("result", !FileUtils.notExists(argsJson.optString("path")));
                    engine.invokeJsCallback(callbackId, true, json.toString());
                    break;
            }
        } catch (JSONException e) {
            reportParamsError(callbackId);
        }
    }

    /**
     * 保存到相册
     */
    private void saveImage(String fileUrl) {
        XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                ImageSaveUtil.savePic(fileUrl, activity.getApplicationContext(), new ImageSaveUtil.ImageSaveCallback() {
                    @Override
                    public void onSuccess() {
                        XToast.makeText(activity, "保存成功").show();
                    }

                    @Override
                    public void onFailed(String msg) {
                        XToast.makeText(activity, "保存失败").show();
                    }
                });
            }

            @Override
            public void onDenied() {
                XToast.makeText(activity, "您还未开启存储权限").show();
            }
        });
    }

    /**
     * Both paths are canonicalized first, so .. segments and symbolic links are resolved before
     * comparing. Requiring the base plus a separator as the prefix rejects the base itself and
     * siblings such as a directory named cache2. For example, base /data/cache with name ../x
     * resolves to /data/x, which fails the prefix test. A canonicalization error counts as
     * outside.
     */
    private boolean isInsideCacheDir(String fileName) {
        try {
            File base = new File(String.valueOf(FileUtils.getBaseCacheDir(activity))).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 图片base64转为bitmap
     */
    private Bitmap convert(String base64Str) throws IllegalArgumentException {
        // decodeByteArray returns null when the decoded bytes are not an image it can read.
        byte[] decode = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    @Override
    public String getPluginName() {
        return XSLFilePlugin.FILE;
    }
}
