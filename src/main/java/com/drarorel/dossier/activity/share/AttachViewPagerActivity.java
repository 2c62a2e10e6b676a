/*
 * Shows a record's attachments in a swipeable pager, with a note, keyword, category and date line
 * for the visible one. The intent supplies "affixuid", a comma list of attachment ids behind one
 * leading character, and "uid", the file path to open first. Each id is loaded through the DAO,
 * using the no-user lookup when the user id is "0". A handler message builds the adapter and fills
 * the captions for the index in item, and page changes refill them. Deleting, offered only when
 * the user id is not "0", marks the attachment in two tables off the main thread, drops it from
 * the list and posts the handler again.
 */
package com.drarorel.dossier.activity.share;

import androidx.fragment.app.FragmentActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.adapter.PreviewImagePagerAdapter;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class AttachViewPagerActivity extends FragmentActivity implements
		ViewChangeListener {
	private Context context;
	private ViewPager awesomePager;
	private PreviewImagePagerAdapter awesomeAdapter;
	private View delete_img;
	private ImageView newcases_back_img;
	private TextView filedescription;
	private TextView attachtag;
	private TextView attachtype;
	/**
	 * The uid of the attachment now shown; the delete task acts on it.
	 */
	private String deleteimguid;

	private MedicalRecord_AffixDao medicalRecord_AffixDao;
	private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs;
	/**
	 * The index of the visible page. It is set by init, by onPageSelected, and adjusted after a
	 * delete.
	 */
	private int item;
	private String affixuid;
	private String uid;
	private ProgressDialog mDialog;

	private Event_Attach_RDao event_Attach_RDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		context = this;
		initView();
		init();
		setListener();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		filedescription = (TextView) findViewById(R.id.filedescription);
		attachtag = (TextView) findViewById(R.id.attachtag);
		attachtype = (TextView) findViewById(R.id.attachtype);
		delete_img = findViewById(R.id.delete_img);
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		medicalRecord_AffixDao = new MedicalRecord_AffixDao(context);
		event_Attach_RDao = new Event_Attach_RDao(context);
		medicalRecord_Affixs = new ArrayList<MedicalRecord_Affix>();
		uid = getIntent().getStringExtra("uid");
		affixuid = getIntent().getStringExtra("affixuid");
		// Drops the first character, so ",a1,a2" becomes "a1,a2" and splits into ["a1","a2"]. The
		// extra must be present and non-empty, or substring throws.
		affixuid = affixuid.substring(1, affixuid.length());
		String[] Uid = affixuid.split(",");
		for (int i = 0; i < Uid.length; i++) {
			// The user id is checked on every iteration to choose between the no-user and the
			// normal lookup.
			if ("0".equals(Util.getUserId(context))) {

				medicalRecord_Affixs.add(medicalRecord_AffixDao
						.noUserfindMedicalRecord_Affix(Uid[i]));
			} else {
				medicalRecord_Affixs.add(medicalRecord_AffixDao
						.findMedicalRecord_Affix(Uid[i]));
			}
		}
		// Picks the attachment whose file path equals the "uid" extra. With duplicates the last
		// match wins; with no match item keeps its default of 0.
		for (int i = 0; i < medicalRecord_Affixs.size(); i++) {
			if (uid.equals(medicalRecord_Affixs.get(i).getFilepath())) {
				item = i;
			}
		}
		Message msg = new Message();
		// The message is handled later on the main thread, after onCreate has returned and the
		// listeners are set.
		handler.sendMessage(msg);
	}

	/**
	 * A new adapter is built on every message, so after a delete the pager rebinds to the shorter
	 * list and jumps to item.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			awesomeAdapter = new PreviewImagePagerAdapter(
					AttachViewPagerActivity.this, context, medicalRecord_Affixs);
			awesomePager.setAdapter(awesomeAdapter);
			awesomePager.setCurrentItem(item);
			awesomeAdapter.notifyDataSetChanged();
			// The caption logic repeats in onPageSelected; the two must change together.
			deleteimguid = medicalRecord_Affixs.get(item).getUid();
			// 如果该附件有备注的话
			if (medicalRecord_Affixs.get(item).getFiledescription().length() > 0) {
				filedescription.setText("备注：" + medicalRecord_Affixs.get(item).getFiledescription());
			} else {
				filedescription.setText("备注：" + "无");
			}
			// 如果该附件有关键词的话
			if (medicalRecord_Affixs.get(item).getAttachtag().length() > 0) {
				attachtag.setText("关键词：" + medicalRecord_Affixs.get(item).getAttachtag());
			} else {
				attachtag
						.setText("关键词：" + "暂无关键词");
			}
			// 如果该附件有分类的话
			if (medicalRecord_Affixs.get(item).getAttachtype().length() > 0) {
				attachtype.setText("分类：" + medicalRecord_Affixs.get(item).getAttachtype()
						+ " 日期：" + medicalRecord_Affixs.get(item).getTimetag());
			} else {
				attachtype.setText("分类：" + "暂无分类"
						+ " 日期：" + medicalRecord_Affixs.get(item).getTimetag());
			}
		};
	};

	private void setListener() {
		awesomePager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int index) {
				item = index;
				// Updating deleteimguid here keeps delete aimed at the visible page.
				deleteimguid = medicalRecord_Affixs.get(index).getUid();
				// 如果该附件有备注的话
				if (medicalRecord_Affixs.get(index).getFiledescription().length() > 0) {
					filedescription.setText("备注：" + medicalRecord_Affixs.get(index)
							.getFiledescription());
				} else {
					filedescription.setText("备注：" + "无");
				}
				// 如果该附件有关键词的话
				if (medicalRecord_Affixs.get(index).getAttachtag().length() > 0) {
					attachtag.setText("关键词："
							+ medicalRecord_Affixs.get(index).getAttachtag());
				} else {
					attachtag.setText("关键词：" + "暂无关键词");
				}
				// 如果该附件有分类的话
				if (medicalRecord_Affixs.get(index).getAttachtype().length() > 0) {
					attachtype.setText("分类："
							+ medicalRecord_Affixs.get(index).getAttachtype()
							+ " 日期："
							+ medicalRecord_Affixs.get(index).getTimetag());
				} else {
					attachtype.setText("分类：" + "暂无分类" + " 日期："
							+ medicalRecord_Affixs.get(index).getTimetag());
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});

		// Without this listener, tapping delete does nothing for user id "0".
		if (!"0".equals(Util.getUserId(context))) {
			delete_img.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					Util.setSave(true);
					new DeleteImagAsync().execute();
				}
			});
		}

		newcases_back_img.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

	}

	public class DeleteImagAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Disabling the button stops a second tap from starting another delete on the same
			// item until onPostExecute enables it again.
			delete_img.setEnabled(false);
			// Id 0 maps to the single ProgressDialog that onCreateDialog creates once;
			// onPostExecute later dismisses it.
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params) {
			// Both tables are updated for the same uid; the entry leaves the in-memory list afterwards.
			medicalRecord_AffixDao.updateMedicalRecord_AffixStatus(deleteimguid);

			event_Attach_RDao.updateEvent_Attach_RStatus(deleteimguid);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Removes by position. With three items and item 2 deleted, the size becomes 2, item
			// equals the size and steps back to 1. Deleting item 0 keeps index 0, which now shows
			// the former second item.
			medicalRecord_Affixs.remove(item);
			delete_img.setEnabled(true);
			// When the last attachment is removed, the activity finishes instead of redrawing, and
			// the dialog is still dismissed below.
			if (medicalRecord_Affixs.size() == 0) {
				finish();
			} else {
				if (item == medicalRecord_Affixs.size()) {
					item = item - 1;
				}
				Message msg = new Message();
				handler.sendMessage(msg);
			}
			mDialog.dismiss();
		}
	}

	/**
	 * 实现返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. Other keys return false without calling the superclass.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// The dialog is created on the first request and reused afterwards, so mDialog is set
			// before any delete completes.
			if (mDialog == null) {
				mDialog = new ProgressDialog(this);
				mDialog.setMessage("请稍等，图片删除中...");
				mDialog.setIndeterminate(true);
			}
			dialog = mDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void viewChanged() {

	}
}
