/*
 * A top-anchored, full-width dialog for picking tags, with counts, for three contexts: medical
 * records, group-send patients and follow-up patients. On creation it builds the built-in tag list
 * for the given type, shows chips for tags already selected, and runs a background task. That task
 * loads user tags and their counts, or reuses the caller's cached maps, and builds one view per
 * tag; on the UI thread the views are then placed in the custom and system flow layouts. Every
 * click updates the shared selectedTags list, the row of selected chips and the live count
 * together. Confirming hands the comma-joined names and the list to the listener.
 */
package com.drarorel.dossier.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.indexlist.IndexListDaoHelper;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTagActivity;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签选择Dialog
 */
public class TagDialog extends Dialog{
    /**
     * Dialog type codes; they choose which built-in tags appear, which title is shown and how
     * counts are computed.
     */
    public static final int DIALOG_TYPE_MEDIACAL_RECORDER = 0;
    public static final int DIALOG_TYPE_GROUP_SEND_PATIENT = 1;
    public static final int DIALOG_TYPE_FOLLOWUP_PATIENT = 2;

    public static final String ALL_TAG_MEDICAL_RECORD = "全部病历";
    public static final String NO_TAG_PATIENTS = "未贴标签的患者";
    public static final String ALL_TAG_PATIENTS = "全部患者";
    public static final String NO_RELATION_TAG_NAME = "未贴标签的病历";
    /**
     * Identifiers for the built-in tags, compared as strings against each tag's uid to tell
     * built-in tags from user tags.
     */
    public static final String NO_RELATION_UID = "-10";
    public static final String All_UID = "-11";
    public static final String DUPLICATE_UID = "-12";

    //已选择的标签列表
    private ArrayList<MedicalRecord_Group> selectedTags;
    /**
     * Receives the final selection on confirm, and the freshly built count and tag caches after a
     * non-cached load.
     */
    private OnSelectCompleteListener listener;
    /**
     * Held so it can be cancelled on dismiss or close; set to null once cancelled.
     */
    private ShowTagViewTask showTagViewTask;
    private TextView manage;

    //所有的标签列表
    private ArrayList<MedicalRecord_Group> userTags = new ArrayList<MedicalRecord_Group>();
    //标签对应的数量 (String groupname, Integer count)
    private HashMap<String, Integer> numOfTagMap;
    //所有的标签集合
    private HashMap<String, MedicalRecord_Group> allTagMap;

    private Context context;
    private FlowLayout customTagLayout;
    private TextView customTagTitleView;
    private FlowLayout systemTagLayout;
    private ArrayList<TextView> tagViews = new ArrayList<TextView>();
    private ArrayList<String> systemTagUIDList = new ArrayList<String>();
    private HashMap<String, String> systemTagMap = new HashMap<String, String>();
    private View contentView;
    private TextView count;
    private LinearLayout selectedTagLayout;
    private TextView selectedCountView;
    private RelativeLayout index_tag_title;
    /**
     * One of the DIALOG_TYPE_ constants; read throughout to choose count queries and labels.
     */
    private int dialogType;

    /**
     * Turns the selected tags into the record IDs used for patient counts in getSelectedCount.
     */
    private IndexListDaoHelper indexListDaoHelper;

    /**
     * Hosts selectedTagLayout; autoScrollRunnable scrolls it to the end so the newest chip is
     * visible.
     */
    private HorizontalScrollView scrollView;

    /**
     * selectedTags is the caller's list and is stored by reference, so every selection change made
     * here is visible to the caller through that same list.
     */
    public TagDialog(Context context, ArrayList<MedicalRecord_Group> selectedTags, OnSelectCompleteListener listener, int dialogType, HashMap<String, Integer> numOfTagMap, HashMap<String, MedicalRecord_Group> allTagMap) {
        super(context, R.style.common_dialog);
        init(context, selectedTags, listener, dialogType, numOfTagMap, allTagMap);
    }

