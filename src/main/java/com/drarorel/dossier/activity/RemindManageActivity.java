/*
 * Lists a record's reminders and lets the user turn them on or off, edit, delete or create them.
 * The list is rebuilt by posting an empty message to handler, which reloads the reminders for uid
 * from UserRemindsDao and sets a fresh adapter. This happens on create, on resume, after each
 * change and after a result from AddRemindActivity. A tap switches a reminder between status "2"
 * and "1" and reschedules or cancels it through RemindManager, and a long press offers edit or
 * delete. Each change posts a MedicalRecordDetailEventMessage and sets
 * MedicalRecordDetailPresenter.updateRemind. Leaving by the top bar or the back key returns result
 * code 5 with uid.
 */
package com.drarorel.dossier.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ManageRemindListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.MedicalRecordDetailPresenter;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 提醒管理的页面
 */
public class RemindManageActivity extends BaseActivity {

    private Context context;
    private TopBarView topBarView;
    private ListView remind_manage_list;
    /**
     * Backs the adapter. handleMessage replaces it with the new query result, so list positions
     * index the current contents.
     */
    private ArrayList<User_Remind> user_Reminds = new ArrayList<User_Remind>();
    private RemindManager remindManager;
    /**
     * Read from the "uid" extra; it is sent to AddRemindActivity as "reminditemid" and returned to
     * the caller on exit.
     */
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_group_list);
        context = this;
        remindManager = new RemindManager();
        initView();
        init();
        setListener();
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(R.id.remind_manage_top_bar);
        topBarView.setTitle(getString(R.string.common_remind_record));
        topBarView.setRightText(getString(R.string.common_new));
        topBarView.setRightVisible(true);
    }

    private void initView() {
        initTitleBar();
        remind_manage_list = (ListView) findViewById(R.id.manage_group_list);
        // A cache colour hint of 0 keeps the list background transparent while scrolling.
        remind_manage_list.setCacheColorHint(0);
        ImageView defaultImg = (ImageView) findViewById(R.id.bg_tips_empty);
        // The empty-state image stays hidden even when no reminders load.
        defaultImg.setVisibility(View.GONE);
    }

    public void init() {
        uid = getIntent().getStringExtra("uid");
        // handleMessage ignores the message content and only reloads; it is sent after initView,
        // so the list view already exists.
        Message message = new Message();
        handler.sendMessage(message);
        remind_manage_list.setLongClickable(true);
        // Returning true consumes the long press, so the tap listener does not also fire.
        remind_manage_list.setOnItemLongClickListener((parent, view, position, id) -> {
            handleEditClick(position);
            Log.v("long clicked", "pos: " + position);
            return true;
        });
    }

    /**
     * Created on the main thread with its looper, so each reload runs on the UI thread after the
     * current callback returns.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            user_Reminds.clear();
            // The clear above empties the list the old adapter holds before the reference is
            // replaced by the new query result.
            user_Reminds = UserRemindsDao.getInstance().findUnDeletedRemind(uid);
            ManageRemindListAdapter adapter = new ManageRemindListAdapter(context, user_Reminds);
            remind_manage_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        ;
    };

    private void editRemind(int position) {
        if (position >= 0) {
            try {
                Intent intent = new Intent(context, AddRemindActivity.class);
                // The reminder's own uid tells AddRemindActivity which reminder to edit, and this
                // screen's uid goes as "reminditemid".
                intent.putExtra("uid", user_Reminds.get(position).getUid());
                intent.putExtra("reminditemid", uid);
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                System.out.println("===提醒管理：" + e);
            }
        }
    }

    private void removeRemind(int position) {
        if (position >= 0) {
            // The try covers only building and showing the dialog; the button handlers run later,
            // outside it.
            try {
                new AlertDialog.Builder(context).setMessage("将在本地和云端删除该提醒，确定删除吗？")
                        .setNegativeButton(getString(R.string.common_cancel),
                                (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which))
                        .setPositiveButton(getString(R.string.common_ok), (dialog, which) -> {
                            // The event is posted before the database change; 60 is passed as
                            // given.
                            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
                            // Writes status "0" for the delete. RemindManager.setNever then
                            // cancels the schedule and needs remindtimes to parse as an integer.
                            UserRemindsDao.getInstance().updateUserRemind("0", user_Reminds.get(position).getUid());
                            RemindManager.setNever(Integer.parseInt(user_Reminds.get(position).getRemindtimes()), user_Reminds.get(position).getReminditemid(), user_Reminds.get(position).getRemindcontent());
                            Message message = new Message();
                            handler.sendMessage(message);
                            MedicalRecordDetailPresenter.updateRemind = true;
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }).show();
            } catch (Exception e) {
                System.out.println("===提醒管理：" + e);
            }
        }
    }


    private void handleEditClick(final int position) {
        //"编辑","删除"
        String[] items = {getString(R.string.common_edit), getString(R.string.common_delete)};
        // Item 0 edits and item 1 deletes, matching the order of items.
        Dialog dialog = new AlertDialog.Builder(RemindManageActivity.this).setItems(items,
                (dialog1, itemNum) -> {
                    switch (itemNum) {
                        case 0:
                            editRemind(position);
                            break;
                        case 1:
                            removeRemind(position);
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog1, itemNum);
                }).show();
        dialog.setCanceledOnTouchOutside(true);
    }

    private void setListener() {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(context, AddRemindActivity.class);
                // An empty uid tells AddRemindActivity to create a new reminder.
                intent.putExtra("uid", "");
                intent.putExtra("reminditemid", uid);
                startActivityForResult(intent, 0);
                trackCreateRemind();
            }

            @Override
            public void leftClick() {
                Intent mIntent = new Intent();
                mIntent.putExtra("uid", uid);
                // 设置结果，并进行传送
                setResult(5, mIntent);
                finish();
            }
        });

        remind_manage_list.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0) {
                User_Remind user_Remind = user_Reminds.get(position);
                EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
                // Status "2" is switched to "1" and rescheduled. Any other status, including "1",
                // is switched to "2" and cancelled.
                if (user_Remind.getStatus().equals("2")) {
                    UserRemindsDao.getInstance().updateUserRemind("1", user_Remind.getUid());
                    String remindinterval = user_Remind.getRemindinterval();
                    // Keeps the first 16 characters of the stored date-time; a shorter string
                    // makes substring throw.
                    String remindtimes = user_Remind.getReminddatetime().substring(0, 16);
                    remindManager.setRemindInterval(remindinterval, remindtimes, user_Remind);
                } else {
                    UserRemindsDao.getInstance().updateUserRemind("2", user_Remind.getUid());
                    RemindManager.setNever(Integer.parseInt(user_Remind.getRemindtimes()), user_Remind.getReminditemid(), user_Remind.getRemindcontent());
                }
                Message message = new Message();
                handler.sendMessage(message);
                // Static flag that other code reads to learn that reminders changed.
                MedicalRecordDetailPresenter.updateRemind = true;
            }
            // Tracking runs for every tap, including the position check's false case.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
    }

    /**
     * 点击新建提醒 事件
     */
    private void trackCreateRemind() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("action", "click");
            params.put("page", "病历详情页");
            // Any failure in tracking is printed and ignored, so creating the reminder still goes
            // ahead.
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_CREATE_REMIND, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Message message = new Message();
        // Reloads on every return to the screen, so changes saved in AddRemindActivity appear even
        // when no result comes back.
        handler.sendMessage(message);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and both the new and the edit launches use it.
        if (requestCode == 0 && data != null) {
            // An empty returned uid keeps the current one.
            if (!data.getStringExtra("uid").equals("")) {
                uid = data.getStringExtra("uid");
                Message message = new Message();
                handler.sendMessage(message);
                MedicalRecordDetailPresenter.updateRemind = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the top bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent();
            mIntent.putExtra("uid", uid);
            // 设置结果，并进行传送
            setResult(5, mIntent);
            finish();
            return true;
        }
        // Other keys return false without calling super.
        return false;
    }

}
