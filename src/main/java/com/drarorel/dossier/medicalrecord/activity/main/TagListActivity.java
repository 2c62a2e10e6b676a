/*
 * Lets the user edit the set of tags attached to one medical record. It loads the record's current
 * tags and every stored tag from local DAOs and shows them in two flow layouts. The in-memory
 * currentTagList is kept in step with the views as tags are typed, picked from the all-tags area,
 * chosen from a pinyin-aware match list or removed through a popup delete menu. Any change sets
 * isEdited. Saving writes the group rows and the record-to-tag relationship, directly plus an
 * upload task when a user is logged in, or in a background AsyncTask otherwise. goBackSave then
 * marks the record as an edit draft, posts an event and finishes with RESULT_OK.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FlowLayout;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.synchronize.UploadTagsTask;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The save, cancel and back paths all end in goBackSave, which decides from isSaved and isEdited
 * whether to finish, ask the user, or return a result.
 */
public class TagListActivity extends BaseActivity
{
	/**
	 * Stays empty when the launching intent carries no "medicalRecordUid" extra.
	 */
	String medicalRecordUID = "";

	/**
	 * Mirrors the tag views in currentTagLayout in the same order, excluding its last child, the
	 * addTag edit box; deleteTag removes from both at one shared index, so the two must stay
	 * aligned.
	 */
	private ArrayList<MedicalRecord_Group> currentTagList = new ArrayList<MedicalRecord_Group>();
	/**
	 * Replaced rather than refilled by addLocalTags; initTag looks up existing tags by name here
	 * and getMatchedTags searches it.
	 */
	private ArrayList<MedicalRecord_Group> allTagList = new ArrayList<MedicalRecord_Group>();
	// 因为要算出删除的标签，所以要保存修改前的标签列表
	private ArrayList<MedicalRecord_Group> oldTagList = new ArrayList<MedicalRecord_Group>();

	// 当前标签流式布局对象
	private FlowLayout currentTagLayout;
	// 所有标签流式布局对象
	private FlowLayout allTagLayout;
	/**
	 * At most one delete popup exists at a time; dismissPopupWindow resets this to null.
	 */
	private PopupWindow popupWindow;

	private ViewGroup rootLayout;
	// 添加标签编辑框
	private EditText addTag;
	// 所有标签的父容器
	private LinearLayout allTagRootLayout;
	// 放置的为空视图,主要用于输入自动提示里隐藏软键盘，不可删除
	private LinearLayout emptyLayout;
	// 输入后动态匹配的标签列表
	private ListView matchInputList;
	private Context context;
	private TopBarView topBar;
	private RelativeLayout saveLayout;

