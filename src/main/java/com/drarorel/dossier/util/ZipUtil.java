package com.drarorel.dossier.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs a folder (with its subfolders) into a zip file. */
public class ZipUtil {

    public static void zip(String srcDir, String zipPath) throws IOException {
        File[] children = new File(srcDir).listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (int i = 0; children != null && i < children.length; i++) {
                add(out, children[i], children[i].getName());
            }
        }
    }

    /** Adds the file under the entry name, or a folder's files under "name/...". */
    private static void add(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                add(out, children[i], entryName + "/" + children[i].getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        out.closeEntry();
    }
}
