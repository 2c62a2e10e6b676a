/*
 * Opens a medical-record attachment in an outside viewer app. show() puts the attachment into the
 * Intent. onCreate picks its local path, sets up the title bar and calls displayFile. displayFile
 * runs ensureFileExists on RxUtils' schedulers. ensureFileExists uses the local file or downloads
 * it to filePath. Then an ACTION_VIEW intent opens it with a MIME type taken from its extension.
 * The delete button asks for confirmation, deletes the attachment, posts an EventBus message and
 * closes the screen.
 */
package com.welveza.medchart.office;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;

public class FileDisplayActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Intent extra key under which show() passes the attachment and onCreate reads it back.
     */
    public static final String OFFICE_FILE_AFFIX = "OFFICE_FILE_AFFIX";

    @BindView(R.id.back_title_back)
    LinearLayout back;

    @BindView(R.id.back_title_right_img)
    ImageView delete;

    @BindView(com.drarorel.dossier.R.id.display_file_view)
    View displayFileView;

    @BindView(R.id.back_title_title)
    TextView fileTitleText;

    /**
     * The local path chosen in onCreate. A download is written to this same path.
     */
    String filePath;

    MedicalRecord_Affix affix;

    String fileTitle;

    public static void show(Context context, MedicalRecord_Affix affix) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        // The attachment travels as a Serializable extra, and onCreate reads it with
        // getSerializableExtra.
        intent.putExtra(OFFICE_FILE_AFFIX, affix);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarorel.dossier.R.layout.activity_office_file_display);

        // The next line dereferences affix, so the activity has to be started with this extra, as
        // show() does.
        affix = (MedicalRecord_Affix) getIntent().getSerializableExtra(OFFICE_FILE_AFFIX);
        // a document that came with the record's sync is kept by its file name in the record folder (DownloadFileTask)
        filePath = new File(affix.getFilepath()).exists() ? affix.getFilepath() : FileUtils.getLocalFilePath(affix.getFilepath());
        fileTitle = affix.getFiletitle();

        back.setOnClickListener(this);
        fileTitleText.setText(fileTitle);
        delete.setImageResource(com.drarorel.dossier.R.drawable.icon_case_delete);
        delete.setPadding(0, 0, 30, 0);
        delete.setOnClickListener(this);

        // The file handed over is the same path the downloader writes to, so file and filePath
        // name one location.
        displayFile(new File(filePath));
    }

    private void displayFile(File file) {
        // The loading dialog is dismissed in both the success branch and the error branch.
        ProgressDialogWrapper.showLoading(FileDisplayActivity.this);
        ensureFileExists(file).compose(RxUtils.applySchedulers())
                .subscribe(newFile -> {
                    if (newFile != null && !TextUtils.isEmpty(newFile.toString())) {
                        // The extension decides the type. For example, "/x/report.xlsx" gives
                        // "xlsx", which maps to "application/vnd.ms-excel". Unmapped extensions
                        // give a null type.
                        String type = MIMEType.getMIMEType(parseFormat(newFile.getAbsolutePath()));
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(newFile), type);
                        startActivity(intent);
                    }
                    ProgressDialogWrapper.dismissLoading();
                }, throwable -> {
                    ToastWrapper.showText(com.drarorel.dossier.R.string.download_fail);
                    ProgressDialogWrapper.dismissLoading();
                });
    }

    /**
     * A local file longer than one byte is used as is. A file of 0 or 1 bytes is deleted and
     * downloaded again. A failed write or an IOException deletes the file and emits an error, so
     * the download_fail toast shows.
     */
    private Observable<File> ensureFileExists(final File file) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                if (file.exists() && !subscriber.isUnsubscribed()) {
                    if (file.length() > 1) {
                        subscriber.onNext(file);
                        return;
                    } else {
                        file.delete();
                    }
                }
                // The download URL is built from the attachment and the local target path.
                String downloadUrl = CacheUtil.getRealDownloadUrl(affix, file.getAbsolutePath());
                InputStream inputStream = null;
                try {
                    try {
                        inputStream = HttpServese.downloadFile(downloadUrl);

                        // The stream is written to filePath, which is the same path as file, and
                        // success is emitted only if the write reports true.
                        if (FileUtils.write(inputStream, filePath)
                                && inputStream != null && !subscriber.isUnsubscribed()) {
                            // Emits a fresh File for the written path, which the display step then
                            // opens.
                            subscriber.onNext(new File(filePath));
                        } else {
                            // A failed write removes the partial file, so the next open downloads
                            // it again instead of reusing it.
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new IOException("download failed"));
                            }
                        }
                    } catch (IOException e) {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(e);
                        }
                    }
                } finally {
                    // Runs on every path, including an IOException from downloadFile when the
                    // stream is still null.
                    IOUtils.closeQuietly(inputStream);
                }
                // In RxJava 1 a subscriber wrapped by subscribe() unsubscribes after onError, so
                // this guard keeps onCompleted from following an error.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    private String parseFormat(String path) {
        // Returns the text after the last dot. For example, "a/b.pdf" gives "pdf". A path with no
        // dot makes lastIndexOf return -1, so the whole path comes back.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopFileDisplay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            stopFileDisplay();
        }
        // The back key still goes to super, so normal back handling follows.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These ids come from com.obleren.R, imported at the top, and match the title-bar
            // views bound here.
            case R.id.back_title_back:
                stopFileDisplay();
                this.finish();
                break;
            case R.id.back_title_right_img:
                DialogUtil.showCommonDialog(this,
                        getString(com.drarorel.dossier.R.string.common_delete_attachment),
                        getString(com.drarorel.dossier.R.string.delete_office_file_content),
                        getString(com.drarorel.dossier.R.string.common_cancel),
                        getString(com.drarorel.dossier.R.string.common_delete), new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                // The attachment is deleted before the event is posted, so
                                // listeners see the updated data.
                                DBOperationUtil.deleteAffix(affix, true);
                                EventBus.getDefault()
                                        .post(new EventMessage.MedicalRecordDetailEventMessage(61));
                                FileDisplayActivity.this.finish();
                            }

                            @Override
                            public void onCancelButtonClick() {
                            }
                        });
                break;
            default:
                break;
        }

        // Reports every click to the analytics tracker, whichever button it was.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void stopFileDisplay() {
    }
}
