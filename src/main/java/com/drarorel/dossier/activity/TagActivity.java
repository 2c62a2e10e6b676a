/*
 * Lets the user edit a list of tag names, passed in through the "tagname" extra as space-separated
 * words and shown checked in select_diagnosislist. Suggestions in select_cases_list come from the
 * user's saved tags when the search box is tapped, or from a tag-name lookup when text is typed or
 * dictated. Picking a suggestion, or pressing select_tv, adds a checked tag, and tapping a listed
 * tag toggles its check through mhandler. On leaving by the back image or the back key, the
 * checked names are joined and each one's use count is stored, and the string is returned as
 * result code 1.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SelectAttachmentListAdapter;
import com.drarorel.dossier.adapter.SelectTagListAdapter;
import com.drarorel.dossier.dao.TagDao;
import com.drarorel.dossier.dao.User_TagDao;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.model.Tag;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class TagActivity extends Activity {
	private String tagname;
	private Context context;
	private TextView title_name;
	private ImageView head_back_img;
	private ImageView otherMemo_img;
	private EditText search_editText;
	private ListView select_cases_list;
	private TextView select_tv;
	/**
	 * Tags shown in select_diagnosislist and bound to selectTagListAdapter; only the entries whose
	 * check flag is set at exit are returned and counted.
	 */
	private ArrayList<Tag> listtags = new ArrayList<Tag>();
	private ArrayList<User_Tag> user_Tags = new ArrayList<User_Tag>();
	/**
	 * Current suggestions behind select_cases_list; each search replaces the list, so a clicked
	 * position indexes the latest one.
	 */
	private ArrayList<Tag> tags = new ArrayList<Tag>();
	private SelectAttachmentListAdapter selectListAdapter;
	private ListView select_diagnosislist;
	private SelectTagListAdapter selectTagListAdapter;
	private USCRecognizerDialog recognizer;
	private User_TagDao user_TagDao;
	private TagDao tagDao;

	/**
	 * Runs on the thread that built the activity, which is the main thread. It looks up tags
	 * matching the posted text and rebinds select_cases_list with a new adapter over the result.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tags.clear();
			tags = tagDao.findTagNameByTagName(msg.obj.toString());
			if (tags.size() < 1) {
			}
			selectListAdapter = new SelectAttachmentListAdapter(context, tags);
			select_cases_list.setAdapter(selectListAdapter);
			selectListAdapter.notifyDataSetChanged();
		};
	};
	/**
	 * Lets gobackHandel run its save only once, even if the back image and the back key both fire.
	 */
	private boolean isonClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis);
		// 用于保存后续使用的context对象
		context = TagActivity.this;
		CountlyAgent.setDebugMode(true);
		// initView must run first because init binds an adapter to a view it looks up, and
		// setListener attaches to those views.
		initView();
		init();
		setListener();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("关键字");
		select_cases_list = (ListView) findViewById(R.id.select_cases_list);
		select_diagnosislist = (ListView) findViewById(R.id.select_diagnosislist);
		select_tv = (TextView) findViewById(R.id.select_tv);
		select_tv.setEnabled(true);
		select_tv.setVisibility(View.GONE);
		head_back_img = (ImageView) findViewById(R.id.head_back_img);
		search_editText = (EditText) findViewById(R.id.search_editText);
		search_editText.setHint("解剖、检查、药物、手术操作名称");
		otherMemo_img = (ImageView) findViewById(R.id.otherMemo_img);
	}

	public void init() {
		// The extra must be non-null, since equals is called on it, and "" means no starting tags;
		// for example, "a b" gives two checked tags, "a" and "b".
		tagname = getIntent().getStringExtra("tagname");
		user_TagDao = new User_TagDao(context);
		tagDao = new TagDao(context);
		if (!tagname.equals("")) {
			String tagnames[] = tagname.split(" ");
			for (int i = 0; i < tagnames.length; i++) {
				Tag tag = new Tag();
				tag.setTagname(tagnames[i]);
				tag.setChecked(true);
				listtags.add(tag);
			}
		}
		selectTagListAdapter = new SelectTagListAdapter(context, listtags);
		select_diagnosislist.setAdapter(selectTagListAdapter);
	}

	private void setListener() {
		head_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackHandel();
			}
		});
		search_editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the box offers every saved tag of the current user; their ids are set to
				// "" because only the name is taken from User_Tag.
				user_Tags.clear();
				tags.clear();
				user_Tags = user_TagDao.findAll("" + Util.getUserId(context));
				for (User_Tag user_Tag : user_Tags) {
					Tag tag = new Tag();
					tag.setId("");
					tag.setTagname(user_Tag.getTagname());
					tags.add(tag);
				}
				// The lists become visible only when the user has at least one saved tag.
				if (tags.size() > 0) {
					select_tv.setVisibility(View.VISIBLE);
					select_cases_list.setVisibility(View.VISIBLE);
				}
				selectListAdapter = new SelectAttachmentListAdapter(context,
						tags);
				select_cases_list.setAdapter(selectListAdapter);
				selectListAdapter.notifyDataSetChanged();
			}
		});
		search_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text hides both lists and sends no search; other text is sent
				// untrimmed to handler.
				if (s.toString().trim().length() > 0) {
					select_tv.setVisibility(View.VISIBLE);
					select_cases_list.setVisibility(View.VISIBLE);
					Message mes = new Message();
					mes.obj = s.toString();
					handler.sendMessage(mes);
				} else {
					select_tv.setVisibility(View.GONE);
					select_cases_list.setVisibility(View.GONE);
				}
			}
		});
		select_cases_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clearing the text first only hides the lists, since empty text posts no
						// search, so tags still matches the clicked position.
						search_editText.setText("");
						Tag tag = new Tag();
						tag.setId(tags.get(position).getId());
						tag.setTagname(tags.get(position).getTagname());
						tag.setChecked(true);
						// Names are not checked against those already listed, so the same name can
						// be added twice.
						listtags.add(tag);
						selectTagListAdapter.notifyDataSetChanged();
						select_cases_list.setVisibility(View.GONE);
					}
				});
		select_diagnosislist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped position travels as msg.what to mhandler, which flips that
						// tag's check.
						Message mes = new Message();
						mes.what = position;
						mhandler.sendMessage(mes);
					}
				});
		select_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the typed text as it stands, not trimmed, as a checked tag with an empty
				// id.
				if (!search_editText.getText().toString().equals("")) {
					Tag tag = new Tag();
					tag.setId("");
					tag.setTagname(search_editText.getText().toString());
					tag.setChecked(true);
					listtags.add(tag);
					selectTagListAdapter.notifyDataSetChanged();
					search_editText.setText("");
					selectListAdapter = new SelectAttachmentListAdapter(
							context, tags);
					select_cases_list.setAdapter(selectListAdapter);
					selectListAdapter.notifyDataSetChanged();
				}
			}
		});
		otherMemo_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMUSC", "病程关键词");
				// The recognizer is set up on every tap, with sample rate 16000, the "medical"
				// engine and VAD timeouts of 3000 and 3000.
				recognizer.setSampleRate(16000);
				recognizer.setEngine("medical");
				recognizer.show();
				recognizer.setVADTimeout(3000, 3000);
			}
		});
		// Built after the click listener is attached; this works because that listener reads the
		// field only when tapped.
		recognizer = new USCRecognizerDialog(this, getResources().getString(
				R.string.uscr_api));
		recognizer.setListener(new USCRecognizerDialogListener() {

			@Override
			public void onResult(String result, boolean isLast) {
				// The last character of each result is dropped, for example "abc." becomes "abc".
				// The text goes in at the cursor, or at the end when the cursor is at the end or
				// there is no selection (-1). The edit itself makes afterTextChanged post a search
				// for the whole text, and the post below then follows it with a search for s
				// alone, so the list shown is the one for s.
				if (result.length() > 0) {
					String s = result.substring(0, result.length() - 1);
					int index = search_editText.getSelectionStart();
					if (index >= 0 && index < search_editText.length()) {
						search_editText.getEditableText().insert(index, s);
					} else {
						search_editText.append(s);
					}
					select_tv.setVisibility(View.VISIBLE);
					select_cases_list.setVisibility(View.VISIBLE);
					Message mes = new Message();
					mes.obj = s.toString();
					handler.sendMessage(mes);
				} else {
					select_tv.setVisibility(View.GONE);
					select_cases_list.setVisibility(View.GONE);
				}
			}

			@Override
			public void onEnd(USCError error) {
			}
		});
	}

	/**
	 * Walks listtags in order, and each checked name is appended after a space, so checked "a" and
	 * "b" give " a b", while nothing checked gives "". A name the user has never stored is
	 * inserted with number "0"; otherwise its number is raised by one, for example "4" becomes
	 * "5".
	 */
	protected void gobackHandel() {
		if (isonClick) {
			isonClick = false;
			tags.clear();
			tags = null;
			String tagname = "";
			for (int i = 0; i < listtags.size(); i++) {
				if (listtags.get(i).isChecked()) {
					tagname = tagname + " " + listtags.get(i).getTagname();
					User_Tag user_Tag = user_TagDao.findIdorNumber(listtags
							.get(i).getTagname(), "" + Util.getUserId(context));
					if (user_Tag == null) {
						User_Tag user_Tag1 = new User_Tag();
						user_Tag1.setUserid("" + Util.getUserId(context));
						user_Tag1.setNumber("0");
						user_Tag1.setTagname(listtags.get(i).getTagname());
						user_TagDao.insertUser_Tage(user_Tag1);
					} else {
						user_TagDao.updateNumber(
								user_Tag.getId(),
								"" + Util.getUserId(context),
								""
										+ (Integer.parseInt(user_Tag
												.getNumber()) + 1));
					}
				}
			}
			Intent it = new Intent();
			it.putExtra("tagname", tagname);
			setResult(1, it);
			finish();
		}
	}

	/**
	 * 对按键的监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to gobackHandel and consumed, so the activity closes only after
		// the result is set.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gobackHandel();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Flips the check flag of listtags[msg.what] and redraws the selected list.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int index = msg.what;
			if (listtags.get(index).isChecked()) {
				listtags.get(index).setChecked(false);
			} else {
				listtags.get(index).setChecked(true);
			}
			selectTagListAdapter.notifyDataSetChanged();
		};
	};
}
