package com.solridex.httpclient.httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/** A downloaded file: first in a temporary file, then where saveToFile puts it. */
public class DownloadFile {
    private File file;
    private final String name;

    DownloadFile(File temp, String name) {
        this.file = temp;
        this.name = name;
    }

    /** The file name from Content-Disposition, else the last segment of the URL's path. */
    static String nameOf(Response response, String url) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            String value = disposition.substring(disposition.indexOf("filename=") + 9).trim();
            if (value.startsWith("\"") && value.indexOf('"', 1) > 0) {
                return value.substring(1, value.indexOf('"', 1)).trim();
            }
            int end = value.indexOf(';');
            return (end >= 0 ? value.substring(0, end) : value).replace("\"", "").trim();
        }
        String path = response.request().url().encodedPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.isEmpty() ? "download" : last;
    }

    /** Moves the file into the directory (created if needed) under its name; getFile() then returns it. */
    public void saveToFile(String dir) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(folder, new File(name).getName());
        if (!file.renameTo(target)) {
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            file.delete();
        }
        file = target;
    }

    public File getFile() {
        return file;
    }
}
