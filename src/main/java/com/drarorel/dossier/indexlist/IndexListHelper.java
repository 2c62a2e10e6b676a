/*
 * Helper for the medical record list screen. It launches the continuous-capture and new-record
 * screens, passing the uids of the selected tags. It also confirms and carries out record
 * deletion: first the linked follow-up patient is removed, locally when offline and through a
 * background task when online, then the record itself after a permission check. One lazily created
 * RemindManager is shared by handleRemind and the deletion path, so the instance that starts
 * reminders is also the one that stops a deleted record's reminder.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.dao.CooperationDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.FollowupDeletePatientTask;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.medicalrecord.activity.main.CaseViewActivity;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TagDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexListHelper
{
    /**
     * Created on first use by getRemindManager and reused for every later call on this helper.
     */
    private RemindManager remindManager;
    
    /**
     * 获取RemindManager对象
     * 
     * @param context 上下文
     * @return RemindManager
     */
    private RemindManager getRemindManager(Context context)
    {
        // The context argument is not used; the manager is built with no arguments.
        if (remindManager == null)
        {
            remindManager = new RemindManager();
        }
        return remindManager;
    }
    
    /**
     * 提醒服务
     * @param context
     */
    public void handleRemind(Context context)
    {
    
        // Reminders start only when isRemindAll reports false for this context.
        if (!MySharedPreferences.isRemindAll(context))
        {
            getRemindManager(context).startRemind();
        }
    }

    /**
     * 取消任务
     * @param asyncTask Async task
     */
    public void cancelTask(AsyncTask asyncTask)
    {
        // Only a task in the RUNNING state is cancelled; a null, PENDING or FINISHED task is left
        // as is, and cancel(true) allows the worker thread to be interrupted.
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            asyncTask.cancel(true);
        }
    }

    /**
     * 判断任务是否正在运行
     * @return boolen
     */
    public boolean isTaskRunning(AsyncTask task)
    {
        // A null task counts as not running.
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }
    
    /**
     * 获取UID数组
     * 
     * @param selectedTags 选中的标签
     * @return String[]
     */
    public String[] getTagUids(ArrayList<MedicalRecord_Group> selectedTags)
    {
        // Returns null when the list is empty and also as soon as any tag has uid "-10", even if
        // other tags came before it. A null list throws on size().
        String[] uids = null;
        String uidStr = "";
        if (selectedTags.size() != 0)
        {
            for(MedicalRecord_Group selectedTag:selectedTags)
            {
                if (!"-10".equals(selectedTag.getUid()))
                {
                    uidStr += selectedTag.getUid() + ",";
                }
                else
                {
                    return null;
                }
            }
            // The joined string always ends with a comma; String.split drops trailing empty
            // strings, so tags "a" and "b" give "a,b," and then ["a", "b"].
            uids = uidStr.split(",");
        }
        return uids;
    }
    
    /**
     * 启动连拍
     * @param context 上下文
     * @param selectedTags 选中的标签
     */
    public void startContinuousCaptureActivity(Context context, ArrayList<MedicalRecord_Group> selectedTags)
    {
        Intent intent = new Intent(context, ContinuousCaptureActivity.class);
        intent.putExtra("source", "侧边栏");
        intent.putExtra("flag", "0");
        // The taguids extra is left out when there are no tags or a "-10" tag is selected, so the
        // receiver sees no extra rather than an empty array.
        String[] taguids = getTagUids(selectedTags);
        if (taguids != null)
        {
            intent.putExtra("taguids", taguids);
        }
        context.startActivity(intent);
    }
    
    /**
     * 启动连拍
     * @param activity 病历列表页面
     * @param uid 病历的UID
     * @param flag 标志
     */
    public void startContinuousCaptureActivity(MedicalRecordFragment activity, String uid, boolean flag)
    {
        Intent intent = new Intent(activity.getActivity(), ContinuousCaptureActivity.class);
        intent.putExtra("source", "列表");
        intent.putExtra("uid", uid);
        // The extra's type depends on flag: true stores Integer 0 and false stores String "1", so
        // the receiver must accept both. The result comes back to the fragment with request code
        // 2.
        intent.putExtra("flag", flag ? (Serializable) 0 : "1");
        activity.startActivityForResult(intent, 2);
    }
    
    /**
     * 查看新建病历对话框
     * @param context 对象
     * @param selectedTags 选中的标签
     */
    public void startNewCaseActivity(Context context, ArrayList<MedicalRecord_Group> selectedTags, String tagNameString, String createAction)
    {
        Intent intent = new Intent();
        intent.setClass(context, CaseViewActivity.class);
        // Uses the same tag rule as the capture launch, and passes an empty uid for a record that
        // does not exist yet.
        String[] tagUids = getTagUids(selectedTags);
        if (tagUids != null)
        {
            intent.putExtra("taguids", tagUids);
        }
        intent.putExtra("uid", "");
        intent.putExtra("create_action", createAction);
        intent.putExtra("groupname", tagNameString);// 标签名
        intent.putExtra("newm", "新建病历");// 自定义标签：新建病历
                                                                    // ，病历库为空，跳转到新建病历的参数
        context.startActivity(intent);
    }
    
    /**
     * 显示删除确认对话框
     * @param uid 病历的UID
     */
    public void showConfirmDialog(final String uid, final MedicalRecordFragment medicalRecordFragment)
    {
        // 删除病历
        MedicalRecord medicalRecord = MedicalRecordDao.getInstance(XSLApplication.getInstance()).findMedicalRecord(uid);
        String msg;
        String yes;
        // Shared records (isShare "1") get the cooperation wording; a missing record or any other
        // value gets the plain delete wording.
        if (medicalRecord != null && "1".equals(medicalRecord.getIsShare()))
        {
            // 协作状态时的删除
            msg = medicalRecordFragment.getActivity().getResources().getString(R.string.recordremove_cooperating_dlg_ask);
            yes = medicalRecordFragment.getActivity().getResources().getString(R.string.recordremove_cooperating_dlg_confirm);
        }
        else
        {
            // 普通情况下的删除
            msg = medicalRecordFragment.getActivity().getResources().getString(R.string.record_del_msg);
            yes = medicalRecordFragment.getActivity().getResources().getString(R.string.record_del_yes);
        }
        String cancel = medicalRecordFragment.getActivity().getResources().getString(R.string.record_del_cancel);
        DialogUtil.showCommonDialog(
                                    medicalRecordFragment.getActivity(), 
                                    "删除该病历？", 
                                    msg, 
                                    cancel, 
                                    yes, new CommonDialogCallback(){

            // Order on confirm: the follow-up patient is looked up by record uid before the record
            // is deleted, then the list is refreshed with argument 0.
            @Override
            public void onOKButtonClick()
            {
                deleteFollowupPatient(medicalRecordFragment.getActivity(),uid);
                processDelete(medicalRecordFragment.getActivity(), uid);
                medicalRecordFragment.refreshViews(0);
            }

            @Override
            public void onCancelButtonClick()
            {
            }
            
        });

    }

    /**
     * 删除随访患者
     */
    private void deleteFollowupPatient(Context context, String uid)
    {
        FollowupPatient patient = FollowupDao.getInstance().getPatientByRecordUID(uid);
        // Nothing is removed when the patient id is blank. Offline, only the local follow-up rows
        // are removed. Online, FollowupDeletePatientTask runs instead, which is why the context
        // must be an Activity for the cast.
        if(!StringUtils.isBlank(patient.getId())){
            if(NetworkUtils.noNetworkConnection()){
                List<String> patientID = new ArrayList<>();
                patientID.add(patient.getId());
                FollowupDao.getInstance().removeFollowupPatientsById(patientID);
            }else {
                FollowupDeletePatientTask followupDeletePatientTask = new FollowupDeletePatientTask((android.app.Activity) context,patient.getId());
                followupDeletePatientTask.execute(new String[0]);
            }
        }
    }
    
    /**
     * 处理删除的过程
     * 
     * @param uid 字符串
     */
    private void processDelete(Context context, String uid)
    {
        // Without permission the record is kept and a toast is shown instead.
        if (hasPermission(context, uid))
        {
            deleteMedicalRecord(context, uid);
        }
        else
        {
            ToastWrapper.showText(context.getResources().getString(R.string.demo_record_not_del_msg));
        }
    }
    
    /**
     * 判断是否有删除权限
     * @param context 上下文
     * @param uid 病历的UID
     * @return boolean
     */
    private boolean hasPermission(Context context, String uid)
    {
        // 删除病历的权限判断
        return
                UserSystemUtil.hasUserLogin() ||
                SystemUtils.isNotSystemUserID(MedicalRecordDao.getInstance(context).findUserId(uid));
    }
    
    /**
     * 删除病历项
     */
    private boolean deleteMedicalRecord(Context context, String uid)
    {
        boolean deleted = false;
        // A uid of "0" is never deleted and yields false; processDelete does not use the returned
        // value.
        if (!uid.equals("0"))
        {
            try
            {
                String version = MedicalRecordDao.getInstance(context).findVer(uid);
                // The stored version is bumped by 2, so "3" becomes "5". A non-numeric version
                // throws here, before the delete runs, so the catch leaves the record untouched
                // and returns false.
                String newverstr = "" + (Integer.parseInt(version) + 2);
                MedicalRecordDao.getInstance(context).delete(uid, newverstr);
                // Stops this record's reminder on the same shared RemindManager that handleRemind
                // started.
                getRemindManager(context).stopRemind(uid);
                
                GroupRelationShipDao.getInstance();// 删除与标签的关联关系
                
                // 删除合作关系
                CooperationDao cooperationDao = new CooperationDao();
                // Removes the cooperation link between this record and the current user.
                cooperationDao.deleteRelationship(uid, UserSystemUtil.getCurrentUserId());
                // Called only after the local delete and the relationship removal have succeeded.
                Util.startUpService();
                deleted = true;
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return deleted;
    }
    
    /**
     * 显示标签选择对话框
     * @param context 上下文
     * @param selectedTags 选择的标签
     * @param listener 监听器
     * @param dialogType 对话框类型
     */
    public void showTagDialog(Context context, ArrayList<MedicalRecord_Group> selectedTags, TagDialog.OnSelectCompleteListener listener, int dialogType, HashMap<String, Integer> numOfTag, HashMap<String, MedicalRecord_Group> tallTgMap)
    {
        // Builds a new TagDialog on each call and passes every argument through unchanged.
        TagDialog tagDialog = new TagDialog(context, selectedTags, listener, dialogType, numOfTag, tallTgMap);
        tagDialog.show();
    }

}
