/*
 * Downloads one attachment on a background thread, taking the relative path from the tag of the
 * ImageView passed as the first execute argument. The file is fetched from the attachment URL
 * built from the user id, the record uid and that path, and is saved at the same relative path in
 * the record directory. Paths that resolve outside that directory are refused before any request.
 * The result string is discarded, so callers see only the file on disk.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ListVedioTask extends AsyncTask<Object, Void, String>
{
    private Context context;
    private String UserID;
    private String medicalrecorduid;

    public ListVedioTask(Context context, String UserID, String medicalrecorduid)
    {
        this.context = context;
        this.UserID = UserID;
        this.medicalrecorduid = medicalrecorduid;
    }

    @Override
    public String doInBackground(Object... params)
    {
        ImageView imageView = (ImageView) params[0];

        // A view without a tag returns null and makes no request.
        if (imageView.getTag() != null)
        {
            String filePath = null;
            try
            {
                filePath = imageView.getTag().toString();
                Boolean loadvedio = downloadFile(context, UserID,
                        medicalrecorduid, filePath);
                if (loadvedio)
                {
                    // Returned only when the file exists afterwards; onPostExecute ignores it.
                    return "下载成功";

                }

                return null;

            } catch (Exception e)
            {
                e.printStackTrace();

            }

        }
        return null;

    }

    /**
     * Does nothing; success or failure is not reported back to the view.
     */
    @Override
    protected void onPostExecute(String result)
    {

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * 下载文件
     * 
     * @param filepath
     *            需要下载的文件名字
     */
    public Boolean downloadFile(Context context, String UserID,
            String ShareUID, String filepath)
    {

        InputStream inputStream = null;
        try
        {
            File recordDir = new File(IOUtils.getExternalDirForRecord().toString());
            // Rejects paths such as "../x.mp4" whose canonical form leaves the record directory,
            // before any network access.
            if (!isInsideDirectory(recordDir, new File(recordDir.toString() + "/" + filepath)))
            {
                return false;
            }

            // UserID and ShareUID form the first two URL segments, followed by the relative path.
            URL url = new URL(AppUrls.ATTACHMENT_DOWNLOAD + UserID + "/"
                    + ShareUID + "/" + filepath);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // HttpURLConnection throws here for error statuses, which the catch turns into false.
            inputStream = conn.getInputStream();

            File fileName = new File(IOUtils.getExternalDirForRecord()
                    .toString() + "/" + filepath);
            File file = new File(fileName.toString());

            // Missing parent folders are created so nested paths like "a/v.mp4" can be written.
            if (!file.exists())
            {
                if (!file.getParentFile().exists())
                {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            // Opening the stream truncates any existing file, so a repeated download overwrites
            // it.
            FileOutputStream fs = new FileOutputStream(file);
            byte[] buf = new byte[4 * 1024];
            int len;

            while ((len = inputStream.read(buf)) != -1)
            {
                fs.write(buf, 0, len);
            }

            fs.close();
            inputStream.close();
            conn.disconnect();
            // Success is judged by the file existing after the copy.
            return FileUtils.fileExists(IOUtils.getExternalDirForRecord()
                    .toString() + "/" + filepath);

        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
     * so that "/sd/rec" does not accept "/sd/record2/x"; with base "/sd/rec/", "/sd/rec/a/v.mp4"
     * passes and "/sd/rec/../x" (canonically "/sd/x") fails.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
