/*
 * Loads the attachments of one record, keyed by the first ImageView's tag, on a worker thread.
 * Afterwards it shows each of three icons when at least one attachment of the matching type
 * exists. doInBackground stores the three views in fields for onPostExecute, so execute must pass
 * them in the order image, record, video.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.model.MedicalRecord_Affix;

import java.util.ArrayList;

/**
 *  Data查询首页附件信息
 * 
 */
public class IndexShowImageTask extends AsyncTask<Object, Void, ArrayList<MedicalRecord_Affix>>{

	private ImageView gView;
	private ImageView gView1;
	private ImageView gView2;
	/**
	 * Starts empty, so a view with no tag returns an empty list and no icon changes.
	 */
	private ArrayList<MedicalRecord_Affix>  medicalRecord_Affixs=new ArrayList<MedicalRecord_Affix>();
	private MedicalRecord_AffixDao medicalRecord_AffixDao;
	public IndexShowImageTask(Context context){
		medicalRecord_AffixDao=new MedicalRecord_AffixDao(context);
	}

	@Override
	public synchronized ArrayList<MedicalRecord_Affix> doInBackground(Object... params) {
		// 按病历查询附件
		ImageView img_icon=(ImageView) params[0];
		ImageView record_icon=(ImageView) params[1];
		ImageView vide_icon=(ImageView) params[2];
		gView=img_icon;
		gView1=record_icon;
		gView2=vide_icon;
		if (img_icon.getTag()!=null) {
			// The tag string is the record key passed to the DAO.
			medicalRecord_Affixs= medicalRecord_AffixDao.findFiletypeMedicalRecord_Affix(img_icon.getTag().toString());
		}
		return medicalRecord_Affixs;
	}
	/****
	 * onPostExecute  会在doInBackground执行完之后执行
	 * ****/
	@Override
	protected void onPostExecute(ArrayList<MedicalRecord_Affix> result) {
		String imageno="";
		String recordno="";
		String videono="";
		for (MedicalRecord_Affix medicalRecord_Affixs : result) {
			if (medicalRecord_Affixs.getFiletype().equals("image")) {
				imageno="image";
			}
			if (medicalRecord_Affixs.getFiletype().equals("record")) {
				recordno="record";
			}
			// Matches the stored type spelled "vedio". The flag value itself only needs to be
			// non-empty.
			if (medicalRecord_Affixs.getFiletype().equals("vedio")) {
				videono="video";
			}
		}
		// Icons are only ever made visible here, never hidden, so the layout's initial visibility
		// covers the no-match case.
		if (imageno.length()>0) {
			gView.setVisibility(View.VISIBLE);
		}
		if (recordno.length()>0) {
			gView1.setVisibility(View.VISIBLE);
		}
		if (videono.length()>0) {
			gView2.setVisibility(View.VISIBLE);
		}
	}
	/****在doInBackground执行之前 执行******/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
