/*
 * Loads a thumbnail for a shared record into the ImageView passed to execute. It tries the cache
 * keyed by size plus tag, then the local file <record dir>/<type><tag> decoded at size by size.
 * Otherwise it downloads from the attachment URL built from UserID, ShareUID, type and tag,
 * decodes the stream directly, caches it and saves it at quality 100. The constructor accepts a
 * context but does not keep it. onPostExecute sets the bitmap or falls back to the image_list
 * background.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  网络获取主页缩略小图
 * 
 */
public class ShareMedicalrecordListHttpTask extends AsyncTask<Object, Void, Bitmap>{
	private ImageView gView;
	private String ShareUID;
	private String UserID;
	private int size;
	private String type;
	public ShareMedicalrecordListHttpTask(Context context,String type,int size,String UserID,String ShareUID){
		this.ShareUID=ShareUID;
		this.UserID=UserID;
		this.size=size;
		this.type=type;

	}

	@Override
	public synchronized Bitmap doInBackground(Object... params) {
		Bitmap bitmap=null;
		ImageView gView=(ImageView) params[0];
		this.gView=gView;
		if (gView.getTag()!=null) {
			try {
				String imageurl=gView.getTag().toString();
				bitmap =Util.getLocalImage(size+imageurl);
				if (bitmap==null) {
					bitmap=ImageUtil.decodeBitmapFromFile(IOUtils.getExternalDirForRecord().toString()+"/"+type+imageurl, size, size);
				     if (bitmap==null) {
				    	String baseDir=new File(IOUtils.getExternalDirForRecord().toString()).getCanonicalPath();
				    	// Rejects tags that resolve outside the record directory once
				    	// canonicalised with the type prefix.
				    	if (!new File(baseDir+"/"+type+imageurl).getCanonicalPath().startsWith(baseDir+File.separator)) {
				    		return null;
				    	}
				    	// 得到要访问的服务器的链接，根据得到的路径封装成URL对象
				    	URL myUrl = new URL(AppUrls.ATTACHMENT_DOWNLOAD+UserID+"/"+ShareUID+"/"+type+imageurl);
				    	// 得到URL对象之后再封装成HttpURLConnection对象
				    	HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
				    	InputStream inStream = null;
				    	try {
				    	// 设置可从服务器读取内容
				    	conn.setDoInput(true);
				    	// 连接网络
				    	conn.connect();
			    		// 得到输入流
			    		inStream = conn.getInputStream();
			    		// Decoded at the server's full size, not size by size. The stream is
			    		// closed and the connection dropped in finally.
			    		bitmap = BitmapFactory.decodeStream(inStream);
				    	} finally {
				    		try {
				    			if (inStream != null) {
				    				inStream.close();
				    			}
				    		} finally {
				    			conn.disconnect();
				    		}
				    	}
						Util.PutimageCache(size+imageurl, bitmap);
						// The saved file lets the next run succeed at the local decode step.
						ImageUtil.saveBitmap(IOUtils.getExternalDirForRecord().toString()+"/"+type+imageurl, bitmap, 100);
		                }else {
		                	Util.PutimageCache(size+imageurl, bitmap);
							} 
			          }
			} catch (Exception e) {
				// Any exception yields null, so the placeholder background is shown.
				return null;
			}
		}

		return bitmap;
	}
	/****
	 * onPostExecute  会在doInBackground执行完之后执行
	 * ****/
	@Override
	protected void onPostExecute(Bitmap bitmap){
		
		if (bitmap!=null) {
				gView.setImageBitmap(bitmap);
				gView=null;
		}else {
			gView.setBackgroundResource(R.drawable.image_list);
			gView=null;
		}
	}
	/****在doInBackground执行之前 执行******/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
