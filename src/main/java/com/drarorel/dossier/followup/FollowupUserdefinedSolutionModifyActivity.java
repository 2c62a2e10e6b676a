/*
 * Edits a user-defined follow-up solution, either a new one or an existing one passed in the
 * intent, and uploads it. initData takes the solution from the intent and hands its item list
 * straight to the adapter, so adding a reminder row changes that same list. On save, the listener
 * copies the name and rows into the solution, validates them, checks the network and starts
 * updateFollowupSolutionTask. That task drops blank rows, sends a create or update request
 * depending on IS_CREATE, and on success writes the solution to the local database, calls
 * FollowupSolutionListActivity.refreshSolutionList with a create or update action, and finishes.
 * The two static go methods build intents with the three extras this screen reads.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolutionLists;
import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormContent;
import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.AlvaTor.widgets.ToastWrapper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义方案的保存界面
 */
public class FollowupUserdefinedSolutionModifyActivity extends BaseActivity
{
    private LinearLayout addRemindArea;
    
    private TextView saveButton;
    
    private ImageView backButton;
    
    /**
     * Shows one editable row per UserDefinedFormItem in formItemList.
     */
    private ListViewForScrollView remindContentList;
    
    /** 自定义表单list */
    private List<UserDefinedFormItem> formItemList = new ArrayList<UserDefinedFormItem>();
    
    public static final String FOLLOWUP_SOLUTION = "SOLUTION";
    
    public static final String IS_CREATE = "IS_CREATE";
    
    public static final String TITLE = "TITLE";
    
    /**
     * Replaced in initData by the solution from the intent; the save listener and the task then
     * edit that object in place.
     */
    private FollowupSolution<UserDefinedFormItem> solution = new FollowupSolution<UserDefinedFormItem>();
    
    private FollowupSolutionContentAdapter adapter;
    
    private TextView titleText;
    
    private EditText solutionName;
    
