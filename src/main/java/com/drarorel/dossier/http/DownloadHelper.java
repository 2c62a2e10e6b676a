/*
 * Downloads a URL to a local file path over HttpURLConnection. The target file, and any missing
 * parent folders, is created first, then the response body is streamed into it in 4 KB chunks. Any
 * exception during setup or copying is printed and turned into a false return instead of being
 * thrown. The streams and the connection are released in the finally block whatever happens.
 */
package com.drarorel.dossier.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper
{
    public final static String TAG = DownloadHelper.class.getSimpleName();

    public final static int END_OF_FILE = -1;

    /**
     * Returns true only when the whole body was copied and flushed. The file is created before the
     * connection opens, so a failed request can leave an empty or partly written file at
     * filePathName.
     */
    public static boolean downloadFile(String fileUrl, String filePathName)
    {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean downloaded = false;
        try
        {
            File file = createFile(filePathName);
            
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();

            bis = new BufferedInputStream(conn.getInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(file));
            copy(bis, bos);
            downloaded = true;
        }
        catch (Exception e)
        {
            downloaded = false;
            e.printStackTrace();
        }
        finally
        {
            // Each close swallows its own IOException, so a failure closing one stream still lets
            // the other stream close and the connection disconnect.
            closeQuietly(bos);
            closeQuietly(bis);

            if (conn != null)
            {
                conn.disconnect();
            }
        }

        return downloaded;
    }

    private static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static void copy(BufferedInputStream bis, BufferedOutputStream bos) throws IOException
    {
        final byte[] data = new byte[4096];
        int count;
        // read returns -1 at end of stream, and each pass writes only the count of bytes actually
        // read. For example, a 10000-byte body may arrive as reads of 4096, 4096 and 1808 bytes.
        while ((count = bis.read(data)) != END_OF_FILE)
        {
            bos.write(data, 0, count);
        }

        bos.flush();
    }

    /**
     * An existing file is reused as is, and the FileOutputStream opened on it later overwrites its
     * contents because it does not append.
     */
    private static File createFile(String filePathName) throws IOException
    {
        File file = new File(filePathName);
        if (!file.exists())
        {
            File parent = file.getParentFile();
            if(!parent.exists()){
                parent.mkdirs();
            }
            file.createNewFile();
        }
        
        return file;
    }

}
