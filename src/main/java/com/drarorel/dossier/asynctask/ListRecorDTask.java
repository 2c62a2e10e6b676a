package com.drarorel.dossier.asynctask;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;

/**
 * Loads one record attachment in the background and then toggles the row's views according to
 * whether the file landed on external storage.
 */
public class ListRecorDTask extends AsyncTask<Object, Void, String> {

    private ImageView imageView;
    private PhotoView show_image;
    private ProgressBar loadmore_progressbar;
    private TextView loding_txt;
    private TextView time_long;

    private String medicalrecorduid = null;

    public ListRecorDTask(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    public String doInBackground(Object... params) {
        String result = null;
        // The params must be, in order: PhotoView, ImageView, ProgressBar, TextView, TextView.
        // They are kept in fields because onPostExecute uses them.
        show_image = (PhotoView) params[0];
        imageView = (ImageView) params[1];
        loadmore_progressbar = (ProgressBar) params[2];
        loding_txt = (TextView) params[3];
        time_long = (TextView) params[4];
        // Without a tag on the PhotoView nothing is downloaded, the result stays null and
        // onPostExecute shows the fallback image.
        if (show_image.getTag() != null) {
            try {
                String fileName = FileUtils.getFileName(show_image.getTag().toString());
                if (downloadFile(medicalrecorduid, fileName)) {
                    // Only non-null matters to onPostExecute. Null means no tag, a failed download
                    // or an exception.
                    result = "下载成功";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(String result) {
        // On success the image is hidden and the play button and the time label are shown. On
        // failure a placeholder image is set and the button and labels are hidden.
        if (result != null) {
            show_image.setVisibility(View.INVISIBLE);
            imageView.setBackgroundResource(R.drawable.playbtn);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);
            time_long.setVisibility(View.VISIBLE);
        } else {
            show_image.setImageResource(R.drawable.demoimg0);
            imageView.setVisibility(View.GONE);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);
            time_long.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 下载附件
     *
     * @param medicalRecordUid
     * @param fileName
     */
    public Boolean downloadFile(String medicalRecordUid, String fileName) {
        try {
            // For example, a user id of 42, a record "abc" and "clip.spx" give ATTACHMENT_DOWNLOAD
            // + "42/abc/clip.spx".
            java.net.URL url = new java.net.URL(AppUrls.ATTACHMENT_DOWNLOAD
                    + MedicalRecordDao.getInstance().findUserId(medicalRecordUid)
                    + "/" + medicalRecordUid + "/" + fileName);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // 15 s to connect and 30 s per read before an exception ends the download.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream(); //获取输入流
            File file = new File(IOUtils.getExternalDirForRecord().toString() + "/" + fileName);
            File file1 = new File(file.toString());
            if (!file1.exists()) {
                //创建父文件夹
                if (!file1.getParentFile().exists()) {
                    file1.getParentFile().mkdirs();
                }
                file1.createNewFile();//创建空文件
            }
            // An existing file of the same name is truncated and overwritten.
            FileOutputStream fos = new FileOutputStream(file1);
            byte[] b = new byte[4096];
            int j = 0;
            while ((j = is.read(b)) != -1) {
                fos.write(b, 0, j);
            }
            fos.close();
            is.close();
            con.disconnect();
            return FileUtils.fileExists(IOUtils.getExternalDirForRecord().toString() + "/" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
