/*
 * Lets the user put the record passed in the intent into one of their groups, or into none, and
 * returns the chosen group name. Each onResume runs init, which creates the group DAO, posts a
 * reload message to the handler and starts GetGroupAsync, whose completion posts another reload.
 * The handler rebuilds the displayed copies of the groups from the DAO and marks the one whose
 * name matches checked_groupname. Tapping a row toggles the selection and writes the new group id
 * through CaseViewModel at once, and back() hands the name to the caller with result code 1001.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.NewPpListAdapter;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class SelectedGroupActivity extends Activity
{
    protected static final String TAG = SelectedGroupActivity.class.getSimpleName();

    private TextView edit_complete_tv;

    private ListView choose_group_list;

    private Context context;

    private NewPpListAdapter newPpListAdapter;

    private MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao;

    private LinearLayout newcases_back_img;

    /**
     * Group id last written for the record; it is set to "0" when the selection is cleared.
     */
    private String _groupId;

    private CaseViewModel caseModel;

    /**
     * The record's uid from the intent, used to build the CaseViewModel and passed to updateGroup.
     */
    public String uid;

    /**
     * Groups exactly as returned by the DAO; the priority methods read their order and priorities
     * from this list.
     */
    private ArrayList<MedicalRecord_Group> medicalRecord_Groups = new ArrayList<MedicalRecord_Group>();

    // copies of the groups carrying the checked state shown in the list
    private ArrayList<MedicalRecord_Group> medicalRecord_Groups2 = new ArrayList<MedicalRecord_Group>();

    private MedicalRecord _medicalRecord;

    /**
     * Name of the selected group. It starts as the intent extra, is matched by name whenever rows
     * are rebuilt, and becomes null when the user unchecks the row.
     */
    private String checked_groupname;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_group_list);
        checked_groupname = getIntent().getStringExtra("checked_groupname");
        context = this;
        uid = getIntent().getStringExtra("uid");
        _medicalRecord = getIntent().getParcelableExtra("MedicalRecord");
        caseModel = new CaseViewModel(context, uid);

        initView();
        setListener();
    }

    private void initView()
    {
        newcases_back_img = (LinearLayout) findViewById(R.id.newcases_back_img);
        edit_complete_tv = (TextView) findViewById(R.id.edit_complete_tv);
        choose_group_list = (ListView) findViewById(R.id.choose_group_list);

    }

    /**
     * Runs on every resume, so the list is reloaded after returning from ManageGroup. The DAO is
     * assigned before the message is sent because handleMessage reads it.
     */
    public void init()
    {
        medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(context);
        new GetGroupAsync().execute();
        Message msg = new Message();
        handler.sendMessage(msg);
    }

    private void setListener()
    {

        newcases_back_img.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                back();
            }
        });

        choose_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Util.setSave(true); // 设置进行了某个操作
                if (medicalRecord_Groups2.get(position) != null)
                {
                    for (int i = 0; i < medicalRecord_Groups2.size(); i++)
                    {
                        if (i == position)
                        {
                            String groupid = medicalRecord_Groups2.get(position).getUid();
                            String temp = medicalRecord_Groups2.get(position).getGroupname();
                            // Tapping the row that is already selected clears the group; tapping
                            // any other row selects it. For example, with A checked, tapping A
                            // leaves no row checked, while tapping B checks B and unchecks A in
                            // the same loop.
                            if (temp.equals(checked_groupname))
                            {
                                // Both the group-id update and Update run on every tap, so the
                                // change is saved immediately rather than when the user leaves.
                                caseModel.updateGroupId(true, "0");
                                medicalRecord_Groups2.get(position).setChecked(false);
                                checked_groupname = null;
                                _groupId = "0";
                                Update(_medicalRecord);
                            }
                            else
                            {
                                medicalRecord_Groups2.get(position).setChecked(true);
                                checked_groupname = temp;
                                _groupId = groupid;
                                caseModel.updateGroupId(true, groupid);
                                Update(_medicalRecord);
                            }
                        }
                        else
                        {
                            // Every other row is unchecked, so at most one row stays checked.
                            medicalRecord_Groups2.get(i).setChecked(false);
                        }

                    }
                    newPpListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Opens group management; onResume reloads the groups when the user comes back.
        edit_complete_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(SelectedGroupActivity.this, ManageGroup.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Passes the record's own status, together with the current _groupId and uid, to the view
     * model.
     */
    protected void Update(MedicalRecord medicalRecord)
    {
        caseModel.updateGroup(medicalRecord.getStatus(), _groupId, uid, medicalRecord);
    }

    /**
     * Swaps priorities with the next group. It builds a priority/uid table from
     * medicalRecord_Groups, finds the first row whose priority equals Priorityid, then gives uid
     * that row's successor priority and gives the successor's uid Priorityid. For example, with
     * priorities 1, 2, 3 for a, b, c, the call ("2", b) gives b priority 3 and c priority 2. The
     * matched row must not be the last.
     */
    public void NexteditPriority(String Priorityid, String uid)
    {
        String nextPriorityid = null;
        String nextuid = null;
        // each row holds a group's priority and uid
        String[][] Priority = new String[medicalRecord_Groups.size()][2];
        for (int i = 0; i < medicalRecord_Groups.size(); i++)
        {
            Priority[i][0] = medicalRecord_Groups.get(i).getPriority();
            Priority[i][1] = medicalRecord_Groups.get(i).getUid();
        }
        for (int j = 0; j < Priority.length; j++)
        {
            if (Priority[j][0].equals(Priorityid))
            {
                nextPriorityid = Priority[j + 1][0];
                nextuid = Priority[j + 1][1];
                break;
            }
        }
        medicalRecord_ManageGroupDao.updatepriority_for_uid(uid, nextPriorityid);
        medicalRecord_ManageGroupDao.updatepriority_for_uid(nextuid, Priorityid);
    }

    /**
     * Mirror of NexteditPriority using the previous row, so the matched row must not be the first.
     * For example, ("2", b) on the same table gives b priority 1 and a priority 2.
     */
    public void UpditPriority(String Priorityid, String uid)
    {
        String upPriorityid = null;
        String upuid = null;
        // each row holds a group's priority and uid
        String[][] Priority = new String[medicalRecord_Groups.size()][2];
        for (int i = 0; i < medicalRecord_Groups.size(); i++)
        {
            Priority[i][0] = medicalRecord_Groups.get(i).getPriority();
            Priority[i][1] = medicalRecord_Groups.get(i).getUid();
        }
        for (int j = 0; j < Priority.length; j++)
        {
            if (Priority[j][0].equals(Priorityid))
            {
                upPriorityid = Priority[j - 1][0];
                upuid = Priority[j - 1][1];
                break;
            }
        }
        medicalRecord_ManageGroupDao.updatepriority_for_uid(uid, upPriorityid);
        medicalRecord_ManageGroupDao.updatepriority_for_uid(upuid, Priorityid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result for request code 0 triggers the same reload that init does.
        if (requestCode == 0)
        {
            Message msg = new Message();
            handler.sendMessage(msg);
        }

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the list view. The message content is ignored; every message causes a full reload.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            medicalRecord_Groups.clear();
            medicalRecord_Groups = medicalRecord_ManageGroupDao.findAll(Util.getCurrentUserId(context));
            medicalRecord_Groups2.clear();
            for (MedicalRecord_Group medicalRecord_Group : medicalRecord_Groups)
            {
                // The copies carry only the name, uid and checked state, so checking rows changes
                // the copies and not the objects in medicalRecord_Groups.
                MedicalRecord_Group medicalRecord_Group2 = new MedicalRecord_Group();
                medicalRecord_Group2.setGroupname(medicalRecord_Group.getGroupname());
                medicalRecord_Group2.setUid(medicalRecord_Group.getUid());
                if (medicalRecord_Group.getGroupname().equals(checked_groupname))
                {
                    medicalRecord_Group2.setChecked(true);
                }
                medicalRecord_Groups2.add(medicalRecord_Group2);
            }
            newPpListAdapter = new NewPpListAdapter(context, medicalRecord_Groups2);
            choose_group_list.setAdapter(newPpListAdapter);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // The back key also returns the selected name through back() before the default
                // handling runs.
                back();
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns result code 1001 with the group name, which is null when no group is selected.
     */
    private void back()
    {
        Intent intent = new Intent();
        intent.putExtra("groupName", checked_groupname);
        SelectedGroupActivity.this.setResult(1001, intent);
        SelectedGroupActivity.this.finish();
    }

    private ProgressDialog mDialog;

    @Override
    protected synchronized Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 0:
            {
                // Dialog 0 is built once and reused by later showDialog(0) calls.
                if (mDialog == null)
                {
                    mDialog = new ProgressDialog(this);
                    mDialog.setMessage("请稍等，检查分组中...");
                    mDialog.setIndeterminate(true);
                }
                return mDialog;
            }
        }
        return super.onCreateDialog(id);
    }

    public class GetGroupAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            showDialog(0);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The background step only reads the 3G limit state and returns null, so the task's
            // visible effect is the dialog plus the reload in onPostExecute.
            if (AppUseStateShareService.getInstance(context).get3GNetLimitState())
            {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {

            Message msg = new Message();
            handler.sendMessage(msg);
            // mDialog exists here because showDialog(0) in onPreExecute created it through
            // onCreateDialog.
            mDialog.dismiss();

        }
    }

    @Override
    protected void onResume()
    {
        CountlyAgent.onResume(context);

        init();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CountlyAgent.onPause(context);
    }

}
