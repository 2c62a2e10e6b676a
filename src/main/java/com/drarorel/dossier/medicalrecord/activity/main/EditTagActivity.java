/*
 * Screen for creating a tag or renaming and deleting an existing one; a non-blank "taguid" intent
 * extra selects edit mode, otherwise create mode. onCreate builds the views first, then initData
 * loads the tag and attaches a text watcher that sets isEdit and turns the save button green or
 * gray. Saving and leaving both go through backSave, which checks the name in order: unchanged,
 * blank, already existing, not allowed. It then updates the group record and the comma-joined tag
 * list in shared preferences, or inserts a new group. The top-right popup, shown only in edit
 * mode, soft-deletes the tag and removes its record links.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.google.common.base.Joiner;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.HashMap;

/**
 * @description: 新建/编辑 标签
 */
public class EditTagActivity extends BaseActivity {
    private EditText editText;
    private TextView countView;
    private RelativeLayout saveBtn;
    private TopBarView topBarView;
    private Context context;
    // 是否有过编辑，防止不必要的保存操作
    private boolean isEdit;
    // 区分是编辑还是新建
    private boolean isEditExisting;
    /**
     * Non-blank only in edit mode; the same uid keys the group update and the removal of record
     * relationships.
     */
    private String tagUid;
    /**
     * Set only in showAsEdit; updateUserTags uses it to find the entry to replace in the stored
     * comma-joined names.
     */
    private String oldTagName;
    /**
     * Stays null in create mode, so every use of it is reached only through isEditExisting checks
     * or the edit-only popup menu.
     */
    private MedicalRecord_Group currentTag;
    /**
     * Number of records linked to this tag, shown under the input and inserted into the delete
     * confirmation text.
     */
    private int count;
    /**
     * Null whenever no menu is open, because closePopupWindow always resets it; rightClick relies
     * on this to toggle the menu.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initUi must run first because showAsEdit, called from initData, writes into views that
        // initUi looks up.
        initUi();
        initData();
    }

    private void initUi() {
        setContentView(R.layout.edit_tag_layout);
        initTitleBar();
        ViewGroup rootView = findViewById(R.id.edit_root);
        editText = findViewById(R.id.edit_tag);
        countView = (TextView) findViewById(R.id.edit_count);
        saveBtn = findViewById(R.id.edit_tag_save);

        // Any touch on the root dismisses the menu; returning false leaves the touch unconsumed so
        // child views still handle it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow();
                return false;
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSave();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(R.id.edit_tag_top_bar);
        topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                showCancelDialog();
            }

            @Override
            public void rightClick() {
                // Toggles the menu: opens when none exists or it is hidden, otherwise dismisses
                // it.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    showMoreMenu(topBarView.getRightImageView());
                } else {
                    closePopupWindow();
                }
            }
        });
    }

    private void showCancelDialog() {
        // isEdit becomes true on the first text change after the watcher is attached, so the name
        // loaded by showAsEdit does not count as an edit.
        if (isEdit) {
            DialogUtil.showCommonDialog(context, "", getString(R.string.common_save_edit), getString(
                    R.string.common_not_save), getString(R.string.common_save),
                    new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            // backSave can return without finishing, for example when the name is
                            // unchanged or invalid; clearing isEdit lets the next back press exit
                            // without asking again.
                            backSave();
                            isEdit = false;
                        }

                        @Override
                        public void onCancelButtonClick() {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    private void initData() {
        tagUid = getIntent().getStringExtra("taguid");
        if (StringUtils.isNotBlank(tagUid)) {
            isEditExisting = true;
        }
        if (isEditExisting) {
            showAsEdit();
        } else {
            showAsCreateNew();
        }
        // Keeps the input on one line that scrolls sideways.
        editText.setHorizontallyScrolling(true);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (isEditExisting) {
                    // 颜色变化
                    if (s.toString().equals(currentTag.getGroupname())) {
                        saveBtn.setBackgroundResource(R.color.gray);
                    } else {
                        saveBtn.setBackgroundResource(R.color.green);
                    }
                } else {
                    // 输入框的内容为空时保存按钮灰色显示
                    if (editText.getText().length() > 0) {
                        saveBtn.setBackgroundResource(R.color.green);
                    } else {
                        saveBtn.setBackgroundResource(R.color.gray);
                    }
                }
                isEdit = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private void showAsEdit() {
        currentTag = MedicalRecord_ManageGroupDao.getInstance().findMedicalRecordGroup(tagUid);
        if (currentTag == null) {
            ToastWrapper.showText(getString(R.string.common_db_error_for_display));
            finish();
            return;
        }
        // Counts the records linked to this tag by looking them up by tagUid.
        count = GroupRelationShipDao.getInstance().getMedicalRecordCount(tagUid);
        countView.setText(String.format(getString(R.string.medicalrecord_relation_with_tag), count));
        editText.setText(currentTag.getGroupname());
        oldTagName = currentTag.getGroupname();
        // Places the cursor after the loaded name.
        editText.setSelection(currentTag.getGroupname().length());
        topBarView.setTitle(getString(R.string.edit_tag));
    }

    private void showAsCreateNew() {
        // Hiding the right image removes the only way to open the delete menu, which needs
        // currentTag and is unusable in create mode.
        countView.setVisibility(View.GONE);
        topBarView.setRightImageViewVisible(false);
        topBarView.setTitle(getString(R.string.create_newtag));
    }

    // 保存按钮事件
    private void backSave() {
        // The checks use the raw text and only storage uses the trimmed form; a name with an ASCII
        // space is rejected later anyway, since that space is in the separator set.
        String newTagName = editText.getText().toString();
        // 编辑状态下名称相同不需要执行接下来的操作
        if (isEditExisting && newTagName.equals(currentTag.getGroupname())) {
            return;
        }
        // 保存时标签名称为空，弹出提示框并提供用户选择
        if (StringUtils.isBlank(newTagName)) {
            // OK leaves the screen without saving; cancel keeps the user editing.
            DialogUtil.showCommonDialog(context, "", getString(R.string.tag_name_empty_tips),
                    getString(R.string.common_cancel), getString(R.string.common_ok),
                    new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            finish();
                        }

                        @Override
                        public void onCancelButtonClick() {}
                    });
            return;
        }
        // 检查名称合理性
        if (tagNameAlreadyExists(newTagName)) {
            ToastWrapper.showText(getString(R.string.tag_exist));
            return;
        }
        if (tagNameIsNotAllowed(newTagName)) {
            return;
        }
        if (isEditExisting) {
            // The in-memory record is renamed first so the update call below writes the new name.
            currentTag.setGroupname(newTagName.trim());
            updateUserTags(newTagName.trim());
            MedChartDataAnalyzerHelper.trackTagSave("编辑", "标签管理页", newTagName.trim());
            MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(currentTag,
                    tagUid, "0");
            finish();
        } else {
            createNewTag(newTagName.trim());
            MedChartDataAnalyzerHelper.trackTagSave("新建", "标签管理页", newTagName.trim());
            finish();
        }
        // finish() does not stop execution, so this toast still appears as the screen closes.
        ToastWrapper.showText(getString(R.string.common_save_success));
    }

    // 更新用户储存的tagname
    private void updateUserTags(String newTagName) {
        // Tag names are stored as one comma-joined string: split, replace the first match, rejoin.
        // Example: "a,b,c" with old name "b" and new name "d" becomes "a,d,c"; split drops
        // trailing empty entries, so "a,b," is written back as "a,b".
        String[] nameArr = MySharedPreferences.getTagnames(context).split(",");
        for (int i = 0; i < nameArr.length; i++) {
            if (nameArr[i].equals(oldTagName)) {
                nameArr[i] = newTagName;
                break;
            }
        }
        MySharedPreferences.setTagnames(context, Joiner.on(",").join(nameArr));
    }

    // 缺乏合理性的模式
    private boolean tagNameIsNotAllowed(String tagName) {
        // Commas here keep new names from breaking the comma-joined storage that updateUserTags
        // splits.
        String separateString = ",; ，、； ";
        // Length counts UTF-16 chars, so an 11-char name is rejected and a 10-char one passes on
        // to the next checks.
        if (tagName.length() > 10) {
            ToastWrapper.showText(getString(R.string.tag_name_too_long));
            return true;
        } else if (getString(R.string.common_no_regulation_medical_records).equals(tagName)) {
            ToastWrapper.showText(getString(R.string.tag_name_illegel));
            return true;
        } else {
            // Rejects on the first char found in separateString, showing one toast.
            char[] charArr = tagName.toCharArray();
            for (int i = 0; i < charArr.length; i++) {
                if (separateString.indexOf(charArr[i]) >= 0) {
                    ToastWrapper.showText(getString(R.string.tag_name_illegel));
                    return true;
                }
            }
        }
        return false;
    }

    // 查找tag是否已存在
    private boolean tagNameAlreadyExists(String tagName) {
        // The DAO maps a name to a group uid; any non-blank uid means the name is taken.
        return StringUtils.isNotBlank(MedicalRecord_ManageGroupDao.getInstance().findGroupUid(
                tagName));
    }

    private MedicalRecord_Group createNewTag(String tagName) {
        // New group: status "1", upload status "0", not default, a fresh UUID, and the current
        // user as owner. createtime and updatetime come from two separate time calls.
        MedicalRecord_Group tag = new MedicalRecord_Group();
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
        MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(tag);
        return tag;
    }

    // 显示删除标签选项
    private void showMoreMenu(View v) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.edittag_delete_layout,
                null);
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        int left = xy[0];
        int right = v.getMeasuredWidth() / 2;
        int width = Util.dip2px(context, 150);
        int height = Util.dip2px(context, 50);
        // 150x50 dp window placed from the top-right of the window with 12 dp and 56 dp offsets,
        // not positioned from the anchor view.
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, Util.dip2px(context, 12), Util
                .dip2px(context, 56));
        // A click anywhere in the popup content closes it and asks for confirmation; the message
        // is filled with the linked record count and the tag name.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                DialogUtil.showCommonDialog(context, getResources().getString(
                        R.string.delete_tag_title), getString(R.string.ensure_delete_tag, count,
                        currentTag.getGroupname()), getString(R.string.common_cancel), getString(
                        R.string.common_ok), new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        deleteTag();
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 删除标签，需要删除与标签的所有联系
    final void deleteTag() {
        // Tracking happens before the status change, while the record still holds its uid and
        // name.
        trackDeleteTag(currentTag);
        // Deleting the default tag also notifies the records event bus.
        if (currentTag.isDefault()) {
            MedicalRecordsEventBus.notifyDeleteDefaultTag();
        }
        // Soft delete: the row is kept with status "0" and upload status "0" and written back
        // through the same update call used for renames.
        currentTag.setStatus("0");
        currentTag.setUploadstatus("0");
        MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(currentTag, tagUid,
                "0");
        // 删除此标签与病历的映射关系
        GroupRelationShipDao.getInstance().deleteRelationshipByGroupUid(tagUid);
        // Removes the tag's name through Util.deleteTagName, then closes the screen.
        Util.deleteTagName(currentTag.getGroupname());
        finish();
    }

    //记录数据分析删除标签事件
    private void trackDeleteTag(MedicalRecord_Group currentTag) {
        // Event payload: fixed item type and source, plus the tag's uid and name; sent as a
        // "delete" event.
        HashMap<String, Object> actionEvent = new HashMap<>();
        actionEvent.put("item_type", "标签");
        actionEvent.put("item_nid", currentTag.getUid());
        actionEvent.put("item_title", currentTag.getGroupname());
        actionEvent.put("source", "标签管理页");
        MedChartDataAnalyzer.trackEvent("delete", actionEvent);
    }

    // 关闭popupwindow
    private void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Reset even when already null, so rightClick's null check means "no menu open".
        popupWindow = null;
    }

    // 返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same save prompt as the top-left button. super is not called, so
        // Activity's default onKeyDown handling runs for no key, and false is returned for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