    /**
     * True for a new solution; it selects the create request and the database insert instead of
     * the update request and the database update.
     */
    private boolean isCreate;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_defined);
        initView();
        initData();
        intListener();
    }
    
    private void intListener()
    {
        
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FollowupUserdefinedSolutionModifyActivity.this.finish();
                
            }
        });
        
        addRemindArea.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A new row gets an order number one past the current count; with 2 rows, for
                // example, the new one gets 3.
                UserDefinedFormItem item = UserDefinedFormItem.createDefaultDataRow();
                item.setOrderNum(formItemList.size() + 1);
                
                // formItemList is the same list object given to the adapter, so the row is added
                // there and the adapter is then notified.
                formItemList.add(item);
                adapter.notifyDataSetChanged();
            }
        });
        
        saveButton.setOnClickListener(new SaveSolutionOnClickListener(this));
    }
    
    private void initData()
    {
        // Unchecked cast: the extra must be a FollowupSolution whose items are
        // UserDefinedFormItem, as both go methods supply; formItemList then becomes that
        // solution's own item list, not the field's initial ArrayList.
        solution = (FollowupSolution<UserDefinedFormItem>) getIntent().getSerializableExtra(
                FOLLOWUP_SOLUTION);
        formItemList = solution.getItems();
        
        adapter = new FollowupSolutionContentAdapter(FollowupUserdefinedSolutionModifyActivity.this,
                formItemList, true);
        
        remindContentList.setAdapter(adapter);
        
        solutionName.setText(solution.getName());
        titleText.setText(getIntent().getStringExtra(TITLE));
        
        // A missing extra defaults to false, so such a launch is treated as an update.
        isCreate = getIntent().getBooleanExtra(IS_CREATE, false);
        
    }
    
    private void initView()
    {
        remindContentList = (ListViewForScrollView) findViewById(R.id.followup_solution_remind_content);
        backButton = (ImageView) findViewById(R.id.followup_solution_userDefine_back);
        saveButton = (TextView) findViewById(R.id.followup_solution_userDefine_save);
        addRemindArea = (LinearLayout) findViewById(R.id.followup_solution_add_remind_area);
        solutionName = (EditText) findViewById(R.id.followup_solution_userDefine_edit_solution_name);
        titleText = (TextView) findViewById(R.id.followup_solution_defined_edit_title);
    }
    
    /**
     * 页面跳转到创建方案界面
     *
     * @param activity
     */
    public static void goCreateSolutionActivity(Activity activity)
    {
        Intent intent = new Intent(activity, FollowupUserdefinedSolutionModifyActivity.class);
        // A new default solution is built for each launch of the create screen.
        intent.putExtra(FOLLOWUP_SOLUTION, FollowupSolution.createDefaultSolutionForCreation());
        intent.putExtra(IS_CREATE, true);
        intent.putExtra(TITLE,
                activity.getString(R.string.followup_solution_userDefined_create_title));
        
        // Request code 0 marks a create and 1 marks a modify; only the modify path sets a result,
        // using code 200.
        activity.startActivityForResult(intent, 0);
    }
    
    /**
     * 页面跳转到更新方案界面
     *
     * @param activity
     */
    public static void goModifySolutionActivity(Activity activity, FollowupSolution solution)
    {
        Intent intent = new Intent(activity, FollowupUserdefinedSolutionModifyActivity.class);
        intent.putExtra(FOLLOWUP_SOLUTION, solution);
        intent.putExtra(IS_CREATE, false);
        intent.putExtra(TITLE,
                activity.getString(R.string.followup_solution_userDefined_modification));
        
        activity.startActivityForResult(intent, 1);
    }
    
    /**
     * 保存点击事件
     */
    private class SaveSolutionOnClickListener implements View.OnClickListener
    {
        private Context context;
        
        public SaveSolutionOnClickListener(Context context)
        {
            this.context = context;
        }
        
        @Override
        public void onClick(View v)
        {
            CountlyAgent.onEvent(context, "UMmyplan-edit", "自定义方案点击保存");
            // The keyboard is closed before validation, which may reopen it on the field that
            // failed.
            Util.closeKeyboard(FollowupUserdefinedSolutionModifyActivity.this, v);
            if (!isSolutionValid())
            {
                return;
            }
            
            if (!NetworkUtils.isNetworkConnected(context))
            {
                ToastWrapper.showText(context,
                        context.getString(R.string.tipinfo_network_notfound));
                return;
            }
            
            // A new task is built on each click because an AsyncTask instance can be executed only
            // once.
            new updateFollowupSolutionTask(context).execute();
        }
        
        /**
         * 保存自定义方案前，检测表单内容是否合法
         *
         * @return
         */
        private boolean isSolutionValid()
        {
            // Copies the typed name and the current rows into solution first, so the name check
            // sees the latest text.
            updateSolutionInfo();
            if (StringUtils.isBlank(solution.getName()))
            {
                focusEditText(solutionName);
                ToastWrapper.showText(context,
                        context.getString(R.string.followup_solution_userDefined_name_null));
                return false;
            }
            else if (!isRemindItemsValid(formItemList))
            {
                ToastWrapper.showText(context,
                        context.getString(R.string.followup_solution_userDefined_remind_null));
                return false;
            }
            return true;
        }
        
        /**
         * 检测提示项的合法性
         *
         * @param formItemList
         * @return
         */
        private boolean isRemindItemsValid(List<UserDefinedFormItem> formItemList)
        {
            // A row is blank when the name of its first content is blank, and only the first blank
            // row decides the result. For rows [A, "", ""], the blank at index 1 has only blanks
            // after it, so the result is 1 > 0, true. For ["", ""], index 0 gives false, so at
            // least one filled row is needed. For [A, "", B], a filled row follows the blank, so
            // the blank row is focused and false is returned.
            for (UserDefinedFormItem item : formItemList)
            {
                if (StringUtils.isBlank(((UserDefinedFormContent) item.getContents().get(0)).getName()))
                {
                    int currentIndex = formItemList.indexOf(item);
                    // 若该项空内容，判断后面的项是否都为空
                    boolean isRemining = isAllContentEmpty(formItemList, currentIndex + 1);
                    if (isRemining)
                    {
                        // Trailing blank rows after a filled row are valid here because the save
                        // task removes them before upload.
                        return currentIndex > 0;
                    }
                    else
                    {
                        // Focuses the edit field of the blank row so the user can fill it in.
                        EditText editText = (EditText) (remindContentList.getChildAt(currentIndex)
                                .findViewById(R.id.followup_defined_item_remind_content_edit));
                        focusEditText(editText);
                        return false;
                    }
                }
            }
            
            return true;
        }
        
        /**
         * 是否所有内容为空
         *
         * @param formItemList
         * @param startIndex
         * @return
         */
        private boolean isAllContentEmpty(List<UserDefinedFormItem> formItemList, int startIndex)
        {
            // An empty range, where startIndex equals the size, returns true, so a blank last row
            // counts as trailing.
            for (int i = startIndex; i < formItemList.size(); i++)
            {
                UserDefinedFormItem item = formItemList.get(i);
                if (!StringUtils.isBlank(((UserDefinedFormContent) item.getContents().get(0)).getName()))
                {
                    return false;
                }
            }
            
            return true;
        }
        
        /**
         * focus输入框
         *
         * @param edit
         */
        private void focusEditText(EditText edit)
        {
            // The focusable flags are set before requestFocus so the request can succeed, and
            // showSoftInput then raises the keyboard on that field.
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
            edit.requestFocusFromTouch();
            
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edit, 0);
        }
        
        private void updateSolutionInfo()
        {
            solution.setName(solutionName.getText().toString());
            // A new list is built, so the task's removals change solution's copy and not
            // formItemList; the item objects themselves are shared.
            List<UserDefinedFormItem> items = new ArrayList<UserDefinedFormItem>();
            items.addAll(formItemList);
            solution.setItems(items);
            
        }
        
    }
    
    /**
     * 保存方案异步任务
     *
     */
    private class updateFollowupSolutionTask extends AsyncTask<Void, Void, Boolean>
    {
        private Context context;
        
        public updateFollowupSolutionTask(Context context)
        {
            this.context = context;
        }
        
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Iterates from the end so that removing index i does not shift the indexes still to
            // be visited.
            for (int i = solution.getItems().size() - 1; i >= 0; i--)
            {
                UserDefinedFormItem item = solution.getItems().get(i);
                if (StringUtils.isBlank(((UserDefinedFormContent) item.getContents().get(0)).getName()))
                {
                    solution.getItems().remove(i);
                }
            }
            
            String response;
            if (isCreate)
            {
                response = HttpServese.createUserDefinedFollowupSolution(JSON
                        .toJSONString(solution));
            }
            else
            {
                response = HttpServese.updateUserDefinedFollowupSolution(
                        solution.getSolutionUID(), JSON.toJSONString(solution));
                
            }
            
            // A blank response or a parse that returns null both count as a failed save.
            if (StringUtils.isNotBlank(response))
            {
                BaseJsonResult baseResult = BaseJsonResult.parse(response);
                if (baseResult != null)
                {
                    return baseResult.result;
                }
            }
            
            return false;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(context, "",
                    context.getString(R.string.followup_solution_defined_saving));
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            ProgressDialogWrapper.dismissLoading();
            // The displayed rows are reloaded from solution's items, which no longer include the
            // blank rows removed in doInBackground; this runs on failure too, so blank rows leave
            // the screen even when the save fails.
            formItemList.clear();
            formItemList.addAll(solution.getItems());
            adapter.notifyDataSetChanged();
            if (!result)
            {
                ToastWrapper.showText(context,
                        context.getString(R.string.followup_solution_defined_save_failed));
            }
            else
            {
                ToastWrapper.showText(context,
                        context.getString(R.string.followup_solution_defined_save_success));
                if (isCreate)
                {
                    // Wraps the new solution in the user-defined list of a FollowupSolutionLists
                    // for the database insert.
                    FollowupSolutionLists lists = new FollowupSolutionLists();
                    
                    lists.getUserDefineList().add(solution);
                    FollowupDao.getInstance().insertFollowupSolutions(lists);
                    FollowupSolutionListActivity.refreshSolutionList(solution,
                            "com.drarorel.dossier.followup.action.CREATE");
                }
                else
                {
                    FollowupDao.getInstance().updateFollowupSolution(solution);
                    FollowupSolutionListActivity.refreshSolutionList(solution,
                            "com.drarorel.dossier.followup.action.UPDATE");
                    // Returns the edited solution under the same "SOLUTION" key with result code
                    // 200 to the activity that started this screen with goModifySolutionActivity.
                    Intent intent = new Intent();
                    intent.putExtra("SOLUTION", solution);
                    setResult(200, intent);
                    
                }
                
                // Finishes only after a successful save; after a failure the screen stays open so
                // the user can retry.
                finish();
            }
        }
    }
    
}
