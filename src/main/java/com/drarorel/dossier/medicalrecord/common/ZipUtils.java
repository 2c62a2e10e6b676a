/*
 * Writes files and whole directory trees into a zip archive under a folder prefix. The File
 * overload opens the archive, hands the stream to the stream overload and turns a false result
 * into an IOException. The stream overload walks the list and recurses into each directory with a
 * longer prefix.
 */
package com.drarorel.dossier.medicalrecord.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * @category 提供zip打包功能
 */
public class ZipUtils {
    private final static String TAG ="ZipUtils";
    
    /**
     * Creates or overwrites the zip file. When the inner overload reports failure by returning
     * false, the file is closed and an IOException is thrown, as for errors from opening or
     * closing the file.
     */
    public static void ZipFiles(File zip,String path,List<File>inEntrys)throws IOException{ 
          ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));   
          boolean zipped = ZipFiles( out, path,inEntrys); 
          out.close(); 
          if (!zipped) {
              throw new IOException("zipping " + zip + " failed");
          }
          System.out.println("*****************压缩完毕*******************"); 
     } 


    public static boolean ZipFiles(ZipOutputStream out,String path, List<File>inEntrys) {
        // Asterisks become slashes and a trailing slash is added, so each entry name is prefix
        // plus file name: path "docs" and file a.txt give "docs/a.txt".
        path=path.replaceAll("\\*", "/");;
        if (!path.endsWith("/")) {
              path=path+"/"; 
         }    
        byte[] buf = new byte[1024]; 
       try{
             for(int i=0;i<inEntrys.size();i++){ 
                   if(inEntrys.get(i).isDirectory()){ 
                 File fileList[] = inEntrys.get(i).listFiles();             
                   String str=inEntrys.get(i).getName();
                   str=str.replaceAll("\\*", "/");
                   
                   if(!str.endsWith("/")){
                	   str=str+"/"; 
                   }
                   // A directory gets its own entry ending in a slash, and its children are then
                   // written under that name: "docs/img/" first, then "docs/img/b.png".
                   ZipEntry zipEntry = new ZipEntry(path+str); 
                 out.putNextEntry(zipEntry); 
                 // A null result from listFiles becomes an empty list, so only the directory entry
                 // is written.
                 if (!ZipFiles(out, path + str, fileList == null ? new ArrayList<File>() : Arrays.asList(fileList))) {
                     return false;
                 }
             }else{ //压缩单个文件 
                  FileInputStream in = new FileInputStream(inEntrys.get(i)); 
                  try {
                  out.putNextEntry(new ZipEntry(path+inEntrys.get(i).getName())); 
                  int len; 
                  while((len = in.read(buf)) > 0) {
                      out.write(buf, 0, len); 
                 } 
                  out.closeEntry(); 
                  } finally {
                  // Closing in finally releases the input file even when putNextEntry or write
                  // throws.
                  in.close();   
                  }
                } 
            } 
      } catch(Exception e){
    	  // Any exception, including the ZipException that a duplicate entry name raises, is
    	  // logged and reported as false. Entries written before the failure stay in the stream.
    	  Log.e(TAG, "", e);
    	  return false;
      }
		return true; 
     } 
  
}
