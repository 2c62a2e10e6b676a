package com.welveza.utils;

import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.ZipUtil;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadToken;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * 例行上传数据库工具类
 */
public class UploadDataBases {

    private static final String TAG = "UploadDataBases";

    /**
     * Returns at once when offline, so the server is not even asked whether an upload is wanted.
     */
    public static void uploadDbFile() {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        // Emits null when the server declines or returns an empty token, and a parsed token after
        // an upload has been started. The subscriber ignores the value, so the stream only serves
        // to run this work on the schedulers from RxUtils.applySchedulers.
        Observable.create((Subscriber<? super UploadToken> subscriber) -> {
            // The server decides whether this device uploads its databases at all.
            if (!HttpServese.ShouldUploadDb()) {
                subscriber.onNext(null);
                subscriber.onCompleted();
                return;
            }
            Log.d("uploaddb", "call: should upload");
            String result = HttpServese.getUpTokenWithQiNiu("client");
            UploadToken uploadToken = UploadToken.parse(result);

            String token = uploadToken.getToken();
            Log.d("uploaddb", "token:" + token);
            if (!TextUtils.isEmpty(token)) {
                File loginfile = copyUserDbFile();
                uploadDatabase(token, new ArrayList<String>() {
                    {
                        add(loginfile.getAbsolutePath());
                    }
                });
                subscriber.onNext(UploadToken.parse(result));
            } else {
                subscriber.onNext(null);
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers()).subscribe(uploadToken -> {
        });
    }

    /**
     * Files go under the current user's id, so user 42 gets keys rooted at "42/".
     */
    private static void uploadDatabase(String token, final ArrayList<String> picPaths) {
        String keyRoot = UserSystemUtil.getCurrentUserId() + "/";
        QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                .token(token)
                .keyRoot(keyRoot)
                .build();
        FileUploader.getInstance().uploadFiles(picPaths, options, new UploadCallback() {
            @Override
            public void onSuccess() {
                Log.d("uploaddb", "onSuccess: upload success");
                XslExecutors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                       // Only a successful upload calls closeUploadDb. Both outcomes delete the
                       // local zip, so a later run builds a fresh one.
                       HttpServese.closeUploadDb();
                        if (picPaths != null) {
                            for (int i = 0; i < picPaths.size(); i ++) {
                                new File(picPaths.get(i)).delete();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Log.d("uploaddb", "onFailure: "+message);
                XslExecutors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (picPaths != null) {
                            for (int i = 0; i < picPaths.size(); i ++) {
                                new File(picPaths.get(i)).delete();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Clears the "ziptemp" work area whether a file or a directory sits at that path, then zips
     * copies of the databases into cacheDir/<userId>-<current time>.zip.
     */
    public static File copyUserDbFile() {
        File tempDirectory = new File(IOUtils.getCacheDir(), "ziptemp");
        if (tempDirectory.isFile()) {
            tempDirectory.delete();
        }
        if (tempDirectory.isDirectory()) {
            IOUtils.deleteDir(tempDirectory);
        }
        tempDirectory.mkdirs();

        File zipFile = new File(IOUtils.getCacheDir(),
                UserSystemUtil.getCurrentUserId() + "-" + TimeUtil.getCurrentFullTime() + ".zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }

        String dossierDbName = DossierBaseHelper
                .getDossierBaseHelper(XSLApplicationLike.getInstance()).getDatabaseName();
        FileUtils.copyFile(
                XSLApplicationLike.getInstance().getDatabasePath(dossierDbName),
                new File(tempDirectory, dossierDbName));

        String followupDbName = FollowupDao.getInstance().getDatabaseName();
        FileUtils.copyFile(
                XSLApplicationLike.getInstance().getDatabasePath(followupDbName),
                new File(tempDirectory, followupDbName));

        // Besides the two names reported by the helpers, the fixed names "dossier.db" and
        // "followup.db" are copied too.
        FileUtils.copyFile(
                XSLApplicationLike.getInstance().getDatabasePath("dossier.db"),
                new File(tempDirectory,"dossier.db"));

        FileUtils.copyFile(
                XSLApplicationLike.getInstance().getDatabasePath("followup.db"),
                new File(tempDirectory,"followup.db"));
        // A zip failure is only printed. The temp copies are removed either way, and the returned
        // File may not exist.
        try {
            ZipUtil.zip(tempDirectory.getAbsolutePath(), zipFile.getAbsolutePath());
        }catch (IOException e){
            e.printStackTrace();
        }
        finally {
            IOUtils.deleteDir(tempDirectory);
        }
        return zipFile;
    }
}