    /**
     * Order matters. The system tag list must be filled before the task adds system tag views by
     * index. requestFeature in setDialogStyle must run before setContentView, as Android requires
     * a window feature to be requested before content is added.
     */
    private void init(Context context, ArrayList<MedicalRecord_Group> selectedTags, OnSelectCompleteListener listener, int dialogType, HashMap<String, Integer> numOfTagMap, HashMap<String, MedicalRecord_Group> allTagMap) {
        this.context = context;
        this.selectedTags = selectedTags;
        this.dialogType = dialogType;
        this.numOfTagMap = numOfTagMap;
        this.allTagMap = allTagMap;
        this.listener = listener;
        // Stops the background load if the dialog is dismissed any other way, such as back or an
        // outside tap, before it finishes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelTagTask();
            }
        });
        indexListDaoHelper = new IndexListDaoHelper();
        contentView = LayoutInflater.from(context).inflate(R.layout.index_tag_layout,null);
        selectedTagLayout = (LinearLayout) contentView.findViewById(R.id.index_taglayout_selected);
        scrollView = (HorizontalScrollView) contentView.findViewById(R.id.index_scrollview);
        selectedCountView = (TextView) contentView.findViewById(R.id.index_selected_count);
        index_tag_title = (RelativeLayout) contentView.findViewById(R.id.index_tag_title);
        View okView = contentView.findViewById(R.id.tag_ok);
        customTagLayout = (FlowLayout) contentView.findViewById(R.id.index_custom_tag_layout);
        systemTagLayout = (FlowLayout) contentView.findViewById(R.id.index_system_tag_layout);
        customTagTitleView = (TextView) contentView.findViewById(R.id.custom_tag_title) ;
        RelativeLayout markLayout = (RelativeLayout) contentView.findViewById(R.id.mark_layout);
        TextView titleView = (TextView) contentView.findViewById(R.id.tag_layout_title);
        // Each type gets its own built-in tags, in list order. Records get "all" then "untagged".
        // Group-send gets only "all". Follow-up gets only "untagged". The mark layout is hidden
        // for both patient types.
        switch (dialogType){
            case DIALOG_TYPE_MEDIACAL_RECORDER:
                systemTagUIDList.add(All_UID);
                systemTagUIDList.add(NO_RELATION_UID);
                systemTagMap.put(All_UID,context.getString(R.string.common_all_medical_records));
                systemTagMap.put(NO_RELATION_UID,context.getString(R.string.common_no_regulation_medical_records));
                titleView.setText(context.getString(R.string.common_all_medical_records));
                break;
            case DIALOG_TYPE_GROUP_SEND_PATIENT:
                systemTagUIDList.add(All_UID);
                markLayout.setVisibility(View.GONE);
                systemTagMap.put(All_UID,context.getString(R.string.common_all_patients));
                titleView.setText(context.getString(R.string.common_all_tags));
                break;
            case DIALOG_TYPE_FOLLOWUP_PATIENT:
                systemTagUIDList.add(NO_RELATION_UID);
                markLayout.setVisibility(View.GONE);
                systemTagMap.put(NO_RELATION_UID,context.getString(R.string.common_no_tag_patients));
                titleView.setText(context.getString(R.string.common_all_tags));
                break;
        }
        count = (TextView) contentView.findViewById(R.id.index_tagcount);
        manage = (TextView)contentView.findViewById(R.id.index_managetag);
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dismiss first, then report. getTagNames supplies a fallback label when nothing
                // is selected, and the listener receives the same list object that was passed in.
                TagDialog.this.dismiss();
                if(TagDialog.this.listener != null)
                {
                    TagDialog.this.listener.onSelectCompleted(getTagNames(), getSelectedTags());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
        // The count and title are computed from the preselected tags now. The tag views themselves
        // appear only after the background task completes.
        showSelectedCount(this.dialogType);
        handleTagTitleState();
        showTagViewTask = new ShowTagViewTask();
        showTagViewTask.execute();
        setDialogStyle((Activity)context);
        setContentView(contentView);
        // Delayed so the preselected chips have a chance to be measured before the scroll to their
        // total width.
        new Handler().postDelayed(autoScrollRunnable, 100);
    }

    /**
     * Anchors the window to the top of the screen, drops the title bar and padding, and sets the
     * width to the display width, so the panel spans the screen edge to edge.
     */
    private void setDialogStyle(Activity context) {
        Window win = getWindow();
        win.setGravity(Gravity.TOP);
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.getDecorView().setPadding(0, 0, 0, 0);
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width =  d.getWidth(); // 宽度与屏幕一致
        getWindow().setAttributes(lp);
    }

    /**
     * Scrolls to the row's measured width, which brings its rightmost chips, the most recently
     * added, into view.
     */
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.smoothScrollTo(selectedTagLayout.getMeasuredWidth(), 0);
        }
    };

    /**
     * The title row shows only while nothing is selected. Any selected chip hides it.
     */
    private void handleTagTitleState() {
        if (selectedTags.size() > 0)
        {
            index_tag_title.setVisibility(View.GONE);
        }
        else
        {
            index_tag_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the count returned by getSelectedCount into a record-count string for records, or a
     * patient-count string for both patient types.
     */
    private void showSelectedCount(int dialogType) {
        String text="";
        switch (dialogType) {
            case DIALOG_TYPE_MEDIACAL_RECORDER:
                text = context.getString(R.string.common_medical_record_num,getSelectedCount(DIALOG_TYPE_MEDIACAL_RECORDER));
                break;
            case DIALOG_TYPE_GROUP_SEND_PATIENT:
                text =  context.getString(R.string.common_medical_patient_num,getSelectedCount(DIALOG_TYPE_GROUP_SEND_PATIENT));
                break;
            case DIALOG_TYPE_FOLLOWUP_PATIENT:
                text =  context.getString(R.string.common_medical_patient_num,getSelectedCount(DIALOG_TYPE_FOLLOWUP_PATIENT));
                break;
        }
        selectedCountView.setText(text);
    }

    /**
     * For records, the DAO counts records matching the selected tags. For group-send, an empty
     * selection or a first tag named ALL_TAG_PATIENTS counts all patients. Otherwise the selected
     * tags become one list of record IDs, a per-tag-set count list is requested, and its single
     * entry is used. For follow-up, a first tag named NO_TAG_PATIENTS counts patients for the
     * untagged records. An empty count list leaves the result at 0.
     */
    private int getSelectedCount(int dialogType) {
        int count = 0;
        switch (dialogType) {
            case DIALOG_TYPE_MEDIACAL_RECORDER:
                count = MedicalRecordDao.getInstance().getMedicalRecordCountByTags(selectedTags);
                break;
            case DIALOG_TYPE_GROUP_SEND_PATIENT:
                if((selectedTags.size() == 0) || selectedTags.get(0).getGroupname().equals(ALL_TAG_PATIENTS)){
                    count = FollowupDao.getInstance().getPatientsCount();
                }
                else{
                    ArrayList<Integer> counts = FollowupDao.getInstance().
                            getPatientsTagCounts(new ArrayList<List<String>>() {
                                {
                                    add(indexListDaoHelper.getMediaRecordIdByTags(selectedTags));
                                }
                            });
                    if (counts.size() > 0)
                        count = counts.get(0);
                }
                break;
            case DIALOG_TYPE_FOLLOWUP_PATIENT:
                if (selectedTags.size() > 0 && NO_TAG_PATIENTS.equals(selectedTags.get(0).getGroupname()))
                {
                    ArrayList<String> UIDs = MedicalRecordDao.getInstance().findAllUnRelatedUID();
                    count = FollowupDao.getInstance().loadPatientsByRecordUIDs(UIDs).size();
                }
                else{
                    ArrayList<Integer> counts = FollowupDao.getInstance().
                            getPatientsTagCounts(new ArrayList<List<String>>() {
                                {
                                    add(indexListDaoHelper.getMediaRecordIdByTags(selectedTags));
                                }
                            });
                    if (counts.size() > 0)
                        count = counts.get(0);
                }
                break;
        }
        return count;
    }

    /**
     * Built-in tags behave as exclusive choices. Selecting one clears every other selection,
     * custom or built-in. Tapping a selected one deselects only it, leaving the list without it.
     */
    private TextView initSystemTagView(final MedicalRecord_Group tag,int count) {
        final int margin = Util.dip2px(context, 5);
        final int vMargin = Util.dip2px(context, 8);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, vMargin, margin, vMargin);
        String tagName = tag.getGroupname();
        final TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(tagName + "  " + count);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.index_tag_normal_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view's tag holds the selection marker. A view never marked has a null tag,
                // which becomes "" and counts as unselected.
                String state = textView.getTag() == null?"":textView.getTag().toString();
                if (SELECTED.equals(state)) { //选中当前标签，之前为选中状态
                    clearSystemTagViewState();
                    removeTagFromSelectLayout(tag);
                    removeTagFromSelectList(tag);
                    showSelectedCount(dialogType);
                } else { //选中当前标签，之前为未选中状态
                    // Resets all custom and system views, then empties both the list and the chip
                    // row, so exactly one built-in tag is selected afterwards.
                    clearCustomViewState();
                    clearSystemTagViewState();
                    clearSelectedList();
                    clearSelectedLayout();
                    selectedTags.add(tag);
                    selectedTagLayout.addView(initSelectedTagView(tag));
                    changeTextViewState(textView, true);
                    showSelectedCount(dialogType);
                }
                handleTagTitleState();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return textView;

    }

    /**
     * Matches by uid, not by object identity. Only the first match is removed, so a duplicate uid
     * in the list would leave a later copy behind.
     */
    private void removeTagFromSelectList(MedicalRecord_Group tag)
    {
        for(int i=0;i<selectedTags.size();i++)
        {
            if(tag.getUid().equals(selectedTags.get(i).getUid()))
            {
                selectedTags.remove(i);
                break;
            }
        }
    }
    private void clearSelectedLayout() {
        selectedTagLayout.removeAllViews();
    }
    private void clearSelectedList() {
        selectedTags.clear();
    }
    /**
     * Every child of both flow layouts is a TextView built by this class, so the cast holds. The
     * view tag is set directly and then again by changeTextViewState.
     */
    private void clearCustomViewState() {
        for (int i = 0 ; i < customTagLayout.getChildCount(); i++){
            TextView tagView = (TextView)customTagLayout.getChildAt(i);
            tagView.setTag(UNSELECTED);
            changeTextViewState(tagView, false);
        }
    }

    private void clearSystemTagViewState() {
        for (int i = 0 ; i < systemTagLayout.getChildCount(); i++){
            TextView tagView = (TextView)systemTagLayout.getChildAt(i);
            tagView.setTag(UNSELECTED);
            changeTextViewState(tagView, false);
        }
    }

    /**
     * User tags can be selected together. Selecting one drops any built-in tag from the selection
     * first, so a user tag never shares a selection with a built-in tag. Deselecting removes only
     * that tag.
     */
    private TextView initTagTextView(final MedicalRecord_Group tag,int count) {
        final int margin = Util.dip2px(context, 5);
        final int vMargin = Util.dip2px(context, 8);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, vMargin, margin, vMargin);
        String tagName = tag.getGroupname();
        final TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The label is the name plus two spaces and the count, for example "Cardio  12".
        // Selected-row chips show the name alone, which lets removeTagFromSelectLayout match them
        // by name.
        textView.setText(tagName + "  " + count);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.index_tag_normal_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String state = textView.getTag() == null?"":textView.getTag().toString();
                if (SELECTED.equals(state)) { //选中当前标签，之前为选中状态
                    removeTagFromSelectList(tag);
                    removeTagFromSelectLayout(tag);
                    changeTextViewState(textView, false);
                    showSelectedCount(dialogType);
                } else { //选中当前标签，之前为未选中状态
                    clearSystemTagViewState();
                    removeAllSystemTagFromSelectLayout();
                    removeAllSystemTagFromSelectList();
                    selectedTags.add(tag);
                    addTagToSelectLayout(tag);
                    changeTextViewState(textView, true);
                    showSelectedCount(dialogType);
                }
                handleTagTitleState();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return textView;
    }

    private void removeAllSystemTagFromSelectList() {
        for (int i = 0 ; i < systemTagUIDList.size(); i++ ){
            MedicalRecord_Group systemTag = new MedicalRecord_Group();
            systemTag.setUid(systemTagUIDList.get(i));
            systemTag.setGroupname(systemTagMap.get(systemTagUIDList.get(i)));
            removeTagFromSelectList(systemTag);
        }
    }

    private void removeAllSystemTagFromSelectLayout() {
        for (int i = 0 ; i < systemTagUIDList.size(); i++ ){
            MedicalRecord_Group systemTag = new MedicalRecord_Group();
            systemTag.setUid(systemTagUIDList.get(i));
            systemTag.setGroupname(systemTagMap.get(systemTagUIDList.get(i)));
            removeTagFromSelectLayout(systemTag);
        }
    }

    /**
     * Builds a chip for the selected row showing the name with a delete icon on the right. Tapping
     * it removes the chip, drops the captured tag object from the list, and resets the matching
     * view in the flow layouts.
     */
    private TextView initSelectedTagView(final MedicalRecord_Group tag)
    {
        TextView textView = new TextView(context);
        textView.setText(tag.getGroupname());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.tag_background_white_stroke);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Util.dip2px(context, 5);

        textView.setTextColor(Color.parseColor("#4676b3"));
        params.setMargins(margin, 0, margin,0);

        textView.setLayoutParams(params);
        Drawable d = context.getResources().getDrawable(R.drawable.index_tag_delete);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        textView.setCompoundDrawables(null, null, d, null);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeTagFromSelectLayout(tag);
                // Built-in tags are found by their position in systemTagUIDList, which matches
                // their child index in systemTagLayout.
                if (systemTagUIDList.contains(tag.getUid())) //当前是系统标签
                {
                    TextView systemTagView = findSystemTagView(tag.getUid());
                    if (systemTagView == null)
                    {
                        selectedTags.remove(tag);
                        showSelectedCount(dialogType);
                        handleTagTitleState();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    selectedTags.remove(tag);
                    changeTextViewState(systemTagView, false);
                    showSelectedCount(dialogType);
                }
                else //普通标签
                {
                    selectedTags.remove(tag);
                    // Finds the tag's index in userTags by uid. That index also locates its view
                    // in tagViews and in customTagLayout, since both are filled in userTags order.
                    // The layout child may be absent before onLoadTags runs.
                    for(int i=0;i<userTags.size();i++)
                    {
                        if(tag.getUid().equals(userTags.get(i).getUid()))
                        {
                            TextView tagView = (TextView) customTagLayout.getChildAt(i);
                            TextView tagViewFind = tagViews.get(i);
                            changeTextViewState(tagViewFind, false);
                            if (tagView != null)
                                changeTextViewState(tagView, false);
                            break;
                        }
                    }
                    showSelectedCount(dialogType);
                }
                handleTagTitleState();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return textView;
    }

    /**
     * indexOf returns -1 for an unknown uid, which passes the bounds check and is handed to
     * getChildAt.
     */
    private TextView findSystemTagView(String uid) {
        int index = systemTagUIDList.indexOf(uid);
        if (index > systemTagLayout.getChildCount()-1)
            return null;
        return (TextView)systemTagLayout.getChildAt(index);
    }

    /**
     * Adds built-in tag views in list order, each at its own index, so findSystemTagView can
     * locate them by position.
     */
    private void addSystemTags(int dialogType) {
        for (int i = 0 ; i < systemTagUIDList.size(); i++){
            addSystemTag(systemTagUIDList.get(i),i,dialogType);
        }
    }

    /**
     * Markers stored as each tag view's tag; changeTextViewState writes them and the click
     * handlers read them.
     */
    private static final String UNSELECTED = "unselected";//表示未选中
    private static final String SELECTED   = "selected";//表示选中
    /**
     * Builds the view for one built-in tag with a count that depends on the dialog type, inserts
     * it at the given index, and highlights it when the selection already holds that uid.
     */
    private void addSystemTag(String uid,int index, int dialogType) {
        switch (uid) {
            case All_UID: {
                MedicalRecord_Group systemTag = new MedicalRecord_Group();
                systemTag.setUid(All_UID);
                systemTag.setGroupname(systemTagMap.get(All_UID));
                // "All" counts the current user's records for the record type, or all patients for
                // group-send. Any other type shows 0.
                int count=0;
                if (dialogType == DIALOG_TYPE_MEDIACAL_RECORDER) {
                    count = MedicalRecordDao.getInstance().getCount(UserSystemUtil.getCurrentUserId());
                } else if (dialogType == DIALOG_TYPE_GROUP_SEND_PATIENT) {
                    count = FollowupDao.getInstance().getPatientsCount();
                }
                TextView textView = initSystemTagView(systemTag, count);
                systemTagLayout.addView(textView, index);
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (All_UID.equals(selectedTags.get(i).getUid())) {
                        changeTextViewState(textView, true);
                        break;
                    }
                }
                break;
            }
            case NO_RELATION_UID: {
                MedicalRecord_Group systemTag = new MedicalRecord_Group();
                systemTag.setUid(NO_RELATION_UID);
                systemTag.setGroupname(systemTagMap.get(NO_RELATION_UID));
                // "Untagged" counts records with no tag for the record type. For follow-up it
                // counts the patients loaded for those untagged record UIDs. Other types show 0.
                int count=0;
                if (dialogType == DIALOG_TYPE_MEDIACAL_RECORDER) {
                    count = MedicalRecordDao.getInstance().findAllUnRelatedCount();
                }
                else if (dialogType == DIALOG_TYPE_FOLLOWUP_PATIENT)
                {
                    ArrayList<String> UIDs = MedicalRecordDao.getInstance().findAllUnRelatedUID();
                    count = FollowupDao.getInstance().loadPatientsByRecordUIDs(UIDs).size();
                }
                TextView textView = initSystemTagView(systemTag,count);
                systemTagLayout.addView(textView, index);
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (NO_RELATION_UID.equals(selectedTags.get(i).getUid()))
                    {
                        changeTextViewState(textView, true);
                        break;
                    }
                }
                break;
            }
            case DUPLICATE_UID: {
                MedicalRecord_Group systemTag = new MedicalRecord_Group();
                systemTag.setUid(DUPLICATE_UID);
                systemTag.setGroupname(systemTagMap.get(DUPLICATE_UID));
                // No count is computed for this tag; its label always ends in 0.
                TextView textView = initSystemTagView(systemTag,0);
                systemTagLayout.addView(textView, index);
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (DUPLICATE_UID.equals(selectedTags.get(i).getUid())) {
                        changeTextViewState(textView, true);
                        break;
                    }
                }
                break;
            }

        }
    }

    /**
     * Appends the chip, then scrolls after a short delay so the new, widest row has had a chance
     * to be measured.
     */
    private void addTagToSelectLayout(MedicalRecord_Group tag)
    {
        TextView textView = initSelectedTagView(tag);
        selectedTagLayout.addView(textView);
        new Handler().postDelayed(autoScrollRunnable, 100);
    }

    /**
     * Chips are matched by their displayed text against the group name, so two tags with the same
     * name are indistinguishable here. Only the first match is removed.
     */
    private void removeTagFromSelectLayout(MedicalRecord_Group tag)
    {
        for (int i = 0 ; i < selectedTagLayout.getChildCount(); i++){
            TextView tagView = (TextView)selectedTagLayout.getChildAt(i);
            if (tagView.getText().toString().equals(tag.getGroupname()))
            {
                selectedTagLayout.removeViewAt(i);
                new Handler().postDelayed(autoScrollRunnable, 100);
                break;
            }
        }
    }

    /**
     * Sets the selection marker together with the colours. Selected views get blue text on the
     * selected background; unselected views get white text on the normal background.
     */
    private void changeTextViewState(TextView textView, boolean selected) {
        if (selected) {
            textView.setTag(SELECTED);
            textView.setTextColor(Color.parseColor("#4676b3"));
            textView.setBackgroundResource(R.drawable.index_tag_selected_bg);
        } else {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.index_tag_normal_bg);
            textView.setTag(UNSELECTED);
        }
    }

    /**
     * Runs on the background thread. When the caller supplied cached counts, userTags is rebuilt
     * from the map entries in HashMap iteration order, and each tag is looked up in allTagMap by
     * the same group-name key.
     */
    private void addViewToList(int dialogType) {
        if (numOfTagMap != null && !numOfTagMap.isEmpty()) {
            userTags.clear();
            for(Map.Entry<String, Integer> numOfTag : numOfTagMap.entrySet()){
                MedicalRecord_Group tag = allTagMap.get(numOfTag.getKey());
                userTags.add(tag);
                tagViews.add(initTagTextView(tag, numOfTag.getValue()));
            }
        }
        else{
            if (!UserSystemUtil.hasUserLogin())
                userTags=MedicalRecord_ManageGroupDao.getInstance().findAllNotLogin();
            else
                userTags=MedicalRecord_ManageGroupDao.getInstance().findAll(UserSystemUtil.getCurrentUserId());
            // The count list is read by position, so the DAO must return one count per tag in
            // userTags order; otherwise counts.get(i) goes out of range.
            tagViews.clear();
            ArrayList<Integer> counts = new ArrayList<Integer>();
            switch (dialogType) {
                case DIALOG_TYPE_MEDIACAL_RECORDER:
                    counts = GroupRelationShipDao.getInstance().getMedicalRecordCounts(userTags);
                    break;
                case DIALOG_TYPE_GROUP_SEND_PATIENT:
                case DIALOG_TYPE_FOLLOWUP_PATIENT:
                    List<List<String>> patientTagIds = GroupRelationShipDao.getInstance().getMediaRecordIdByTags(userTags);
                    counts = FollowupDao.getInstance().getPatientsTagCounts(patientTagIds);
                    break;
            }

            for(int i = 0 ; i < userTags.size(); i++){
                TextView textView = initTagTextView(userTags.get(i),counts.get(i));
                // Both caches are keyed by group name and returned to the caller through
                // onDataLoadCompleted, so a later dialog can reuse them and skip the queries.
                numOfTagMap.put(userTags.get(i).getGroupname(), counts.get(i));
                allTagMap.put(userTags.get(i).getGroupname(), userTags.get(i));
                tagViews.add(textView);
            }
            listener.onDataLoadCompleted(numOfTagMap, allTagMap);
        }
    }

    /**
     * Dismisses the dialog, cancels the load and stores the comma-joined names in preferences.
     * With nothing selected it stores ALL_TAG_MEDICAL_RECORD whatever the dialog type. For
     * example, tags "A" and "B" give "A,B," and the trailing comma is cut to give "A,B".
     */
    public void close() {
        dismiss();
        cancelTagTask();
        String tagnames="";
        for (MedicalRecord_Group temp:selectedTags) {
            tagnames += temp.getGroupname()+",";
        }
        if (tagnames.length()>0){
            tagnames = tagnames.substring(0, tagnames.length()-1);
        }
        else{
            tagnames = ALL_TAG_MEDICAL_RECORD;
        }
        MySharedPreferences.setTagnames(context, tagnames);
    }

    /**
     * Cancels only a running task. With cancel(true), AsyncTask skips onPostExecute, so the views
     * are never placed in the layouts.
     */
    private void cancelTagTask() {
        if (showTagViewTask != null && showTagViewTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            showTagViewTask.cancel(true);
            showTagViewTask = null;
        }
    }

    /**
     * onSelectCompleted runs on confirm. onDataLoadCompleted runs only after a non-cached load,
     * from the background thread.
     */
    public interface OnSelectCompleteListener
    {
        public void onSelectCompleted(String tags, ArrayList<MedicalRecord_Group> selectedTags);
        public void onDataLoadCompleted(
                HashMap<String, Integer> numOfTagMap, HashMap<String, MedicalRecord_Group> allTagMap);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread between them.
     */
    private class ShowTagViewTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //先加入已选择的标签
            for (int i = 0 ; i < selectedTags.size(); i++)
            {
                // Chips for tags already selected are added before loading, so the selection is
                // visible while the tags load.
                selectedTagLayout.addView(initSelectedTagView(selectedTags.get(i)));
            }
        }
        @Override
        protected String doInBackground(String... params) {
            addViewToList(dialogType);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onLoadTags();
        }

    }

    /**
     * Runs on the UI thread after the load. It hides the spinner, shows the total as "共N个标签" (N
     * tags in total), and shows or hides the custom section depending on whether any tags loaded.
     */
    private void onLoadTags() {
        ProgressBar progressBar = (ProgressBar)contentView.findViewById(R.id.index_tag_bar);
        progressBar.setVisibility(View.GONE);
        count.setText("共" + tagViews.size() + "个标签");
        if (tagViews.size() > 0) {
            customTagLayout.setVisibility(View.VISIBLE);
            customTagTitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            customTagLayout.setVisibility(View.GONE);
            customTagTitleView.setVisibility(View.GONE);
        }
        // Opening tag management also closes the dialog through close(), which saves the current
        // names before the new screen takes over.
        manage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ManageTagActivity.class);
                context.startActivity(intent);
                close();
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
        // Rebuilds the custom layout in userTags order so each child index matches tagViews, then
        // highlights every tag whose uid appears in the selection. Any exception during the
        // comparison is printed and the loop continues.
        customTagLayout.removeAllViews();
        for(int i = 0 ; i < userTags.size(); i++){
            customTagLayout.addView(tagViews.get(i));
            for(int j = 0; j < selectedTags.size(); j++){
                try{
                    if (userTags.get(i).getUid().equals(selectedTags.get(j).getUid()))
                        changeTextViewState(tagViews.get(i),true);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Built-in tags are added last, after the custom ones are placed.
        addSystemTags(dialogType);
    }

    /**
     * Returns the same list the constructor received, including every change made in the dialog.
     */
    public ArrayList<MedicalRecord_Group> getSelectedTags()
    {
        return selectedTags;
    }

    /**
     * Joins the names with commas, the same way close does. With nothing selected it returns
     * ALL_TAG_MEDICAL_RECORD for records or ALL_TAG_PATIENTS for group-send. Follow-up has no
     * fallback and returns an empty string.
     */
    public String getTagNames() {
        String tagnames="";
        for (MedicalRecord_Group temp:selectedTags) {
            tagnames += temp.getGroupname()+",";
        }
        if (tagnames.length()>0){
            tagnames = tagnames.substring(0, tagnames.length()-1);
        }
        else{
            switch (dialogType) {
                case DIALOG_TYPE_MEDIACAL_RECORDER:
                    tagnames = ALL_TAG_MEDICAL_RECORD;
                    break;
                case DIALOG_TYPE_GROUP_SEND_PATIENT:
                    tagnames = ALL_TAG_PATIENTS;
                    break;
            }
        }
        return tagnames;
    }
}
