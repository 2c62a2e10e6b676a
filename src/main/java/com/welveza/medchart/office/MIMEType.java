/*
 * Maps a lowercase file extension to the MIME type the viewer intent uses, and returns null for
 * anything else.
 */
package com.welveza.medchart.office;

public class MIMEType {

    public static String getMIMEType(String type) {
        String pre = "application/";
        String MIMEType = null;
        // Matching is exact and case-sensitive. "PDF", "docx" and "pptx" all fall to the default
        // and give null.
        switch (type) {
            case "pdf":
                MIMEType = pre + "pdf";
                break;
            case "xml":
            // XML is shared as plain text, the same as txt.
            case "txt":
                MIMEType = "text/plain";
                break;
            case "doc":
                MIMEType = pre + "msword";
                break;
            case "xls":
            case "xlsx":
                MIMEType = pre + "vnd.ms-excel";
                break;
            case "ppt":
                MIMEType = pre + "vnd.ms-powerpoint";
                break;
            default:
                break;
        }

        return MIMEType;
    }
}
