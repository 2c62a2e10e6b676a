/*
 * Sends a JSON object as a UTF-8 POST body with a basic Authorization header and reports whether
 * the server answered 200 or 204.
 */
package com.welveza.statistics.tools;

import android.util.Base64;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtils {
    public static boolean doPost(URL url, JSONObject params) {
        // Null input returns false without opening any connection.
        if (url == null || params == null) return false;

        String data = params.toString();

        HttpURLConnection con = null;
        OutputStream out = null;

        try {
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            con.addRequestProperty("Authorization", getBasicAuthString("YOUR_USERNAME", "YOUR_PASSWORD"));
            con.addRequestProperty("Content-Type", "application/json");
            con.addRequestProperty("Content-Encoding", "UTF-8");

            con.connect();

            out = con.getOutputStream();
            out.write(data.getBytes("UTF-8"));

            // getResponseCode waits for the server's reply. Any status other than 200 or 204,
            // including 201, yields false.
            int status = con.getResponseCode();
            if (status == 204 || status == 200) {
                return true;
            }

            return false;
        } catch (Exception e) {
           // Timeouts and I/O errors are printed and fall through to the final return false.
           e.printStackTrace();
        } finally {
            //close stream;
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    //ignored
                }
                try {
                    out.close();
                } catch (Exception e) {
                    //ignored
                }
            }

            //close connection;
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    //ignored
                }
            }
        }

        return false;
    }

    private static String getBasicAuthString(String name, String pwd) {
        // Base64 of "name:pwd" after "Basic ". NO_WRAP keeps the value on one line, since a line
        // break would split the header. getBytes uses the platform default charset.
        String auth =  name + ":" + pwd;
        return "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }
}
