/*
 * Makes sure the full file for a shared record attachment is present under the record directory,
 * checking the cache keyed by size plus name, then the local file, then downloading it. It returns
 * the name, and onPostExecute decodes the file from disk and shows it or the placeholder_pic
 * background. Here size only prefixes the cache key and is not a decode size.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarorel.dossier.R;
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
public class ShareMedicalrecordBigListHttpTask extends AsyncTask<Object, Void, String>{
	private ImageView gView;
	private Context context;
	private String ShareUID;
	private String UserID;
	/**
	 * Used only as the cache-key prefix.
	 */
	private int size;
	private String type;
	private String imageurl;
	private Bitmap bitmapbig;
	public ShareMedicalrecordBigListHttpTask(Context context,String type,int size,String UserID,String ShareUID){
		this.context=context;
		this.ShareUID=ShareUID;
		this.UserID=UserID;
		this.size=size;
		this.type=type;
	}

	@Override
	public synchronized String doInBackground(Object... params) {
		Bitmap readBitMap =null;
		ImageView gView=(ImageView) params[0];
		this.gView=gView;
		InputStream inStream = null;

		if (gView.getTag()!=null) {
			try {
				imageurl=gView.getTag().toString();
				if (type.equals("vedio")) {
					// For example, "clip.mp4" becomes "b_clip.jpeg". A name without ".mp4" makes
					// indexOf return -1, substring throws, and the catch returns null.
					imageurl="b_"+imageurl.substring(0, imageurl.indexOf(".mp4"))+".jpeg";
				}
				readBitMap =Util.getLocalImage(size+imageurl);
				if (readBitMap==null) {
					readBitMap= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/"+imageurl);
				     if (readBitMap==null) {
				    	String baseDir=new File(IOUtils.getExternalDirForRecord().toString()).getCanonicalPath();
				    	// Rejects names that resolve outside the record directory after
				    	// canonicalisation.
				    	if (!new File(baseDir+"/"+imageurl).getCanonicalPath().startsWith(baseDir+File.separator)) {
				    		return null;
				    	}
				    	// 得到要访问的服务器的链接，根据得到的路径封装成URL对象
				    	URL myUrl = new URL(AppUrls.ATTACHMENT_DOWNLOAD+UserID+"/"+ShareUID+"/"+imageurl);
				    	// 得到URL对象之后再封装成HttpURLConnection对象
				    	HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
				    	// 设置可从服务器读取内容
				    	conn.setDoInput(true);
				    	// 连接网络
				    	conn.connect();
			    
				    		FileOutputStream outStream = null;
				    		// The whole response is read into memory and written at once. The
				    		// nested finally blocks close the output, then the input, then
				    		// disconnect, even when an earlier close throws.
				    		try {
				    		// 得到输入流
				    		inStream = conn.getInputStream();
				    		byte[] data = Util.readInputStream(inStream);
				    		File outFile = new File(IOUtils.getExternalDirForRecord().toString()+"/"+imageurl);
				    		outStream = new FileOutputStream(outFile);
				    		outStream.write(data);
				    		} finally {
				    			try {
				    				if (outStream != null) {
				    					outStream.close();
				    				}
				    			} finally {
				    				try {
				    					if (inStream != null) {
				    						inStream.close();
				    					}
				    				} finally {
				    					conn.disconnect();
				    				}
				    			}
				    		}
							readBitMap= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/"+imageurl);
							Util.PutimageCache(size+imageurl, readBitMap);
		                }else {
		                	Util.PutimageCache(size+imageurl, readBitMap);
							} 
			          }
			} catch (Exception e) {
				return null;
			}
  
		}
		// Recycles readBitMap only when it is not the very object getLocalImage now returns for
		// the same key, so the bitmap the cache hands out is left intact.
		if (readBitMap!=null && readBitMap != Util.getLocalImage(size+imageurl)) {
			readBitMap.recycle();
		}

		// When the tag is null, this returns whatever imageurl already held, which is null on a
		// fresh task.
		return imageurl;
	}
	/****
	 * onPostExecute  会在doInBackground执行完之后执行
	 * ****/
	@Override
	protected void onPostExecute(String result){
		
		// Decodes the file again from disk, independent of the bitmap handled in doInBackground.
		bitmapbig= Util.loadBitmapFromFile(context, IOUtils.getExternalDirForRecord().toString()+"/"+result);
		if (bitmapbig!=null) {
			gView.setImageBitmap(bitmapbig);
			gView=null;
		}else {
			
			gView.setBackgroundResource(R.drawable.placeholder_pic);
			gView=null;
		}
	}
	/****在doInBackground执行之前 执行******/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
