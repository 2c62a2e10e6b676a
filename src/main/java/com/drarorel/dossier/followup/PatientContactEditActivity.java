/*
 * Lets the user edit a patient's follow-up contacts as rows, each pairing a relationship with a
 * mobile number, and then either uploads them or hands them back to the caller. When started with
 * a contact list and no patient id, the edited list goes back through the activity result. When
 * started with a patient id, contacts come from the server, refreshing the FollowupDao cache, or
 * from that cache, and Done uploads them. While editing, the rows are the source of truth: getData
 * rebuilds the contacts field from them before every check, picker launch or upload.
 */
package com.drarorel.dossier.followup;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.ContactRelationshipActivity.Relationship;
import com.drarorel.dossier.followup.customview.ElasticScrollView;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.UITools;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.ScreenUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientContactEditActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys; CONTACT_LIST is also the key under which the edited list is returned to
	 * the caller.
	 */
	public static final String PATIENT_NAME = "patientName";
	public static final String PATIENT_ID = "PatientId";
	public static final String CONTACT_LIST = "contactList";
	private Activity mContext;
	private LinearLayout back;
	private TextView done;
	private ElasticScrollView elasticScrollView;
	private TextView firstName;
	private RelativeLayout addContact;
	private LinearLayout contactList;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Working list, cleared and refilled from the rows by getData; when uploading or returning,
	 * index 0 is treated as the patient's own entry.
	 */
	private ArrayList<PatientContact> contacts;
	/**
	 * Last value handed out by getItemPosition; row tags and relationship-picker request codes
	 * both come from it.
	 */
	private int position = 0;
	private FollowupDao followupDao;
	/**
	 * Contacts loaded from the server or cache; removeContactView queues a removed contact in
	 * contactsDel only if it is in this list.
	 */
	private List<PatientContact> initContacts;
	/**
	 * Removed contacts, each marked with status "0", appended after the live contacts in the
	 * upload.
	 */
	private List<PatientContact> contactsDel;
	public String patientId;
	public String patientName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_contact_edit_layout);
		followupDao = FollowupDao.getInstance();
		mContext = this;
		initViewById();
		initListener();
		initData();
	}

	private void initTitleBar()
	{
		back = (LinearLayout) findViewById(R.id.back_title_back);
		TextView title = (TextView) findViewById(R.id.back_title_title);
		title.setText(getResources().getString(R.string.patient_contact_edit_title));
		done = (TextView) findViewById(R.id.back_title_right_text);
		done.setText(getResources().getString(R.string.patient_contact_edit_done));
	}

	public void initViewById()
	{
		initTitleBar();
		elasticScrollView = (ElasticScrollView) findViewById(R.id.patient_contact_edit_esv);
		firstName = (TextView) findViewById(R.id.patient_contact_edit_name_tv);
		addContact = (RelativeLayout) findViewById(R.id.patient_contact_edit_add_rl);
		contactList = (LinearLayout) findViewById(R.id.patient_contact_edit_contactlist_ll);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, UITools.convertDiptoPix2(this, 7), 0, UITools.convertDiptoPix2(this, 7));

	}

	public void initListener()
	{
		back.setOnClickListener(this);
		addContact.setOnClickListener(this);
		done.setOnClickListener(this);

	}

	public void initData()
	{
		initContacts = new ArrayList<PatientContact>();
		contactsDel = new ArrayList<PatientContact>();
		// The transition retargets these animators to each row added to or removed from
		// contactList, sliding new rows in from the right edge and removed rows out to the left;
		// it is only set on API levels above Honeycomb.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			LayoutTransition mTransition = new LayoutTransition();
			mTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(this, "x",
					ScreenUtil.getScreenWidth(this), 0f));
			mTransition.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(this, "x", 0f,
					-ScreenUtil.getScreenWidth(this)));
			contactList.setLayoutTransition(mTransition);
		}

		// patientName below is a local that shadows the field; it reaches the field only in the
		// list-supplied branch.
		patientId = getIntent().getStringExtra(PATIENT_ID);
		contacts = (ArrayList<PatientContact>) getIntent().getSerializableExtra(CONTACT_LIST);
		String patientName = getIntent().getStringExtra(PATIENT_NAME);
		// With no list in the intent the activity was opened by patient id, so contacts are
		// fetched, or read from cache when offline.
		if (contacts == null)
		{
			if (NetworkUtils.isNetworkConnected())
			{
				ProgressDialogWrapper.showDialog(mContext, "", "获取联系人");
				new AsyncTask<String, Void, String>() {

					@Override
					protected String doInBackground(String... params)
					{
						return HttpServese.getPatientDetail(params[0]);
					}

					@Override
					protected void onPostExecute(String s)
					{
						super.onPostExecute(s);
						ProgressDialogWrapper.dismissLoading();
						if (!BaseJsonResult.isInvalid(s) && BaseJsonResult.isSuccessful(s))// 成功
						{
							try
							{
								JSONObject jsonObject = new JSONObject(s);
								// The contacts array sits under obj in the response; fastjson
								// parses it, with the Gson TypeToken used only to supply the
								// generic List type.
								contacts = (ArrayList<PatientContact>) JSON.parseObject(
										jsonObject.optJSONObject("obj").optJSONArray("contacts").toString(),
										new TypeToken<List<PatientContact>>() {
										}.getType());
								initContactsView(contacts, true);
								// Each contact is stamped with the patient id before this
								// patient's cached list is cleared and replaced, so the cache
								// mirrors the latest server list.
								for (PatientContact contact : contacts)
								{
									contact.setPatientID(patientId);
								}
								followupDao.clearFamilyList(patientId);
								followupDao.insertFamilyList(contacts, patientId);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							// An invalid or unsuccessful response falls back to the cached list.
							getContactsByCache();
						}

					}

				}.execute(patientId);
			}
			else
			{
				getContactsByCache();
			}

		}
		else
		{ 
			// fromHttp is false here, so these contacts stay out of initContacts and removing one
			// never adds it to contactsDel.
			initContactsView(contacts, false);
			firstName.setText(patientName);
			this.patientName = patientName;
		}

	}

	private void getContactsByCache()
	{
		// This same list object is later cleared and refilled by getData.
		contacts = (ArrayList<PatientContact>) followupDao.loadFamilyList(patientId);
		initContactsView(contacts, true);
	}

	/**
	 * Adds one row per contact and hides the delete control on the first row, so the leading entry
	 * cannot be removed. The header shows the last non-blank patient name in the list. With
	 * fromHttp true, the contacts are kept in initContacts so that later deletions reach the
	 * server.
	 */
	public void initContactsView(List<PatientContact> contacts, boolean fromHttp)
	{
		for (int i = 0; i < contacts.size(); i++)
		{
			PatientContact contact = contacts.get(i);
			contact.setPatientID(patientId);
			if (i == 0)
			{
				addContactView(contact, false);
			}
			else
			{
				addContactView(contact, true);
			}
			if (StringUtils.isNotBlank(contact.getPatientName()))
			{
				firstName.setText(contact.getPatientName());
				patientName = contact.getPatientName();
			}
			if (fromHttp)
			{
				initContacts.add(contacts.get(i));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.patient_contact_edit_add_rl:
				// A blank contact: its row shows the default relationship and a delete control.
				addContactView(new PatientContact(), true);
				break;

			case R.id.back_title_back:
				finish();
				break;
			// Order matters: collect the rows, validate them, ensure an own entry at index 0, then
			// either return the list or upload it.
			case R.id.back_title_right_text:
				getData();
				if (checkContactData())
				{
					final PatientContact contactOwn = hasOwnMobile(contacts);
					// With no own entry, a new own contact with an empty mobile goes in at index
					// 0. It takes over the first contact's ID and true name, while that contact
					// loses its ID, true name, name and head image, so the record behind the ID
					// becomes the patient's own entry.
					if (contactOwn == null)
					{
						PatientContact self = contacts.get(0);
						PatientContact contact = new PatientContact();
						contact.setPatientName(patientName);
						contact.setName(patientName);
						contact.setRelationship(Relationship.own.toString());
						contact.setID(self.getID());
						contact.setMobile("");
						contact.setTrueName(self.getTrueName());

						self.setTrueName(null);
						self.setID(null);
						self.setName("");
						self.setHeadImgURL("");

						contacts.add(0, contact);
					}
					// The list goes back as CONTACT_LIST in a RESULT_OK intent to a caller that
					// used the list-taking go.
					if (StringUtils.isBlank(patientId))// 没patientId则保存后返回后填充联系人列表
					{
						Intent goInitFollowupSetting = new Intent();
						goInitFollowupSetting.putExtra(CONTACT_LIST, contacts);
						mContext.setResult(RESULT_OK, goInitFollowupSetting);
						mContext.finish();
					}
					else
					{
						ProgressDialogWrapper.showDialog(mContext, "", "提交联系人");
						new AsyncTask<Void, Void, String>()
						{
							@Override
							protected String doInBackground(Void... params)
							{
								// Deleted contacts follow the live ones so the server receives
								// their status "0". Only index 0 keeps a name (the patient name,
								// or "" when null), and every other entry's name is blanked.
								List<PatientContact> contactsAll = new ArrayList<PatientContact>();
								contactsAll.addAll(contacts);
								contactsAll.addAll(contactsDel);
								for (int i = 0; i < contactsAll.size(); i++)
								{
									if (i != 0)
									{
										contactsAll.get(i).setName("");
									}
									else
									{
										contactsAll.get(i).setName(
												contactsAll.get(i).getPatientName() == null ? "" : contactsAll.get(i)
														.getPatientName());
									}
								}
								return HttpServese.updatePatientContacts(patientId, JSON.toJSON(contactsAll)
										.toString());
							}

							@Override
							protected void onPostExecute(String s)
							{
								ProgressDialogWrapper.dismissLoading();
								super.onPostExecute(s);
								if (BaseJsonResult.isSuccessful(s))
								{
									mContext.finish();
								}
								else
								{
									// On failure the synthesized own entry is removed and its ID
									// and true name go back to the new first contact, so a second
									// Done runs the same insertion again.
									if (contactOwn == null)
									{
										PatientContact own = contacts.remove(0);
										contacts.get(0).setID(own.getID());
										contacts.get(0).setTrueName(own.getTrueName());
									}
									ToastWrapper.showText("提交联系人失败");
								}
							}
						}.execute();
					}
				}
				break;
			// Delete and relationship clicks come from row views, which addContactView wires to
			// this listener.
			case R.id.dossier_followup_del_ll:
				removeContactView(v);
				break;
			case R.id.dossier_followup_relationship_ll:
				// getData runs first so that hasOwn sees the current rows.
				getData();
				TextView textView = (TextView) v.findViewById(R.id.dossier_followup_relationship_tv);
				Intent intent = new Intent(mContext, ContactRelationshipActivity.class);
				intent.putExtra("hasOwn", hasOwn());
				intent.putExtra("relationship", textView.getText().toString());
				// The row's int tag is the request code; an Integer's hashCode is its value, so
				// onActivityResult can find this TextView again with findViewWithTag(requestCode).
				startActivityForResult(intent, textView.getTag().hashCode());
				break;
		}
	}

	/**
	 * Opens the editor by patient id; contacts are fetched and Done uploads them.
	 */
	public static void go(Context context, String patientId, String sourcePage)
	{
		Intent intent = new Intent(context, PatientContactEditActivity.class);
		intent.putExtra(PATIENT_ID, patientId);
		intent.putExtra("source_page", sourcePage);
		context.startActivity(intent);
	}

	/**
	 * Opens the editor with a list and no patient id, so Done returns the list to the caller under
	 * requestCode; the list must be an ArrayList or the cast throws ClassCastException.
	 */
	public static void go(Activity context, String patientName, List<PatientContact> contact, int requestCode,
			String sourcePage)
	{
		Intent intent = new Intent(context, PatientContactEditActivity.class);
		intent.putExtra(PATIENT_NAME, patientName);
		intent.putExtra(CONTACT_LIST, (ArrayList<PatientContact>) contact);
		intent.putExtra("source_page", sourcePage);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			String relationshipStr = data.getStringExtra("relationship");
			if (!TextUtils.isEmpty(relationshipStr))
			{
				getData();
				// Choosing own while a row with status "1" already has own is refused, and the row
				// keeps its old relationship.
				if (hasOwn() && relationshipStr.equals(Relationship.own.toString()))
				{
					ToastWrapper.showText("已经有本人号码");
					return;
				}
				else
				{
					// requestCode is autoboxed to an Integer, which equals the row's tag from
					// getItemPosition.
					TextView textView = (TextView) contactList.findViewWithTag(requestCode);
					textView.setText(relationshipStr);
				}
			}

		}
	}

	public void addContactView(PatientContact contact, boolean showDel)
	{

		// A contact with status "0" counts as deleted and gets no row.
		if ("0".equals(contact.getStatus()))
		{
			return;
		}

		View contact_item = View.inflate(this, R.layout.dossier_followup_contact_item, null);
		TextView relationship = (TextView) contact_item.findViewById(R.id.dossier_followup_relationship_tv);
		if (!showDel)
		{
			contact_item.findViewById(R.id.dossier_followup_del_ll).setVisibility(View.GONE);
		}
		else
		{
			contact_item.findViewById(R.id.dossier_followup_del_ll).setVisibility(View.VISIBLE);
			contact_item.findViewById(R.id.dossier_followup_del_ll).setOnClickListener(this);
		}
		contact_item.findViewById(R.id.dossier_followup_relationship_ll).setOnClickListener(this);
		// The relationship TextView carries two tags: the plain tag is the row's request code, and
		// the keyed tag is the contact that getData and removeContactView read back.
		contact_item.findViewById(R.id.dossier_followup_relationship_tv).setTag(getItemPosition());
		contact_item.findViewById(R.id.dossier_followup_relationship_tv).setTag(R.id.dossier_followup_relationship_tv,
				contact);
		// Inserting at getChildCount() - 1 keeps the layout's last child below every contact row;
		// getData depends on this and skips that last child.
		contactList.addView(contact_item, contactList.getChildCount() - 1, layoutParams);
		// Default text, kept only when the contact has no relationship of its own.
		relationship.setText(Relationship.father.toString());

		if (!TextUtils.isEmpty(contact.getMobile()))
		{
			((TextView) contact_item.findViewById(R.id.dossier_followup_contact_item_mobile)).setText(contact
					.getMobile());
		}
		if (!TextUtils.isEmpty(contact.getRelationship()))
		{
			((TextView) contact_item.findViewById(R.id.dossier_followup_relationship_tv)).setText(contact
					.getRelationship());
		}

		elasticScrollView.scrollToBottom();
	}

	private int getItemPosition()
	{
		// Yields 1, 2, ... 65535 and then wraps to 0, so the value always fits in 16 bits when
		// used as a request code.
		position = (position + 1) % 65536;
		return position;
	}

	public void removeContactView(View delBtn)
	{
		TextView textView = (TextView) ((View) delBtn.getParent())
				.findViewById(R.id.dossier_followup_relationship_tv);
		PatientContact contact = (PatientContact) textView.getTag(R.id.dossier_followup_relationship_tv);
		// Setting status "0" makes addContactView skip this contact and marks it as deleted in the
		// upload.
		contact.setStatus("0");
		// Only contacts loaded through initContactsView with fromHttp true are queued for deletion
		// on the server.
		if (initContacts.contains(contact))
		{
			contactsDel.add(contact);
		}
		contactList.removeView((View) delBtn.getParent());
	}

	public void getData()
	{
		View contact_item = null;
		TextView relationship = null;
		TextView mobile = null;
		// Refills the list in place and in row order from each row's tagged contact, writing back
		// the shown relationship and mobile; rows with a blank relationship are left out. Example:
		// three rows plus the last child make getChildCount() 4, so i runs from 0 to 2.
		contacts.clear();
		PatientContact contact = null;
		for (int i = 0; i < contactList.getChildCount() - 1; i++)
		{
			String relationshipStr = "";
			String mobileStr = "";
			contact_item = contactList.getChildAt(i);
			if (contact_item == null)
			{
				break;
			}
			mobile = (TextView) contact_item.findViewById(R.id.dossier_followup_contact_item_mobile);
			relationship = (TextView) contact_item.findViewById(R.id.dossier_followup_relationship_tv);

			if (relationship != null)
			{
				relationshipStr = relationship.getText().toString();
			}
			if (mobile != null)
			{
				mobileStr = mobile.getText().toString();
			}

			contact = (PatientContact) relationship.getTag(R.id.dossier_followup_relationship_tv);
			if (StringUtils.isNotBlank(relationshipStr))
			{
				contact.setRelationship(relationshipStr);
				contact.setMobile(mobileStr);
				contacts.add(contact);
			}

		}

	}

	/**
	 * Also needs status "1"; a contact with relationship own but any other status does not count.
	 */
	private boolean hasOwn()
	{
		for (PatientContact contact : contacts)
		{
			if (Relationship.own.toString().equals(contact.getRelationship())
					&& "1".equals(contact.getStatus()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first own contact whatever its status, or null, which tells the Done handler to
	 * insert one.
	 */
	private PatientContact hasOwnMobile(List<PatientContact> contacts)
	{
		for (PatientContact contact : contacts)
		{
			if (Relationship.own.toString().equals(contact.getRelationship()))
			{
				return contact;
			}
		}
		return null;
	}

	/**
	 * Relationship is non-blank here because getData keeps only such rows. An own contact with a
	 * blank mobile is let through uncounted. Any other contact needs a non-blank, 11-character
	 * number that Util.isMobileNo accepts, and at least one accepted number is required. Example:
	 * own with a blank mobile plus father with a valid number passes with i = 1, but own alone
	 * fails.
	 */
	public boolean checkContactData()
	{
		int i = 0;
		for (PatientContact contact : contacts)
		{
			if (contact.getRelationship().equals(Relationship.own.toString())
					&& StringUtils.isBlank(contact.getMobile()))
			{
				continue;
			}
			if (StringUtils.isBlank(contact.getMobile()))
			{
				ToastWrapper.showText("请补全手机号码");
				return false;
			}
			else if (contact.getMobile().length() != 11)
			{
				ToastWrapper.showText("请补全11位手机号码");
				return false;
			}
			else if (!Util.isMobileNo(contact.getMobile()))
			{
				ToastWrapper.showText("存在非法手机号");
				return false;
			}
			i++;
		}

		if (i == 0)
		{
			ToastWrapper.showText("最少需要一个有效电话号码");
			return false;
		}
		else
		{
			return true;
		}
	}

}
