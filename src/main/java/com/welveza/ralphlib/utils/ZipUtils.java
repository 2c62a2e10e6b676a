/*
 * Writes a file or a directory tree into a zip archive, recursing through directories and naming
 * entries relative to the input's parent directory.
 */
package com.welveza.ralphlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void ZipFolder(String inputFileName, String zipFileName) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        try {
            File inputFile = new File(inputFileName);
            // Passing the parent path keeps the input's own name at the top of every entry:
            // zipping /data/logs gives entries such as logs/a.txt.
            ZipFiles(inputFile.getParent() + File.separator, inputFile.getName(), out);
            out.finish();
        } finally {
            out.close();
        }
    }

    public static void ZipFiles(String folderPath, String filePath, ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null) return;
        // folderPath must end with a separator, since it is joined to filePath by plain
        // concatenation.
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            try {
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            } finally {
            inputStream.close();
            }
            zipOutputSteam.closeEntry();
        } else {
            String fileList[] = file.list();
            // An empty directory gets its own entry ending in a separator, so it still appears in
            // the archive.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                ZipFiles(folderPath, filePath + "/" + fileList[i], zipOutputSteam);
            }
        }
    }
}