	/**
	 * Set by every add, delete or text change and cleared only after a successful save.
	 */
	private boolean isEdited;
	/**
	 * True only after a save completes; goBackSave then returns the result instead of prompting.
	 */
	private boolean isSaved;
	/**
	 * Incremented in addNewTag and decremented in deleteTag for tags flagged default; e.g. adding
	 * two default tags and deleting one leaves 1, so saveLocalTagRelation calls
	 * notifyRecordCreated.
	 */
	private int setDefault; //已（取消）设置为默认标签的数量
	/**
	 * Sent as the "type" field of save tracking events.
	 */
	private String isCreateNew;
	private CaseViewModel caseViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taglist);
		context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("medicalRecordUid"))
		{
			medicalRecordUID = getIntent().getStringExtra("medicalRecordUid");
		}
		// Views must exist before listeners are attached and tags rendered.
		initView();
		setListener();
		// Builds caseViewModel, which the save path needs to look up the record.
		initData();
		// Current tags load before all tags, because addAllTags preselects entries whose names are
		// in currentTagList.
		getCurrentTags();
		addCurrentTags(currentTagList);
		addLocalTags();

	}

	/**
	 * 添加本地数据库里的标签
	 */
	private void addLocalTags() {
		// The DAO returns a new list that replaces the field; logged-out users get tags from
		// findAllNotLogin.
		allTagList.clear();
		if (!UserSystemUtil.hasUserLogin()) {
			allTagList = MedicalRecord_ManageGroupDao.getInstance()
					.findAllNotLogin();
		} else {
			allTagList = MedicalRecord_ManageGroupDao.getInstance().findAll(
					UserSystemUtil.getCurrentUserId());
		}
		addAllTags(allTagList);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes any open delete menu so it does not outlive the activity's window.
		dismissPopupWindow();
	}

	/**
	 * 初始化组件
	 * 
	 */
	private void initView()
	{
		initTitleBar();

		rootLayout = (ViewGroup) findViewById(R.id.tag_list_root);
		currentTagLayout = (FlowLayout) findViewById(R.id.tag_list_current_tags);
		allTagLayout = (FlowLayout) findViewById(R.id.tag_list_all_tags);
		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
		// The edit box is created in code rather than inflated; addCurrentTags styles it and
		// appends it as the last child of currentTagLayout.
		addTag = new EditText(context);
		// 焦点移到空视图上，并隐藏软键盘
		hideInputMethod();

		// 当前标签区域变化时出现动画
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			LayoutTransition mTransitioner = new LayoutTransition();
			mTransitioner.setDuration(100);
			mTransitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, mTransitioner.getAnimator(LayoutTransition.CHANGE_APPEARING));

			mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, null);
			mTransitioner.setAnimator(LayoutTransition.APPEARING, null);
			mTransitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, mTransitioner.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));

			currentTagLayout.setLayoutTransition(mTransitioner);
		}
		allTagRootLayout = (LinearLayout) findViewById(R.id.tag_list_all_tag_layout);
		matchInputList = (ListView) findViewById(R.id.taglist_matchinput_list);
	}

	private void initTitleBar()
	{
		topBar = (TopBarView) findViewById(R.id.topbar);
		topBar.setTitle(getString(R.string.common_tag));
		topBar.setLeftIConInvisible(false, context);
		topBar.setLeftText(getString(R.string.common_cancel));
		// The save button; its background turns green as soon as any edit is made.
		saveLayout = (RelativeLayout) findViewById(R.id.edit_save);

	}

	/**
	 * 监听事件
	 * 
	 */
	private void setListener()
	{
		// The right button does nothing; the left one behaves like the system back key.
		topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
		{

			@Override
			public void rightClick()
			{

			}

			@Override
			public void leftClick()
			{
				showCancelDialog();
			}
		});
		// Touching outside the edit box commits any typed text as a tag; returning false lets the
		// touch continue to normal handling.
		rootLayout.setOnTouchListener((v, event) -> {
			touchEvent();
			return false;
		});
		currentTagLayout.setOnTouchListener((v, event) -> {
			touchEvent();
			return false;
		});
		// Pending text is committed first; if it duplicates a current tag the save stops so the
		// user can correct it.
		saveLayout.setOnClickListener((view) -> {

			String tagName = addTag.getText().toString();
			if (StringUtils.isNotBlank(tagName))
			{
				MedicalRecord_Group tag = initTag(tagName);
				if (!addNewTag(tag))
				{
					return;
				}
			}

			clearStates();
			hideInputMethod();
			// Without changes the click only commits text and hides the keyboard.
			if (!this.isEdited)
			{
				return;
			}

			if (UserSystemUtil.hasUserLogin())
			{
				// The logged-in path saves on the main thread, and goBackSave finishes at once
				// because isSaved is now true.
				saveLocalTagRelation();
				new UploadTagsTask().execute();
				ToastWrapper.showText(getString(R.string.common_save_success));
				isSaved = true;
				isEdited = false;
				goBackSave();
			}
			else
			{
				trackSaveTag("保存按钮");
				// The logged-out path saves in the background; the task's onPostExecute sets the
				// flags and calls goBackSave.
				new SaveMedicalRecordTags().execute();
			}

			// Runs right after the save is started, comparing oldTagList with the edited
			// currentTagList.
			trackDeleteTagEnvet();
		});
	}

	/**
	 * Same commit-and-close steps as the save click, but a duplicate name is only toasted and
	 * nothing stops.
	 */
	private void touchEvent() {
		String content = addTag.getText().toString();
		if (StringUtils.isNotBlank(content))
		{
			MedicalRecord_Group tag = initTag(content);
			addNewTag(tag);
		}
		clearStates();
		hideInputMethod();
	}


	/**
	 * 保存MedcialRidColmn和Group的关系
	 */
	private void saveLocalTagRelation() {
        // A positive net count of default tags reports the record as created, a negative one as
        // deleted; zero sends nothing.
        if (setDefault > 0) {
            MedicalRecordsEventBus.notifyRecordCreated(caseViewModel.findMedicalRecord(medicalRecordUID));
        } else if (setDefault < 0) {
            MedicalRecordsEventBus.notifyRecordDeleted(medicalRecordUID);
        }
		String[] uids = new String[currentTagList.size()];
		for (int i = 0; i < currentTagList.size(); i++)
		{
			uids[i] = currentTagList.get(i).getUid();
		}
		// One fixed record UID is stored with user id "0"; every other record is stored under the
		// current user.
		GroupRelationShipDao.getInstance().updateRelationship(medicalRecordUID, uids, medicalRecordUID.equals("72B17340-C179-4A70-807A-9A0BCA8AC9A9") ? "0":UserSystemUtil.getCurrentUserId());
		// 更新分组信息
		MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_GroupByGroupName(currentTagList);
	}

	/**
	 * 对比新旧标签，找出删除的标签，发送删除标签埋点事件
	 */
	private void trackDeleteTagEnvet() {
		// isDelete becomes true when the old tag's uid is still present, compared ignoring case,
		// so events go only for removed tags; e.g. old {A, B} and current {B, C} yields one event,
		// for A.
		for (int i = 0; i < oldTagList.size(); i++)
		{
			MedicalRecord_Group singleTag = oldTagList.get(i);
			boolean isDelete = false;
			for (int j = 0; j < currentTagList.size(); j++)
			{
				if (singleTag.getUid().equalsIgnoreCase(currentTagList.get(j).getUid()))
				{
					isDelete = true;
				}
			}
			if (!isDelete)
			{
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("item_type", "标签");
				maps.put("item_nid", singleTag.getUid());
				maps.put("item_title", singleTag.getGroupname());
				maps.put("object_id", medicalRecordUID);
				MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_DELETE_TAG, maps);
			}
		}
	}

	/**
	 * 将当前标签添加到标签流布局控件中
	 * 
	 * @param currentTagList
	 */
	private void addCurrentTags(ArrayList<MedicalRecord_Group> currentTagList)
	{
		// 每个标签的layoutparams
		int marginLeft = Util.dip2px(context, 5);
		int marginTop = Util.dip2px(context, 8);
		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(marginLeft, marginTop, marginLeft, 0);
		for (int i = 0; i < currentTagList.size(); i++)
		{
			TextView currentTag = getTagTextViewWithStyle(currentTagList.get(i));
			currentTagLayout.addView(currentTag);
		}

		addTag.setHint(getString(R.string.add_tag));
		addTag.setHintTextColor(Color.parseColor("#999999"));
		addTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addTag.setTextColor(Color.parseColor("#666666"));
		addTag.setGravity(Gravity.CENTER_VERTICAL);
		addTag.setBackgroundResource(R.drawable.addtag_bg);
		addTag.setLayoutParams(layoutParams);
		addTag.setSingleLine();
		// Limits a typed tag name to 10 characters.
		addTag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		addTag.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addTag.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

					// A lone separator character is simply cleared, so a tag can never start with
					// a separator.
					if (s.toString().length() <= 1 && ",; ，、； ".indexOf(s
								.toString()) >= 0)
					{
						s.clear();
					} else if (",; ，、； ".indexOf(s.charAt(s.toString().length() - 1)) >= 0) {
						// 新增标签
						String tagName = s.toString().substring(0, s.toString().length() - 1);
						MedicalRecord_Group tag = initTag(tagName);
						if (!addNewTag(tag)) {
							// On a duplicate only the separator is removed so the user can edit
							// the name; setText fires this watcher again.
							addTag.setText(s.subSequence(0, s.length() - 1));
							addTag.setSelection(s.length() - 1);
						}
					}
					// Any text change counts as an edit and refreshes the match list for the
					// current text.
					isEdited = true;
					// 标签变化，改变保存标题icon
					saveLayout.setBackgroundResource(R.color.green);
					showMatchInputList(addTag.getText().toString());
			}
		});

		// The match list shows only while the edit box has focus.
		addTag.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus)
			{
				showMatchInputList(addTag.getText().toString().trim());
			}
			else
			{
				closeMatchInputList();
			}
		});

		// The Done key commits the text; returning true consumes the action so the keyboard's
		// default handling is skipped.
		addTag.setOnEditorActionListener((TextView.OnEditorActionListener) (v, actionId, event) -> {

			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				MedicalRecord_Group tag = initTag(addTag.getText().toString());
				addNewTag(tag);
				return true;
			}
			return false;
		});
		// Must be added last: clearStates and deleteTag loop to childCount - 1 and addNewTag
		// inserts at childCount - 1, all assuming the edit box is the final child.
		currentTagLayout.addView(addTag);
	}

	/**
	 * The view tag holds the selection state as the string "selected" or "unselected", which click
	 * handlers read; addAllTags restyles the result and replaces its click listener.
	 */
	private TextView getTagTextViewWithStyle(MedicalRecord_Group tag)
	{
		// 每个标签的layoutparams
		int marginLeft = Util.dip2px(context, 5);
		int marginTop = Util.dip2px(context, 8);
		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(marginLeft, marginTop, marginLeft, 0);
		TextView currentTag = new TextView(context);
		currentTag.setText(tag.getGroupname());
		currentTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		currentTag.setTextColor(Color.parseColor("#51afdd"));
		currentTag.setGravity(Gravity.CENTER_VERTICAL);
		currentTag.setBackgroundResource(R.drawable.tag_bg);
		currentTag.setLayoutParams(layoutParams);
		currentTag.setTag("unselected");
		currentTag.setOnClickListener((view) -> {

			// Tapping a selected tag only deselects it; tapping another clears all selections,
			// highlights this one and opens the delete menu above it.
			if (currentTag.getTag().equals("selected"))
			{
				clearStates();
				return;
			}
			clearStates();
			currentTag.setTag("selected");
			currentTag.setBackgroundResource(R.drawable.tag_selected_bg);
			currentTag.setTextColor(Color.WHITE);
			showDeleteMenu(currentTag, tag);
		});
		return currentTag;
	}

	// 恢复所有按钮没有点击状态
	private void clearStates()
	{
		// The edit box is skipped by stopping before the last child; as an EditText it is also a
		// TextView and would otherwise be restyled.
		for (int i = 0; i < currentTagLayout.getChildCount() - 1; i++)
		{
			View child = currentTagLayout.getChildAt(i);
			if (child instanceof TextView)
			{
				child.setTag("unselected");
				TextView tv = (TextView) child;
				tv.setTextColor(Color.parseColor("#51afdd"));
				child.setBackgroundResource(R.drawable.tag_bg);

			}
		}
		dismissPopupWindow();
		// 隐藏动态输入列表
		closeMatchInputList();
	}

	/**
	 * 添加所有已存在的标签到标签流布局控件中
	 * 
	 */
	private void addAllTags(final ArrayList<MedicalRecord_Group> allTagList)
	{
		// Names are deduplicated with the HashSet, so the first stored tag with a given name
		// supplies the view and the object the click uses.
		final int length = allTagList.size();
		final HashSet<String> hashSet = new HashSet<String>();
		for (int i = 0; i < length; i++)
		{
			MedicalRecord_Group tag = allTagList.get(i);
			final String tagName = tag.getGroupname();
			if (!hashSet.contains(tagName))
			{
				hashSet.add(tagName);
				final TextView allTag = getTagTextViewWithStyle(tag);
				allTag.setTextColor(Color.parseColor("#666666"));
				allTag.setBackgroundResource(R.drawable.tag_bg_blackstroke);
				// The captured index lets the click handler act on this exact list entry.
				final int index = i;
				allTag.setOnClickListener((view) -> {

					// 如果是取消选中，则需要删除标签
					if (allTag.getTag().toString().equals("selected"))
					{
						// Toggling runs whatever addNewTag returns, so the view shows selected
						// even when the name was already a current tag.
						deleteTag(allTagList.get(index));
						toggleTagState(allTag, false);
					}
					else
					{
						addNewTag(allTagList.get(index));
						toggleTagState(allTag, true);
					}
				});

				// 如果当前添加的标签在当前标签流布局中已存在，第一次进来时默认选中该标签
				for (MedicalRecord_Group tagItem : currentTagList)
				{
					// Preselection is by name, not uid.
					if (tagItem.getGroupname().equals(tagName))
					{
						allTag.setTag("selected");
						toggleTagState(allTag, true);
					}
				}
				allTagLayout.addView(allTag);
			}
		}
	}

	/**
	 * 获取当前标签
	 */
	private void getCurrentTags()
	{
		// Reads the extra again rather than using medicalRecordUID.
		String uid = getIntent().getStringExtra("medicalRecordUid");
		ArrayList<MedicalRecord_Group> temp = MedicalRecord_ManageGroupDao.getInstance()
				.findRelatedGroups(uid);
		currentTagList.addAll(temp);
		// Kept unchanged as the pre-edit state so trackDeleteTagEnvet can find removed tags.
		oldTagList.addAll(temp);
		isCreateNew = (currentTagList.size() == 0 ? "新增" : "编辑");
	}

	/**
	 * 添加新标签，并刷新回调当前标签、所有标签的UI显示
	 * 
	 * @param tag
	 *            待添加的标签
	 */
	private boolean addNewTag(MedicalRecord_Group tag)
	{
		String tagName = tag.getGroupname();
		if (StringUtils.isBlank(tagName))
		{
			// A blank name counts as success so callers such as the save click carry on.
			return true;
		}
		// 如果新添加的标签与以存在标签重名，则提示“该标签已存在”
		for (int i = 0; i < currentTagList.size(); i++)
		{
			// Duplicates are detected by exact name only; the toast explains the false return.
			if (currentTagList.get(i).getGroupname().equals(tagName))
			{
				ToastWrapper.showText(getString(R.string.tag_added));
				return false;
			}
		}
		// currentTag的布局参数
		int marginLeft = Util.dip2px(context, 5);
		int marginTop = Util.dip2px(context, 8);
		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(marginLeft, marginTop, marginLeft, 0);
		TextView currentTag = getTagTextViewWithStyle(tag);

		// 将该标签添加到“当前标签”流布局控件中
		currentTagLayout.addView(currentTag,
				currentTagLayout.getChildCount() - 1);
		currentTagList.add(tag);
		if (tag.isDefault())
		{
			setDefault++;
		}

		// 清空“新增标签”编辑框的数据
		addTag.setText("");

		// Marks the same-named entry in the all-tags area as selected.
		for (int i = 0; i < allTagLayout.getChildCount(); i++)
		{
			TextView child = (TextView) allTagLayout.getChildAt(i);
			if (tagName.equals(child.getText()))
			{
				toggleTagState(child, true);
			}
		}
		// 如果是模糊搜索添加了标签，则隐藏动态输入列表
		closeMatchInputList();

		this.isEdited = true;
		isSaved = false;
		// 标签变化，改变保存标题icon
		saveLayout.setBackgroundResource(R.color.green);
		MedChartDataAnalyzerHelper.trackTagSave("新建", "病历详情页", tagName);
		return true;
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData()
	{
		// The view model is bound to the record UID and is used later to fetch the record for
		// notifications and the draft update.
		this.caseViewModel = new CaseViewModel(this.medicalRecordUID);
	}

	/**
	 * 显示删除菜单
	 * 
	 * @param currentTag
	 *            当前被点击的对象
	 * @param tag
	 *            该标签
	 */
	private void showDeleteMenu(View currentTag, MedicalRecord_Group tag)
	{
		// Dismissing first keeps a single menu on screen.
		dismissPopupWindow();
		TextView delete = new TextView(this);
		delete.setPadding(0, 0, 0, Util.dip2px(context, 4));
		delete.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		delete.setText(R.string.common_delete);
		delete.setBackgroundResource(R.drawable.delete_tag_bg);
		delete.setGravity(Gravity.CENTER);
		delete.setTextColor(Color.WHITE);
		// Deleting also clears selection states, which dismisses this popup.
		delete.setOnClickListener((view) -> {
			deleteTag(tag);
			clearStates();
		});

		int[] location = new int[2];
		currentTag.getLocationOnScreen(location);
		// The popup's left edge is the tag's horizontal centre shifted left by a fixed 60 pixels;
		// a tag at x 200 with width 100 gives x 190.
		int x = location[0] + (currentTag.getMeasuredWidth() / 2) - 60;
		int width = Util.dip2px(context, 80);
		int height = Util.dip2px(context, 46);
		popupWindow = new PopupWindow(delete, width, height);

		// 菜单出现在当前标签的正上方
		popupWindow.showAtLocation(currentTag, Gravity.NO_GRAVITY, x,
				location[1] - popupWindow.getHeight());
	}

	/**
	 * 删除标签，并刷新UI显示
	 * 
	 * @param tag
	 *            待删除的标签
	 */
	private void deleteTag(MedicalRecord_Group tag)
	{
		String tagName = tag.getGroupname();
		// Keeps the net default-tag count in step with addNewTag.
		if (tag.isDefault())
		{
			setDefault--;
		}
		// 从currentTagLayout中删掉该TextView
		for (int i = 0; i < currentTagLayout.getChildCount() - 1; i++)
		{
			TextView child = (TextView) currentTagLayout.getChildAt(i);
			if (tagName.equals(child.getText()))
			{
				currentTagLayout.removeViewAt(i);
				currentTagList.remove(i);
				break;
			}
		}

		// 更新所有标签的UI显示
		for (int i = 0; i < allTagLayout.getChildCount(); i++)
		{
			TextView child = (TextView) allTagLayout.getChildAt(i);
			if (tagName.equals(child.getText()))
			{
				toggleTagState(child, false);
			}
		}
		isEdited = true;
		isSaved = false;
		// 标签变化，改变保存标题icon
		saveLayout.setBackgroundResource(R.color.green);
	}

	/**
	 * 切换标签状态，更新标签样式
	 * 
	 * @param tag
	 * @param isAdd
	 *            该标签是否被选中
	 */
	private void toggleTagState(TextView tag, boolean isAdd)
	{
		// Selected all-tag entries switch to blue text on tag_normal_bg; unselected ones go back
		// to grey with a dark stroke.
		if (isAdd)
		{
			tag.setTextColor(Color.parseColor("#51afdd"));
			tag.setBackgroundResource(R.drawable.tag_normal_bg);
			tag.setTag("selected");
		}
		else
		{
			tag.setTextColor(Color.parseColor("#666666"));
			tag.setBackgroundResource(R.drawable.tag_bg_blackstroke);
			tag.setTag("unselected");
		}
	}

	/**
	 * 隐藏popupwindow
	 * 
	 */
	private void dismissPopupWindow()
	{
		// Safe to call repeatedly; the field is null afterwards either way.
		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	/**
	 * 隐藏键盘
	 * 
	 */
	private void hideInputMethod()
	{
		// Focus moves to the empty layout so the edit box loses it; its focus listener then closes
		// the match list.
		emptyLayout.setFocusable(true);
		emptyLayout.setFocusableInTouchMode(true);
		emptyLayout.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addTag.getWindowToken(), 0);
		addTag.clearFocus();
	}

	/**
	 * 获取以InputName开头的标签和可Input的拼音相匹配的标签
	 * 
	 * @param InputName
	 *            输入的内容
	 * @return 匹配的标签名的列表
	 */
	private ArrayList<MedicalRecord_Group> getMatchedTags(final String InputName)
	{
		// A tag matches if its name contains the input as typed, or in upper- or lower-case form,
		// if any Chinese character's full pinyin starts with the input, or if the initials of its
		// Chinese characters contain the input.
		ArrayList<MedicalRecord_Group> matchedTags = new ArrayList<MedicalRecord_Group>();
		for (MedicalRecord_Group tag : allTagList)
		{
			String tagName = tag.getGroupname();
			if (tagName.contains(InputName) ||
					tagName.toUpperCase().contains(InputName) ||
					tagName.toLowerCase().contains(InputName))
			{
				matchedTags.add(tag);
			}
			String tempName = "";
			for (int i = 0; i < tagName.length(); i++)
			{
				// 提取汉字
				String word = String.valueOf(tagName.charAt(i));
				// Only characters in the range U+4E00 to U+9FA5 are kept for the pinyin checks, so
				// Latin letters and digits in a name are ignored there.
				if (word.matches("[\\u4e00-\\u9fa5]"))
				{
					tempName += word;
				}
			}
			final char[] characters = tempName.toCharArray();
			List<String> abbreviateList = new ArrayList<>();
			for (int i = 0; i < characters.length; i++)
			{
				abbreviateList.add(PinYinUtil.getQuanPin(String.valueOf(characters[i])));
				if (PinYinUtil.getQuanPin(String.valueOf(characters[i])).indexOf(InputName) == 0)
				{
					// The contains checks keep one entry per tag; the continue at this level only
					// skips to the next character.
					if (matchedTags.contains(tag))
					{
						continue;
					}
					matchedTags.add(tag);
				}
			}
			String jianPinString = PinYinUtil.getJianPin(tempName);
			if (jianPinString.contains(InputName))
			{
				if (matchedTags.contains(tag))
				{
					// This continue moves on to the next tag.
					continue;
				}
				matchedTags.add(tag);
			}
		}
		String matchedTagInfo = "matchedTags:";
		for (MedicalRecord_Group item : matchedTags)
		{
			matchedTagInfo += item.getGroupname() + ",";
		}
		return matchedTags;
	}

	/**
	 * 输入框中的内容能匹配的字母
	 * 
	 * @param input
	 * @param tagName
	 * @return
	 */
	private String getMatchedChar(String input, String tagName)
	{
		// 字面上匹配的字母
		if (tagName.contains(input))
		{
			return input;
		}
		if (tagName.contains(input.toUpperCase()))
		{
			return input.toUpperCase();
		}
		if (tagName.contains(input.toLowerCase()))
		{
			return input.toLowerCase();
		}

		// 首先拿出中文
		String chinaTagName = "";
		for (int i = 0; i < tagName.length(); i++)
		{
			// 提取汉字
			String word = String.valueOf(tagName.charAt(i));
			if (word.matches("[\\u4e00-\\u9fa5]"))
			{
				chinaTagName += word;
			}
		}
		final char[] characters = chinaTagName.toCharArray();
		for (int i = 0; i < characters.length; i++)
		{
			// 判断完整的拼音
			String[] fullPinyinList = PinyinHelper.toHanyuPinyinStringArray(characters[i]);
			for (String str : fullPinyinList)
			{
				if (str.indexOf(input) == 0 || str.indexOf(input.toUpperCase()) == 0 || str.indexOf(input.toLowerCase()) == 0)
				{
					return String.valueOf(characters[i]);
				}
			}
			// 判断单字全拼
			if (PinYinUtil.getQuanPin(String.valueOf(characters[i])).indexOf(input) == 0 ||
					PinYinUtil.getQuanPin(String.valueOf(characters[i])).indexOf(input.toLowerCase()) == 0 ||
					PinYinUtil.getQuanPin(String.valueOf(characters[i])).indexOf(input.toUpperCase()) == 0)
			{
				return String.valueOf(characters[i]);
			}
		}
		// 根据简拼判断
		String jianPinString = PinYinUtil.getJianPin(chinaTagName);
		// The initials string is treated as comma-separated alternatives, each tested in turn.
		String[] jianPinList = jianPinString.split(",");
		for (int i = 0; i < jianPinList.length; i++)
		{
			String temp = jianPinList[i];
			if (temp.contains(input))
			{
				// Position i in the initials string corresponds to the i-th Chinese character of
				// the tag name.
				return tagName.substring(chineseCharIndex(tagName, temp.indexOf(input)), chineseCharIndex(tagName, temp.indexOf(input) + input.length() - 1) + 1);
			}
			if (temp.contains(input.toLowerCase()))
			{
				return tagName.substring(chineseCharIndex(tagName, temp.indexOf(input.toLowerCase())), chineseCharIndex(tagName, temp.indexOf(input.toLowerCase()) + input.toLowerCase().length() - 1) + 1);
			}
			if (temp.contains(input.toUpperCase()))
			{
				return tagName.substring(chineseCharIndex(tagName, temp.indexOf(input.toUpperCase())), chineseCharIndex(tagName, temp.indexOf(input.toUpperCase()) + input.toUpperCase().length() - 1) + 1);
			}
		}

		return "";
	}

	/**
	 * Returns the index in tagName of the n-th Chinese character, counting from 0, or -1.
	 */
	private int chineseCharIndex(String tagName, int n)
	{
		int count = 0;
		for (int i = 0; i < tagName.length(); i++)
		{
			if (String.valueOf(tagName.charAt(i)).matches("[\\u4e00-\\u9fa5]") && count++ == n)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		if (keycode == KeyEvent.KEYCODE_DEL)
		{
			if (addTag.hasFocus() && StringUtils.isBlank(addTag.getText().toString()))
			{

			}
		}
		// 安卓手机的返回按钮添加取消点击事件,实现逻辑和取消按钮完全一样
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	/**
	 * 显示输入内容匹配到的标签列表
	 * 
	 * @param InputName
	 *            输入的内容
	 */
	private void showMatchInputList(String InputName)
	{
		// Blank input or no matches restores the all-tags area instead of showing an empty list.
		if (StringUtils.isBlank(InputName))
		{
			closeMatchInputList();
			return;
		}
		ArrayList<MedicalRecord_Group> matchedTags = getMatchedTags(InputName);
		if (matchedTags.size() == 0)
		{
			closeMatchInputList();
			return;
		}
		// A new adapter is built for every change; the all-tags area is made INVISIBLE rather than
		// GONE, so it keeps its space.
		MatchListAdapter adapter = new MatchListAdapter(matchedTags);
		matchInputList.setAdapter(adapter);
		matchInputList.setVisibility(View.VISIBLE);
		allTagRootLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 关闭匹配列表
	 * 
	 */
	private void closeMatchInputList()
	{
		matchInputList.setVisibility(View.GONE);
		allTagRootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends one event per current tag, so an empty tag list sends none.
	 */
	private void trackSaveTag(String action) {
		for (MedicalRecord_Group tag : currentTagList)
		{
			HashMap<String, Object> saveInfo = new HashMap<String, Object>();
			saveInfo.put("item_nid", medicalRecordUID);//病历ID
			saveInfo.put("item_type", "标签");//详情项名称
			saveInfo.put("action", action);//保存的触发方式
			saveInfo.put("title", tag.getGroupname());//标签
			saveInfo.put("type", isCreateNew);//是否新增/编辑数据
			MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_INFO_SAVE, saveInfo);
		}
	}

	// 用于模糊搜索显示匹配结果的列表adapter,不可删除
	private class MatchListAdapter extends BaseAdapter
	{
		private ArrayList<MedicalRecord_Group> tags;

		class ViewHolder
		{
			TextView tagName;
		}

		public MatchListAdapter(ArrayList<MedicalRecord_Group> tags)
		{
			this.tags = tags;
		}

		@Override
		public int getCount()
		{
			return tags.size();
		}

		@Override
		public MedicalRecord_Group getItem(int position)
		{
			return tags.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			final MedicalRecord_Group tag = getItem(position);
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.match_input_taglist_item, null);
				holder.tagName = (TextView) convertView
						.findViewById(R.id.match_tag_tagname);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// 匹配项显示特殊颜色
			SpannableString spanString = new SpannableString(tag.getGroupname());
			String inputString = addTag.getText().toString();
			// The highlight is recomputed against the live edit-box text and starts at the first
			// occurrence of the matched part in the name.
			String matched = getMatchedChar(inputString, tag.getGroupname());
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#51afdd"));
			spanString.setSpan(span, tag.getGroupname().indexOf(matched), tag.getGroupname().indexOf(matched) + matched.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tagName.setText(spanString);

			// The listener is reset on every bind because rows are recycled between tags; the add
			// result is ignored.
			holder.tagName.setOnClickListener((view) -> {
				// 直接将该列表项对应的标签添加到当前标签流布局中
				addNewTag(tag);
			});
			return convertView;
		}
	}

	/**
	 * An exact name match in allTagList reuses the stored tag, keeping its uid and default flag.
	 * Otherwise a new tag is built with a fresh UUID, status "1", upload status "0", not default,
	 * the current user, and pinyin fields.
	 */
	private MedicalRecord_Group initTag(String tagName) {
		MedicalRecord_Group tag = null;

		for (int i = 0; i < allTagList.size(); i++) {
			final MedicalRecord_Group currentTag = allTagList.get(i);
			final String currentTagName = currentTag.getGroupname();
			if (tagName.equals(currentTagName)) {
				return allTagList.get(i);
			}
		}

		tag = new MedicalRecord_Group();
		tag.setGroupname(tagName);
		tag.setStatus("1");
		tag.setCreatetime(TimeUtil.getCurrentFullTime());
		tag.setUpdatetime(TimeUtil.getCurrentFullTime());
		tag.setUserid(UserSystemUtil.getCurrentUserId());
		tag.setJianPin(PinYinUtil.getLimitedJianPin(tagName));
		tag.setQuanPin(PinYinUtil.getLimitedQuanPin(tagName));
		tag.setUploadstatus("0");
		tag.setDefault(0);
		tag.setUid(SystemUtils.generateUUID());
		return tag;
	}

    /**
     * Marks the record as an edit draft; any exception is printed and swallowed so returning from
     * the screen carries on.
     */
    protected void Update(MedicalRecord medicalRecord) {
        try {
            medicalRecord.setEditDraft();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 显示取消对话框
	 */
	private void showCancelDialog()
	{
		// With pending text the user is asked whether to save: OK commits the text and saves,
		// stopping on a duplicate name, and cancel finishes without saving. Without pending text
		// goBackSave decides.
		final String content = addTag.getText().toString();
		if (StringUtils.isNotBlank(content))
		{
			DialogUtil.showCommonDialog(context, "",
					getString(R.string.common_save_edit),
					getString(R.string.common_not_save),
					getString(R.string.common_save),
					new CommonDialogCallback()
					{

						@Override
						public void onOKButtonClick()
						{
							trackSaveTag("弹窗保存");
							MedicalRecord_Group tag = initTag(content);
							if (!addNewTag(tag)) {
								return;
							}
							if (UserSystemUtil.hasUserLogin()) {
								saveLocalTagRelation();
								new UploadTagsTask().execute();
								ToastWrapper.showText(getString(R.string.common_save_success));
								isSaved = true;
								isEdited = false;
								goBackSave();
							} else {
								new SaveMedicalRecordTags().execute();
							}

						}

						@Override
						public void onCancelButtonClick()
						{
							finish();
						}
					}
			);
		}
		else
		{
			goBackSave();
		}
	}

	/**
	 * 返回保存页面
	 */
	private void goBackSave()
	{
		// After a save, the record is marked as a draft, an event is posted and RESULT_OK with
		// "isEdit" is returned. With unsaved edits the user is asked first, and a successful
		// logged-in save calls this method again, which then takes the saved branch. With no edits
		// the screen simply finishes.
		if (isSaved)
		{
			// 标签编辑成功（标签内容变化），更新medicalRecord的内容。
			MedicalRecord medicalRecord = this.caseViewModel.findMedicalRecord(medicalRecordUID);
			if (medicalRecord != null)
			{
				Update(medicalRecord);
			}

			Intent intent = new Intent();
			intent.putExtra("isEdit", true);
			EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
			setResult(RESULT_OK, intent);
			finish();
		}
		else if (isEdited)
		{
			DialogUtil.showCommonDialog(context, "",
					getString(R.string.common_save_edit),
					getString(R.string.common_not_save),
					getString(R.string.common_save),
					new CommonDialogCallback()
					{

						@Override
						public void onOKButtonClick()
						{
							trackSaveTag("弹窗保存");
							if (UserSystemUtil.hasUserLogin()) {
								saveLocalTagRelation();
								new UploadTagsTask().execute();
								ToastWrapper.showText(getString(R.string.common_save_success));
								isSaved = true;
								isEdited = false;
								goBackSave();
							} else {
								new SaveMedicalRecordTags().execute();
							}
						}

						@Override
						public void onCancelButtonClick()
						{
							finish();
						}
					}
			);
		}
		else
		{
			finish();
		}
	}

	/**
	 * 保存标签
	 */
	class SaveMedicalRecordTags extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			ProgressDialogWrapper.showLoading(TagListActivity.this);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Group rows are written before the relationship that refers to their uids.
			MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_GroupByGroupName(currentTagList);

			final String[] ids = new String[currentTagList.size()];
			for (int i = 0; i < currentTagList.size(); i++)
			{
				ids[i] = currentTagList.get(i).getUid();
			}
			GroupRelationShipDao.getInstance().updateRelationship(medicalRecordUID, ids, UserSystemUtil.getCurrentUserId());
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread, so it can dismiss the loading dialog and finish through
			// goBackSave with isSaved now true.
			super.onPostExecute(result);
			ProgressDialogWrapper.dismissLoading();
			ToastWrapper.showText(getString(R.string.common_save_success));
			isSaved = true;
			isEdited = false;
			goBackSave();
		}
	}

}
