/*
 * Copies the app's database file from its private data directory to a fixed file on external
 * storage, logging the paths and sizes before and after. copyDb wraps the work in an RxJava
 * Observable, applies RxUtils.applySchedulers and subscribes with no callbacks, and copyFile moves
 * the bytes through NIO file channels.
 */
package com.welveza.utils;

import android.os.Environment;
import android.util.Log;

import com.drarorel.dossier.medicalrecord.common.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import rx.Observable;

/**
 * Debug Tools
 */
public class DebugHelper {

    private static final String TAG = "DebugHelper";

    public static void copyDb() {
        // Nothing runs until the subscribe() at the end, and then it runs on the schedulers that
        // RxUtils.applySchedulers applies.
        Observable.create(subscriber -> {
            File dbFile =
                    new File(Environment.getDataDirectory() +
                            "/data/com.drarorel.dossier/databases/dossier.db");

            File targetFile = new File(Environment.getExternalStorageDirectory() +
                    "/welveza/targetDB.db");

            try {
                Log.d(TAG, "target file path:" + targetFile.getAbsolutePath());
                Log.d(TAG, "db file size:" + FileUtils.getFileSize(dbFile.getAbsolutePath()));
                // Creates the target file if it is absent. It throws IOException when the welveza
                // folder does not exist, which lands in the catch below.
                targetFile.createNewFile();
                copyFile(dbFile, targetFile);
                Log.d(TAG, "copy success");
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "copy failed:" + Log.getStackTraceString(ex));
            }
            // This sits outside the try, so the target size is logged whether the copy succeeded
            // or not.
            Log.d(TAG, "target file size:" + FileUtils.getFileSize(targetFile.getAbsolutePath()));
            // Failures are swallowed above, so this stream only ever completes and never signals
            // onError.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        })
                .compose(RxUtils.applySchedulers())
                .subscribe();
    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = new FileOutputStream(destFile).getChannel();
        try {
            // Asks for source.size() bytes, starting at offset 0 of the source, to be written into
            // destination.
            source.transferTo(0, source.size(), destination);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrown after printing, so copyDb's catch also logs the failure.
            throw ex;
        } finally {
            // Closing a channel obtained from a file stream also closes that stream.
            try {
                source.close();
                destination.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
