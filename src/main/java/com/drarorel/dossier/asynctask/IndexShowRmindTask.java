/*
 * Looks up reminders for the record whose key is the ImageView's tag, off the UI thread. It shows
 * that view when any reminder exists, keeping the view from execute in a field for onPostExecute.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.drarorel.dossier.dao.User_RemindDao;
import com.drarorel.dossier.model.User_Remind;

import java.util.ArrayList;

/**
 *  Data查询首页提醒
 * 
 */
public class IndexShowRmindTask extends AsyncTask<Object, Void, ArrayList<User_Remind>>{

	private ImageView gView;
	/**
	 * Empty by default, so an untagged view yields no reminders and leaves the icon alone.
	 */
	private ArrayList<User_Remind>  user_Reminds=new ArrayList<User_Remind>();
	private User_RemindDao user_RemindDao;
	public IndexShowRmindTask(Context context){
		user_RemindDao=new User_RemindDao(context);
	}

	@Override
	public synchronized ArrayList<User_Remind> doInBackground(Object... params) {
		// 按病历查询提醒
		ImageView time_icon=(ImageView) params[0];
		gView=time_icon;
		if (time_icon.getTag()!=null) {
			user_Reminds= user_RemindDao.findAll(time_icon.getTag().toString());
		}
		return user_Reminds;
	}
	/****
	 * onPostExecute  会在doInBackground执行完之后执行
	 * ****/
	@Override
	protected void onPostExecute(ArrayList<User_Remind> result) {
		// An empty result leaves visibility unchanged; the icon is never hidden here.
		if (result.size()>0) {
			gView.setVisibility(View.VISIBLE);
		}
	}
	/****在doInBackground执行之前 执行******/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
