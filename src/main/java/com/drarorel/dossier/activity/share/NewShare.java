/*
 * Collects a discussion share (recipients from friends and groups, one medical record or a set of
 * picture files, a comment and a tag) and uploads it in the background. onCreate binds the views,
 * reads the recipients and an optional record uid from the launching intent, then wires listeners
 * that open picker activities by request code. onActivityResult folds their results back into
 * picurl, medicalRecordUID, ckfriends and ckgroups. ShareType records which kind of content was
 * chosen, and ShareRecordTask reads it and the shared fields to build the request. Picture
 * thumbnails are redrawn by posting an empty message to handler.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.drarorel.dossier.dao.BuddyGroupMemberDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.ShareComment;
import com.drarorel.dossier.model.ShareInfo;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.model.ShareInfoTag;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class NewShare extends Activity{
	private final String TAG = NewShare.class.getSimpleName();
	/**
	 * Keys for saved instance state; FRIENDS and GROUPS equal the extra keys that
	 * resetPanelistNameView reads, so restoring can reuse that method unchanged.
	 */
	private static String FRIENDS = "ckfriends";
	private static String GROUPS = "ckgroups";
	private static String MEDICAL_RECORD_ID = "medicalRecordId";
	private static String PICTURE_PATHS = "picurl";
	private static String SHARE_TYPE = "shareType";
	public  LinearLayout ll_groupmanage_index;
	private Context context;
	private TextView add_fg_tv;
	private LinearLayout add_share_ll;
	private EditText comment,tag;
	private ImageView share_documen,share_photograph,share_picture;
	private RelativeLayout select_share_to;
	/**
	 * Full file paths of the chosen pictures. Picker results append to it and nothing here removes
	 * entries. An empty list together with a null medicalRecordUID means there is nothing to
	 * share.
	 */
	private ArrayList<String> picurl = new ArrayList<String>();
	private ArrayList<Friends> ckfriends = new ArrayList<Friends>();
	private ArrayList<BuddyGroup> ckgroups = new ArrayList<BuddyGroup>();
	private TextView patient_name;
	private LinearLayout sliding_img;
	/**
	 * marginssize is the right margin of each thumbnail slot, and thislinnumber picks which row of
	 * three setView fills in its default case.
	 */
	private int marginssize,linnumber,remainder,thislinnumber;
	/**
	 * Stays "0" until content is chosen, becomes "1" when a record is bound and "2" when pictures
	 * are added; ShareRecordTask sends the record only for "1" and sends pictures otherwise.
	 */
	private String ShareType = "0";
	/**
	 * init overwrites this with the "uid" extra, which may be null; the null check in
	 * shareContentBeEmpty and the cancel listener depends on that.
	 */
	private String medicalRecordUID = "";
	private RelativeLayout relativeLayout_bind_record;
	private RelativeLayout relativeLayout_set_patient_privacy;
	private RelativeLayout relativeLayout_privacy_information_memo;
	private ProgressDialog mDialog;
	private TextView comment_size;
	private BuddyGroupMemberDao buddyGroupMemberDao;
	private MedicalRecordDao medicalRecordDao;
	private TextView panelist_name,patient_privacy_states;
	/**
	 * "1" means the patient is hidden and "2" visible; setPrivacyType toggles it, and it is sent
	 * only with a record share.
	 */
	private String privacyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newshare);
		
		// Keeps the soft keyboard closed when the screen opens, even though comment and tag are
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		// initView must run first because init and setListener write to and attach listeners on
		// the views it looks up.
		initView();
		init();
		setListener();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Recipients were saved under the same keys the recipient picker returns, so the same
		// reset path rebuilds the lists and the name label.
		resetPanelistNameView(savedInstanceState);
		// setPatientName ignores a blank id, so the record rows are shown again only when a record
		// had been bound.
		setPatientName(savedInstanceState.getString(MEDICAL_RECORD_ID));
		ArrayList<String> savedPics = (ArrayList<String>) savedInstanceState.getSerializable(PICTURE_PATHS);
		if (savedPics != null && !savedPics.isEmpty()) {
			picurl = savedPics;
			add_share_ll.setVisibility(View.GONE);
			ll_groupmanage_index.setVisibility(View.VISIBLE);
			// The empty message makes handler redraw the thumbnails from the restored picurl.
			handler.sendMessage(new Message());
		}
		String savedType = savedInstanceState.getString(SHARE_TYPE);
		if (savedType != null) {
			ShareType = savedType;
		}
		// Calling super last lets the framework restore view state such as the typed comment and
		// tag after the fields above are set.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(FRIENDS,ckfriends);
		outState.putSerializable(GROUPS, ckgroups);
		outState.putString(MEDICAL_RECORD_ID,medicalRecordUID);
		outState.putSerializable(PICTURE_PATHS, picurl);
		outState.putString(SHARE_TYPE, ShareType);
		super.onSaveInstanceState(outState);
	}
	
	
	private void initView(){
		comment = (EditText) findViewById(R.id.comment);
		tag = (EditText) findViewById(R.id.tag);
		add_fg_tv = (TextView) findViewById(R.id.add_fg_tv);
		ll_groupmanage_index = (LinearLayout) findViewById(R.id.ll_groupmanage_index);
		select_share_to = (RelativeLayout) findViewById(R.id.select_share_to);
		share_documen = (ImageView) findViewById(R.id.share_documen);
		share_photograph = (ImageView) findViewById(R.id.share_photograph);
		share_picture = (ImageView) findViewById(R.id.share_picture);
		add_share_ll = (LinearLayout) findViewById(R.id.add_share_ll);
		patient_name = (TextView) findViewById(R.id.patient_name);
		sliding_img = (LinearLayout) findViewById(R.id.sliding_img);
		comment_size = (TextView)findViewById(R.id.comment_size);
		relativeLayout_bind_record = (RelativeLayout) findViewById(R.id.bind_record);
		relativeLayout_set_patient_privacy = (RelativeLayout)findViewById(R.id.relativeLayout_set_patient_privacy);
		relativeLayout_privacy_information_memo = (RelativeLayout)findViewById(R.id.relativeLayout_privacy_information_memo);
		panelist_name = (TextView)findViewById(R.id.panelist_name);
		patient_privacy_states = (TextView)findViewById(R.id.patient_privacy_states);
	}

	/**
	 * Requires the launching intent to carry extras with both recipient lists, because getPanelist
	 * iterates them without a null check.
	 */
	public void init(){
		CountlyAgent.setDebugMode(true);
		this.medicalRecordDao = new MedicalRecordDao(context);
		this.buddyGroupMemberDao = new BuddyGroupMemberDao(context);
		ckfriends = (ArrayList<Friends>) getIntent().getExtras().getSerializable("ckfriends");
		ckgroups = (ArrayList<BuddyGroup>) getIntent().getExtras().getSerializable("ckgroups");
		setPanelistNameView(getPanelist(ckfriends, ckgroups));
		medicalRecordUID = getIntent().getStringExtra("uid");
		// The presence of a "uid" extra switches to record mode: ShareType "1", the record,
		// privacy and memo rows shown, the picker row hidden.
		if(medicalRecordUID !=null){
			ShareType = "1";
			add_share_ll.setVisibility(View.GONE);
			relativeLayout_bind_record.setVisibility(View.VISIBLE);
			relativeLayout_set_patient_privacy.setVisibility(View.VISIBLE);
			relativeLayout_privacy_information_memo.setVisibility(View.VISIBLE);
			MedicalRecord medicalRecord = medicalRecordDao.findMedicalRecord(medicalRecordUID);
			patient_name.setText(getPatientName(medicalRecord));
		}else{
			add_share_ll.setVisibility(View.VISIBLE);
			relativeLayout_bind_record.setVisibility(View.GONE);
			relativeLayout_set_patient_privacy.setVisibility(View.GONE);
			relativeLayout_privacy_information_memo.setVisibility(View.GONE);
		}
		// The label starts as "不可见" (hidden) and switches to "可见" (visible) only when privacyType
		// resolves to "2".
		patient_privacy_states.setText("不可见");
		privacyType = initPrivacyType();
		if(privacyType.equals("2")) patient_privacy_states.setText("可见");
	}
	
	private String initPrivacyType(){
		// A missing or blank extra defaults to "1", the hidden state.
		return StringUtils.isBlank(getIntent().getStringExtra("privacyType"))?"1":getIntent().getStringExtra("privacyType");
	}
	
	private void setListener(){
		patient_privacy_states.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setPrivacyType();
			}
		});
		
		// Request code 3. The current selections are sent under the keys that
		// resetPanelistNameView reads when the result comes back.
		select_share_to.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMinitiatediscussion", "选择参与讨论的成员");
				Intent intent = new Intent(context,SharetoListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ckfriends", ckfriends);
				bundle.putSerializable("ckgroups", ckgroups);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
			}
		});
		
		share_documen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMinitiatediscussion", "添加病历");
				// Request code 0; the returned "uid" goes through setPatientName.
				Intent intent = new Intent(context,ShareMedicalListActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		share_photograph.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The capture screen opens only when CameraUtil reports no camera problem, and its
				// result uses request code 1.
				if (!CameraUtil.willWarnCameraNotAvailable(NewShare.this)) {
					CountlyAgent.onEvent(context, "UMinitiatediscussion", "拍照");
					Intent intent = new Intent(context,ShareContinuousCaptureActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		share_picture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMinitiatediscussion", "从相册选择");
				Intent intent = new Intent(context,ShareImageGridViewActivity.class);
				// This button sends "0" as maxImage, while the thumbnail area set up in setView
				// sends the current picture count.
				intent.putExtra("maxImage", "0");
				startActivityForResult(intent, 2);
			}
		});
		
		add_fg_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doShare();
			}
		});
		
		// This view acts as a cancel action: if any recipient, picture or record is chosen, a
		// confirmation dialog appears first, and only its positive button finishes the activity.
		sliding_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(ckfriends.size()>0||ckgroups.size()>0||picurl.size()>0||medicalRecordUID!=null){
					new AlertDialog.Builder(context).setTitle("您将放弃此次操作？").setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {}
							}).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									finish();
								}
							}).show();
				}else{
					finish();
				}
			}
		});

		// Limits the comment to 140 characters and shows how many remain; with 130 characters
		// typed, comment_size shows 10.
		comment.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				int number = 140 - s.length();
				comment_size.setText("" + number);
				selectionStart = comment.getSelectionStart();
				selectionEnd = comment.getSelectionEnd();
				// Past 140, the character just before the cursor is deleted, the text is reset and
				// the cursor is moved to the end.
				if (temp.length() > 140) {
					Toast.makeText(context,"评论不能多余140个字符", Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					comment.setText(s);
					comment.setSelection(s.length());
				}
			}
		});
		
		// Same trimming scheme as the comment but with a 10 character limit and no counter.
		tag.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart = tag.getSelectionStart();
				selectionEnd = tag.getSelectionEnd();
				if (temp.length() > 10) {
					Toast.makeText(context,"标签不能多余10个字符", Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					tag.setText(s);
					tag.setSelection(s.length());
				}
			}
		});
		
		relativeLayout_bind_record.setOnClickListener(new OnClickListener() {
			// Binding or replacing the record opens the same record list with request code 0 as
			// the share_documen button.
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMinitiatediscussion", "添加病历");
				Intent intent = new Intent(context,ShareMedicalListActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * The label text decides the new state, so the label and privacyType always change together.
	 */
	private void setPrivacyType() {
		if(patient_privacy_states.getText().toString().equals("可见")){
			patient_privacy_states.setText("不可见");
			privacyType = "1";
		}else{
			patient_privacy_states.setText("可见");
			privacyType = "2";
		}
	}
 	
	/**
	 * Checks run in a fixed order (recipients, content, network) and only the first failure is
	 * reported; the upload starts only when all three pass.
	 */
	private void doShare() {
		if (sharePersonBeEmpty()){
			Toast.makeText(context, context.getResources().getString(R.string.share_person_can_not_be_empty), Toast.LENGTH_SHORT).show();
		}else if(shareContentBeEmpty()){
			Toast.makeText(context, context.getResources().getString(R.string.please_add_a_medical_record_or_picture), Toast.LENGTH_SHORT).show();
		}else if (NetworkUtils.noNetworkConnection(context)) {
			Toast.makeText(context,context.getResources().getString(R.string.tipinfo_network_interrupte1), Toast.LENGTH_SHORT).show();
		} else {
			new ShareRecordTask().execute();
		}
	}
	
	private boolean shareContentBeEmpty(){
		return picurl.size()<1&&medicalRecordUID==null;
	}
	
	private boolean sharePersonBeEmpty(){
		return ckfriends.size() < 1 && ckgroups.size() < 1;
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as from a picker closed without a result, is ignored for every request
		// code.
		if (data != null) {
			if (requestCode == 0) {
				setPatientName(data.getStringExtra("uid"));
			}
			
			// Pictures from capture (code 1) are appended, so repeated picks add up, and ShareType
			// becomes "2" even if a record was bound earlier.
			if (requestCode == 1&& !data.getExtras().getSerializable("picpaths").equals("")) {
				ShareType = "2";
				add_share_ll.setVisibility(View.GONE);
				ll_groupmanage_index.setVisibility(View.VISIBLE);
				ll_groupmanage_index.removeAllViews();

				ArrayList<String> picpaths = (ArrayList<String>) data.getExtras().getSerializable("picpaths");
				for (String strurl : picpaths) {
					picurl.add(strurl);
				}
				Message msg = new Message();
				handler.sendMessage(msg);
			}
			
			// Gallery results (code 2) are handled like capture results, but inside a try; on an
			// exception it is logged and any fields already changed stay changed.
			if (requestCode == 2&&!data.getExtras().getSerializable("picpaths").equals("")) {
				try {
					ShareType = "2";
					add_share_ll.setVisibility(View.GONE);
					ll_groupmanage_index.setVisibility(View.VISIBLE);
					ll_groupmanage_index.removeAllViews();

					ArrayList<String> picpaths = (ArrayList<String>) data.getExtras().getSerializable("picpaths");
					for (String strurl : picpaths) { 
						picurl.add(strurl);
					}
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}

			}

			if (requestCode == 3) {
				// Replaces the recipient lists with the picker's selection and refreshes the
				// label.
				resetPanelistNameView(data.getExtras());
			}
		}
	}
	
	/**
	 * A blank id changes nothing; otherwise the record is bound, ShareType becomes "1", and the
	 * patient name is read from the local record, which must exist for getPatientName.
	 */
	private void setPatientName(String medicalRecordId){
		if(!StringUtils.isBlank(medicalRecordId)){
			medicalRecordUID = medicalRecordId;
			ShareType = "1";
			add_share_ll.setVisibility(View.GONE);
			relativeLayout_bind_record.setVisibility(View.VISIBLE);
			relativeLayout_set_patient_privacy.setVisibility(View.VISIBLE);
			relativeLayout_privacy_information_memo.setVisibility(View.VISIBLE);
			MedicalRecord medicalRecord = medicalRecordDao.findMedicalRecord(medicalRecordUID);
			patient_name.setText(getPatientName(medicalRecord));
		}
	}
	
	
	/**
	 * A null bundle is a no-op. If either stored value equals the empty string, both lists are
	 * cleared instead of replaced.
	 */
	private void resetPanelistNameView(Bundle data){
		if(null!=data){
			if (!data.getSerializable("ckfriends").equals("")&& !data.getSerializable("ckgroups").equals("")) {
				ckfriends = (ArrayList<Friends>) data.getSerializable("ckfriends");
				ckgroups = (ArrayList<BuddyGroup>) data.getSerializable("ckgroups");
			}else{
				ckfriends.clear();
				ckgroups.clear();
			}
			setPanelistNameView(getPanelist(ckfriends, ckgroups));
		}
	}
	
	/**
	 * Friends come first and use the remark name, then the true name, then the username; each
	 * group uses the current user's remark for that group, or else the group name.
	 */
	private ArrayList<String> getPanelist(ArrayList<Friends> friendList,ArrayList<BuddyGroup> groupList){
		ArrayList<String> paneListName = new ArrayList<String>();
		for (Friends friends : friendList) {
			String bar;
			if(friends.getRemarkName()!=null&&!friends.getRemarkName().equals("")){
				bar = friends.getRemarkName();
			}else if(friends.getTruename()!=null&&!friends.getTruename().equals("")){
				bar = friends.getTruename();
			}else{
				bar = friends.getUsername();
			}
			paneListName.add(bar);
		}
		for (BuddyGroup buddyGroup : groupList) {
			String GroupRemarkName = this.buddyGroupMemberDao.getGroupRemarkName(buddyGroup.getGroupUID(),""+Util.getUserId(context));
			if (Util.IsNull(GroupRemarkName).isEmpty()) {
				paneListName.add(buddyGroup.getGroupName());
			}else{
				paneListName.add(GroupRemarkName);
			}
		}
		return paneListName;
	}
	
	private String getPatientName(MedicalRecord medicalRecord){
		// Shows the placeholder "姓名无" when the record has no patient name.
		return StringUtils.isBlank(medicalRecord.getPatientName())?"姓名无":medicalRecord.getPatientName();
	}
	
	/**
	 * An empty list hides the label; one name is shown as is; with two or more, only the first is
	 * formatted into share_panelist_names.
	 */
	public void setPanelistNameView(ArrayList<String> panelistNames) {
		if(panelistNames.isEmpty()){
			panelist_name.setVisibility(View.GONE);
		}else{
			panelist_name.setVisibility(View.VISIBLE);
				if(panelistNames.size()==1){
					panelist_name.setText(panelistNames.get(0));
				}else{
					panelist_name.setText(String.format(context.getString(R.string.share_panelist_names), panelistNames.get(0)));
				}
		}
	}
	
	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * looper and handleMessage may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ll_groupmanage_index.removeAllViews();
			// Clears the thumbnail area and passes the screen width with the full path list to
			// PutImageviewView to lay the thumbnails out again.
			int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
			new PutImageviewView(NewShare.this,context).showView(screenwidth,picurl);
			
		}
	};
	
	/**
	 * Builds one centered row of three inflated slots, each decoded at 80 by 80. Case 1 puts the
	 * last picture in the first slot. Case 2 puts the second to last and the last in the first two
	 * slots. The default fills row thislinnumber; for example, thislinnumber 2 shows picurl
	 * indices 6, 7 and 8.
	 */
	public void setView(int usernumber) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, marginssize, 0);
		switch (usernumber) {
			case 1:
				for (int i = 0; i < 3; i++) {
					View view = View.inflate(context, R.layout.sharegimg, null);
					view.setLayoutParams(lp);
					ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
					if(i==0){
						imageView.setImageBitmap(ImageUtil.decodeBitmapFromFile(picurl.get(picurl.size() - 1), 80, 80));
					}
					linearLayout.addView(view);
				}
				ll_groupmanage_index.addView(linearLayout);
			break;
			case 2:
				for (int i = 0; i < 3; i++) {
					View view = View.inflate(context, R.layout.sharegimg, null);
					view.setLayoutParams(lp);
					ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
					if(i==0){
						imageView.setImageBitmap(ImageUtil.decodeBitmapFromFile(picurl.get(picurl.size() - 2), 80, 80));
					}
					if(i==1){
						imageView.setImageBitmap(ImageUtil.decodeBitmapFromFile(picurl.get(picurl.size() - 1), 80, 80));
					}	
					linearLayout.addView(view);
				}
				ll_groupmanage_index.addView(linearLayout);
			break;
			default:
					for (int i = 0; i < 3; i++) {
						View view = View.inflate(context, R.layout.sharegimg, null);
						view.setLayoutParams(lp);
						ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
						if (i == 0) {
							imageView.setImageBitmap(ImageUtil.decodeBitmapFromFile(picurl.get(thislinnumber * 3),80, 80));
						}
						if (i == 1) {
							imageView.setImageBitmap(ImageUtil.decodeBitmapFromFile(picurl.get(thislinnumber * 3 + 1),80, 80));
						}
						if (i == 2) {
							imageView.setImageBitmap(ImageUtil.decodeBitmapFromFile(picurl.get(thislinnumber * 3 + 2),80, 80));
						}
						linearLayout.addView(view);
					}
					ll_groupmanage_index.addView(linearLayout);
			break;
		}
		
		// Tapping the thumbnails reopens the gallery with request code 2, and the result is
		// appended to the existing pictures.
		ll_groupmanage_index.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CountlyAgent.onEvent(context, "UMinitiatediscussion", "从相册选择");
				Intent intent = new Intent(context,ShareImageGridViewActivity.class);
				intent.putExtra("maxImage", ""+picurl.size());
				startActivityForResult(intent, 2);
			}
		});
	}
	
	/**
	 * Dialog id 0 builds a single indeterminate ProgressDialog, caches it in the field and reuses
	 * it afterwards; the local variable of the same name only carries the return value.
	 */
	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		switch (id) {
		case 0:
			if (this.mDialog == null) {
				this.mDialog = new ProgressDialog(this);
				this.mDialog.setMessage("请稍等，数据处理中...");
				this.mDialog.setIndeterminate(true);
				this.mDialog.setCanceledOnTouchOutside(false);
			}
			mDialog = this.mDialog;
			break;
		default:
			mDialog = super.onCreateDialog(id);
			break;
		}
		return mDialog;
	}

	/**
	 * onPreExecute shows dialog 0, doInBackground builds and sends the request off the main
	 * thread, and onPostExecute reports the result and closes the screen.
	 */
	public class ShareRecordTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}

		protected String doInBackground(String... params) {
			// Exactly one tag entry is always sent, even when the trimmed tag text is empty.
			ArrayList<ShareInfoTag> shareInfoTags = new ArrayList<ShareInfoTag>();
			ShareInfoTag shareInfoTag = new ShareInfoTag();
			shareInfoTag.setShareInfoTagUID(SystemUtils.getUid());
			shareInfoTag.setTag(tag.getText().toString().trim());
			shareInfoTags.add(shareInfoTag);

			ShareComment shareComment = new ShareComment();
			shareComment.setComment(comment.getText().toString().trim());
			// Every tag, comment, share and detail object gets its own id from SystemUtils.getUid.
			shareComment.setCommentUID(SystemUtils.getUid());
			shareComment.setCommentType("1");

			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setShareUID(SystemUtils.getUid());
			shareInfo.setShareType(ShareType);

			ArrayList<ShareInfoDetail> shareInfoDetails = new ArrayList<ShareInfoDetail>();
			// Record mode sends one detail with the record uid and privacyType; otherwise each
			// picture becomes one detail.
			if (ShareType.equals("1")) {
				ShareInfoDetail shareInfoDetail = new ShareInfoDetail();
				shareInfoDetail.setMedicalRecordUID(medicalRecordUID);
				shareInfoDetail.setShareInfoDetailUID(SystemUtils.getUid());
				shareInfoDetail.setPrivacyType(privacyType);
				shareInfoDetails.add(shareInfoDetail);
			} else {
				for (String img : picurl) {
					// path relative to the record folder, where both pickers keep the picture: its name
					String imgpath = img.substring(img.lastIndexOf("/") + 1, img.length());
					ShareInfoDetail shareInfoDetail = new ShareInfoDetail();
					shareInfoDetail.setFilePath(imgpath);
					// The size is read from the full path, but only the part after the last slash
					// is stored; for /x/y/p.jpg the stored path is p.jpg.
					shareInfoDetail.setFileSize("" + Util.getFileSize(img));
					shareInfoDetail.setShareInfoDetailUID(SystemUtils.getUid());
					shareInfoDetails.add(shareInfoDetail);
				}
			}

			// A blocking upload with every recipient; a null return is treated as failure in
			// onPostExecute.
			return HttpSetShare.SynchronizationShare(context,shareInfoTags, shareComment, shareInfo,shareInfoDetails, ckfriends, ckgroups);
		}

		protected void onPostExecute(String result) {
			// Either outcome is recorded through Util.setShare, and the activity finishes after
			// success or failure.
			if (result != null) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				Util.setShare(true);
			} else {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				Util.setShare(false);
			}
			// The mDialog field was filled by onCreateDialog when onPreExecute called
			// showDialog(0).
			mDialog.dismiss();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Pairs with CountlyAgent.onPause so the analytics session follows the activity's time in
		 // the foreground.
		 CountlyAgent.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 CountlyAgent.onPause(context);
	}
	
	
	
}
