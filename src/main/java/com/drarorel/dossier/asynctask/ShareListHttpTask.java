/*
 * Loads a thumbnail for a shared item into the ImageView passed to execute. It tries the cache
 * keyed by size plus tag, then decodes the local file <record dir>/<type><tag> at size by size,
 * then downloads the file from the shared-attachment URL, saves it and decodes it. The bitmap goes
 * to onPostExecute, which sets it or falls back to the zhanwei background.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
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
public class ShareListHttpTask extends AsyncTask<Object, Void, Bitmap>{
	private ImageView gView;
	private Context context;
	private String ShareUID;
	private String UserID;
	/**
	 * Decode width and height, and the cache-key prefix. For example, size 120 with tag "a.jpg"
	 * gives the key "120a.jpg".
	 */
	private int size;
	/**
	 * Prefix joined to the tag in both the local file name and the URL path.
	 */
	private String type;
	public ShareListHttpTask(Context context,String type,int size,String UserID,String ShareUID){
		this.context=context;
		this.ShareUID=ShareUID;
		this.UserID=UserID;
		this.size=size;
		this.type=type;
	}

	@Override
	public synchronized Bitmap doInBackground(Object... params) {
		// Called with the context before loading; its result is not used.
		Util.getThisProcessMemeryInfo(context);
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
				    	// Rejects a tag that, once canonicalised with the type prefix, resolves
				    	// outside the record directory. The null result leads to the placeholder.
				    	if (!new File(baseDir+"/"+type+imageurl).getCanonicalPath().startsWith(baseDir+File.separator)) {
				    		return null;
				    	}
				    	// 得到要访问的服务器的链接，根据得到的路径封装成URL对象
				    	URL myUrl = new URL(AppUrls.SHARED_ATTACHMENT_UPLOAD+UserID+"/"+ShareUID+"/"+type+imageurl);
				    	// 得到URL对象之后再封装成HttpURLConnection对象
				    	HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
				    	// 设置可从服务器读取内容
				    	conn.setDoInput(true);
				    	// 连接网络
				    	conn.connect();
			    		// 得到输入流
			    		InputStream inStream = conn.getInputStream();
			    		File fileName=new File(IOUtils.getExternalDirForRecord().toString()+"/"+type+imageurl);
			    		
						// Parent folders and an empty file are created first, so the write below
						// has a target.
						File file =new File(fileName.toString());
						//现在不存在
						if(!file.exists()){
							//判断该文件的父级目录是否存在
							if (!(file.getParentFile().exists())) {
								//创建父级目录
								file.getParentFile().mkdirs();
							}
							//创建文件
							file.createNewFile();
						}
				        try {
				        FileOutputStream fs=new FileOutputStream(file);
				        try {
				        byte[] buffer =new byte[4096];//读取
				        int len;
				        // Copies the response in 4096-byte chunks rather than reading it whole
				        // into memory.
				        while ((len = inStream.read(buffer)) != -1) {//循环写入
				        	fs.write(buffer, 0,len);
				        }
				        } finally {
				        fs.close();
				        }
				        } finally {
				        // The file stream closes first, then the input stream, and the connection
				        // is dropped even if closing throws.
				        try {
				        inStream.close();
				        } finally {
				        conn.disconnect();
				        }
				        }
				        
				        bitmap= ImageUtil.decodeBitmapFromFile(IOUtils.getExternalDirForRecord().toString()+"/"+type+imageurl, size, size);
				        Runtime.getRuntime().gc();
						Util.PutimageCache(size+imageurl, bitmap);
		                }else {
		                	Util.PutimageCache(size+imageurl, bitmap);
							} 
			          }
			} catch (Exception e) {
				// Any exception yields null, which onPostExecute turns into the placeholder.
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
			// setBackgroundResource leaves any image already set on the view in place.
			gView.setBackgroundResource(R.drawable.zhanwei);
			gView=null;
		}
	}
	/****在doInBackground执行之前 执行******/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
