/*
 * Makes sure an attachment's thumbnail file is in the record directory, trying the image cache,
 * then the local file, then a download, and finally shows it. doInBackground takes the target
 * ImageView, an overlay ImageView, a ProgressBar and a loading TextView, in that order, and keeps
 * them in fields for onPostExecute. It returns the relative file name, not a bitmap, and
 * onPostExecute decodes that file again from disk. When the file cannot be loaded, onPostExecute
 * uses demoimg0.png instead.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  网络获取主页缩略小图
 * 
 */
public class ListImageHttpTask extends AsyncTask<Object, Void, String>{
	private ImageView gView;
	private ImageView gView1;
	/**
	 * "vedio" switches to the poster image; "image" hides the overlay view.
	 */
	private String type;
	private String medicalrecorduid;
	/**
	 * Relative file name under the record directory, derived from the tag and also returned as the
	 * result.
	 */
	private String imageurl;
	private Bitmap bitmapbig;
	private Context context;
	private ProgressBar loadmore_progressbar;
	private TextView loding_txt;
	public ListImageHttpTask(Context context,String type,String medicalrecorduid){
		this.context=context;
		this.type=type;
		this.medicalrecorduid=medicalrecorduid;
	}

	@Override
	public synchronized String doInBackground(Object... params) {
		Bitmap readBitMap =null;
		ImageView gView=(ImageView) params[0];
		ImageView gView1=(ImageView) params[1];
		ProgressBar progressBar=(ProgressBar) params[2];
		TextView lodingText=(TextView)params[3];
		this.gView=gView;
		this.gView1=gView1;
		this.loadmore_progressbar=progressBar;
		this.loding_txt=lodingText;
		InputStream inStream = null;

		if (gView.getTag()!=null) {
			try {
				imageurl=gView.getTag().toString();
				// Keeps the text after the first "welveza/", so ".../welveza/a.jpg" becomes
				// "a.jpg". Without the marker, indexOf gives -1 and the cut starts at index 7.
				imageurl=imageurl.substring(imageurl.indexOf("welveza/")+"welveza/".length(), imageurl.length());
				if (type.equals("vedio")) {
					// For example, "clip.mp4" becomes "b_clip.jpeg".
					imageurl="b_"+imageurl.replace(".mp4", ".jpeg");
				}
				readBitMap =Util.getLocalImage(imageurl);
				if (readBitMap==null) {
					readBitMap= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/"+imageurl);
				     if (readBitMap==null) {
				    	// 得到要访问的服务器的链接，根据得到的路径封装成URL对象
				    	URL myUrl = new URL(AppUrls.ATTACHMENT_DOWNLOAD+Util.getUserId(context)+"/"+medicalrecorduid+"/"+imageurl);
				    	// 得到URL对象之后再封装成HttpURLConnection对象
				    	HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
				    	// 设置请求服务器时长
				    	conn.setConnectTimeout(15000);
				    	// 设置可从服务器读取内容
				    	conn.setDoInput(true);
				    	// 连接网络
				    	conn.connect();
				    	// 获取状态码判断状态，使用code码确定
				    	try {
				    	// The file is written only on 200. On any other code, readBitMap stays
				    	// null and the name is still returned for onPostExecute to try.
				    	int code = conn.getResponseCode();
				    	if (code == 200) {
				    		// 状态码为200，得到输入流
				    		inStream = conn.getInputStream();
				    		byte[] data = Util.readInputStream(inStream);
				    		// Saved under the same relative name, so later runs find it in the
				    		// local-file step.
				    		File outFile = new File(IOUtils.getExternalDirForRecord().toString()+"/"+imageurl);
				    		FileOutputStream outStream = new FileOutputStream(outFile);
				    		try {
				    		outStream.write(data);
				    		} finally {
				    		outStream.close();
				    		}
				    		inStream.close();
							readBitMap= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/"+imageurl);
							Util.PutimageCache(imageurl, readBitMap);
						}
				    	} finally {
				    	if (inStream != null) {
				    		try {
				    			inStream.close();
				    		} catch (Exception ignored) {
				    		}
				    	}
				    	// 不论请求成功与否，一定要记得断开该链接
				    	conn.disconnect();
				    	}
		                }else {
		                	Util.PutimageCache(imageurl, readBitMap);
							} 
			          }
			} catch (Exception e) {
				// Any exception makes the result null, which onPostExecute then joins into the
				// file path.
				return null;
			}
  
		}
		
		// onPostExecute decodes its own copy from the file, so the bitmap decoded here is recycled
		// before returning.
		if (readBitMap!=null) {
			readBitMap.recycle();
		}

		return imageurl;
	}
	/****
	 * onPostExecute  会在doInBackground执行完之后执行
	 * ****/
	@Override
	protected void onPostExecute(String result) {
		bitmapbig= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/"+result);
		if (bitmapbig!=null) {
			gView.setImageBitmap(bitmapbig);
			// Only "image" hides the overlay; every other type shows it.
			if (type.equals("image")) {
				gView1.setVisibility(View.GONE);
			}else {
				gView1.setVisibility(View.VISIBLE);
			}
			loding_txt.setVisibility(View.GONE);
			loadmore_progressbar.setVisibility(View.GONE);
			gView=null;
		}else {
			// Fallback image shown when the returned name cannot be loaded.
			bitmapbig= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/demoimg0.png");
			gView.setImageBitmap(bitmapbig);
			gView1.setVisibility(View.GONE);
			loadmore_progressbar.setVisibility(View.GONE);
			loding_txt.setVisibility(View.GONE);
			gView=null;
		}
	}
	/****在doInBackground执行之前 执行******/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
