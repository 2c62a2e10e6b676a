/*
 * Builds the side menu: a header with the user's picture and name plus a sync button, two shortcut
 * rows for creating a record, and a six-row list. Clicks pass through Util gates (activation or
 * profile, login, record limit, network) and then start an activity or call
 * switchInterface.updateRightFragment with a screen index. The static context and the two sync
 * text views let the static showSyAnim start the sync animation, and Synchronoushandler stops it.
 * onResume refreshes the login header, may start synchronization, and posts to handler, which
 * rebuilds the list with a fresh record count.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlvaTor.Authority.AppNetAuthority;
import com.AlvaTor.CheckInternet;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.adapter.MoreAdapter;
import com.drarorel.dossier.asynctask.GetEmptyFileListAsy;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.MindManager;
import com.drarorel.dossier.medicalrecord.activity.slider.SlidermenuSwitchInterface;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.EpocketUserManageConstantDialog;
import com.baidu.android.pushservice.PushManager;

/**
 * "更多设置"页面
 */
public class MoreSet extends Fragment
{
    private ListView moreList;
    private MoreAdapter moreAdapter;
    private ImageView user_img;
    private TextView user_loging;
    private TextView set_tv;
    /**
     * Static so that the static showSyAnim can reach them; onDestroyView sets both to null.
     */
    private static TextView synchronism_tv, sy_tv;
    private RelativeLayout rl_newmed;
    private RelativeLayout rl_newpic;
    /**
     * Receives the right-pane screen index from header and list clicks, which use it without a
     * null check, so setSlidingMenuSwitchInterface must be called before the user can click.
     */
    private SlidermenuSwitchInterface switchInterface;
    private static final String TAG = MoreSet.class.getSimpleName();
    
    public void setSlidingMenuSwitchInterface(SlidermenuSwitchInterface switchInterface)
    {
        this.switchInterface = switchInterface;
    }
    
    /**
     * Row icons, read by position: entry i is shown with moreTexts1[i] and matches case i in
     * onItemClick (0 home, 1 follow-up patients, 2 forum, 3 peers, 4 notices, 5 feedback).
     */
    private int[] moreIcons1 = new int[] { R.drawable.icon_more_medrecord, R.drawable.sidebar_icon_huanzhe, R.drawable.sidebar_icon_share,
     R.drawable.sidebar_icon_friend, R.drawable.sidebar_icon_news, R.drawable.icon_more_feedback};
    private String[] moreTexts1;
    private MedicalRecordDao medicalRecordDao;
    /**
     * Passed to the MoreAdapter constructor, so the adapter has to be rebuilt whenever this
     * changes.
     */
    private int numMedicalRecords;
    /**
     * Static, set in onCreateView and cleared in onDestroyView. showSyAnim and both handlers read
     * it and do nothing while it is unset.
     */
    private static Context context;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.moreset, null);
        
        // Must be assigned first, because the resource lookup below and every click listener read
        // this static field.
        context = getActivity();
        
        moreTexts1 = context.getResources().getStringArray(R.array.slider_left_meunarray);
        
        // Probes the current network state; the result is not kept here.
        CheckInternet.getInstance(context.getApplicationContext()).JudgeCurrentNetState();
        
        synchronism_tv = (TextView) view.findViewById(R.id.synchronism_tv);
        sy_tv = (TextView) view.findViewById(R.id.sy_tv);
        
        rl_newmed = ((RelativeLayout) view.findViewById(R.id.rl_newmed));
        rl_newpic = ((RelativeLayout) view.findViewById(R.id.rl_newpic));
        
        rl_newmed.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMslidingdrawercreatemr","新建病历");
                // Gate order: the activation or profile check comes first, then the record limit,
                // and only then is NewCaseActivity opened. The host activity must be a
                // SlidingActivity, or the cast below throws.
                if (!Util.needActiveOrComplete(context))
                {
                    if (Util.hasReachedLimit(context, medicalRecordDao))
                    {
                        DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
                    }
                    else
                    {
                        ((SlidingActivity) getActivity()).showLeft();
                        Intent intent = new Intent();
                        intent.setClass(context, NewCaseActivity.class);
                        // An empty uid and group name mark a new record with no existing owner or
                        // group.
                        intent.putExtra("uid", "");
                        intent.putExtra("groupname", "");
                        intent.putExtra("newm", "新建病历");
                        startActivity(intent);
                    }
                    
                }
            }
        });
        
        rl_newpic.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            
                CountlyAgent.onEvent(context, "Umslidingdrawercreatemrcam","拍照新建病历");
                if (!Util.needActiveOrComplete(context))//无需激活或完善资料
                {
                    // medicalRecordDao is assigned later in onCreateView, but this only runs on a
                    // click, after the view has been built.
                    if (Util.hasReachedLimit(context, medicalRecordDao))//病历是否达到上限
                    {
                        DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
                    }
                    else if (!CameraUtil.willWarnCameraNotAvailable(getActivity()))//摄像头可用
                    {
                        Intent intent = new Intent(context,ContinuousCaptureActivity.class);
                        intent.putExtra("source", "侧边栏");
                        intent.putExtra("flag", "0");
                        startActivity(intent);
                    }
                }
            }
        });
        
        synchronism_tv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMslidingdrawersyn", "侧边栏同步");
                // A rapid second tap is dropped, so two syncs are not started back to back.
                if (!Util.isFastDoubleClick())
                {
                    if (NetworkUtils.isNetworkConnected(context))
                    {
                        if (!Util.needActiveOrComplete(context))
                        {
                            if (Util.hasNotLogin(context))
                            {
                                EpocketUserManageConstantDialog.unLoginDialog(context);
                                return;
                            }
                            else
                            {
                                // The label and rotation show that a sync is running;
                                // Synchronoushandler puts back "同步" and clears the animation.
                                sy_tv.setText("正在同步中");
                                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sy_tv_rotate_anim);
                                synchronism_tv.startAnimation(operatingAnim);
                                // Both directions are marked manual before the download and upload
                                // services start.
                                Util.setManualDOWN("手动");
                                Util.setManualUP("手动");
                                Util.startDownService(context);
                                Util.startUpService(context);
                            }
                        }
                    }
                    else
                    {
                        ToastWrapper.showText(context, context.getResources().getString(R.string.network_notfound));
                    }
                }
                
            }
        });
        
        user_img = (ImageView) view.findViewById(R.id.user_img);
        user_img.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMslidingdrawerusersetting", "用户设置");
                // Index 5 is the user settings screen; the name label below uses the same index.
                switchInterface.updateRightFragment(5);
            }
        });
        
        user_loging = (TextView) view.findViewById(R.id.user_loging);
        user_loging.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMslidingdrawerusersetting", "用户设置");
                switchInterface.updateRightFragment(5);
            }
        });
        
        set_tv = (TextView) view.findViewById(R.id.set_tv);
        set_tv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMslidingdrawerbulletin", "杏树林的世界");
                if (NetworkUtils.isNetworkConnected(context))
                {
                    // Index 6 opens only when a network is connected; otherwise a toast is shown.
                    switchInterface.updateRightFragment(6);
                }
                else
                {
                    ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_notfound));
                }
            }
        });
        
        medicalRecordDao = new MedicalRecordDao(context);
        // getRecordCount returns a String; parseInt throws NumberFormatException if it is not
        // numeric.
        numMedicalRecords = Integer.parseInt(Util.getRecordCount(context, medicalRecordDao));
        moreList = (ListView) view.findViewById(R.id.more_list);
        moreAdapter = new MoreAdapter(context, moreIcons1, moreTexts1, numMedicalRecords);
        moreList.setAdapter(moreAdapter);
        moreList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions map to right-pane indices as 0→0, 1→7, 2→1, 3→2, 4→3, 5→4. Logged-out
                // users get unLoginDialog at positions 1 and 4, and a login dialog with a
                // position-specific reason at 2 and 3.
                switch (position)
                {
                    case 0://病历夹首页
                        CountlyAgent.onEvent(context, "UMslidingdrawerhome", "病历夹首页");
                        switchInterface.updateRightFragment(0);
                        break;
                    case 1://随访患者
                        CountlyAgent.onEvent(context, "UMslidingdrawerfollowup", "随访患者");
                        if (!Util.needActiveOrComplete(context))
                        {
                            if (Util.hasNotLogin(context))
                            {
                                EpocketUserManageConstantDialog.unLoginDialog(context);
                            }
                            else
                            {
                                switchInterface.updateRightFragment(7);
                            }
                        }
                        break;
                    case 2://诊疗圈
                        CountlyAgent.onEvent(context, "Umslidingdrawerforum", "诊疗圈");
                        if (!Util.needActiveOrComplete(context))
                        {
                            if (Util.hasNotLogin(context))
                            {
                                DialogUtil.showLoginDialog(context, LoginAccessDialog.MEDICAL_GROUP);
                            }
                            else
                            {
                                switchInterface.updateRightFragment(1);
                            }
                        }
                        break;
                    case 3://我的同行
                        CountlyAgent.onEvent(context, "UMslidingdrawerfriends", "我的同行");
                        if (!Util.needActiveOrComplete(context))
                        {
                            if (Util.hasNotLogin(context))
                            {
                                DialogUtil.showLoginDialog(context, LoginAccessDialog.PEER);
                            }
                            else
                            {
                                switchInterface.updateRightFragment(2);
                            }
                        }
                        break;
                    case 4://通知
                        CountlyAgent.onEvent(context, "UMslidingdrawernotice", "通知");
                        if (!Util.needActiveOrComplete(context))
                        {
                            if (Util.hasNotLogin(context))
                            {
                                EpocketUserManageConstantDialog.unLoginDialog(context);
                            }
                            else
                            {
                                switchInterface.updateRightFragment(3);
                            }
                        }
                        break;
                    case 5://产品反馈
                        CountlyAgent.onEvent(context, "UMslidingdrawerfeedback", "产品反馈");
                        // Feedback needs only a network connection; no activation or login check
                        // is made.
                        if (NetworkUtils.isNetworkConnected(context)){
                            switchInterface.updateRightFragment(4);
                        }else{
                            ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_notfound));
                        }                      
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }
    
    /**
     * Refreshes the list with the current record count and ignores the message's contents.
     * Handler() binds to the Looper of the thread that constructs the fragment.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // context is null once the view has been destroyed, so a late message does not touch
            // released views.
            if (context == null)
            {
                return;
            }
            numMedicalRecords = Integer.parseInt(Util.getRecordCount(context, medicalRecordDao));
            // A new adapter is built because the count can only be passed through the constructor.
            moreAdapter = new MoreAdapter(context, moreIcons1, moreTexts1, numMedicalRecords);
            moreList.setAdapter(moreAdapter);
            moreAdapter.notifyDataSetChanged();
        }
    };
    
    public Handler Synchronoushandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // onDestroyView clears these statics, so a message that arrives late is ignored.
            if (sy_tv == null || synchronism_tv == null)
            {
                return;
            }
            sy_tv.setText("同步");
            synchronism_tv.clearAnimation();
        }
    };
    
    /**
     * 已登录且网络允许时 开启上传下载
     */
    private void startSynchronization()
    {
        // Runs only for a logged-in user. The run counter goes up even when the network checks
        // below then stop the sync.
        if (Util.getUserState(context))
        {
            setRunCount();//设置运行次数
            AppNetAuthority.NetAuthority netState = CheckInternet.getInstance(context).JudgeCurrentNetState();
            
            if (netState != AppNetAuthority.NetAuthority.unNetConnect)
            {
                
                // If the mobile-network allowance is on, any connection starts the sync; otherwise
                // only Wi-Fi does. For example, on mobile data with the allowance off, nothing
                // starts.
                if (AppUseStateShareService.getInstance(context).get3GNetLimitState())
                {
                    showSyAnim();
                    Util.startDownService(context);
                    Util.startUpService(context);
                    // Runs after both services have been started, on both branches.
                    new GetEmptyFileListAsy(context).execute();
                }
                else if (NetworkUtils.isWifiNetwork(context))
                {
                    showSyAnim();
                    Util.startDownService(context);
                    Util.startUpService(context);
                    new GetEmptyFileListAsy(context).execute();
                }
            }
            
        }
        
    }
    
    /**
     * 设置运行次数
     */
    private void setRunCount()
    {
        // The count is stored as a string: "4" is parsed, incremented and saved as "5". A
        // non-numeric value makes parseInt throw.
        String runsount = MySharedPreferences.getRunCount(context);
        int i = Integer.parseInt(runsount);
        i = i + 1;
        runsount = i + "";
        MySharedPreferences.setRunCount(context, runsount);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // The push service is started on every resume, with the API key read from the app's
        // meta-data.
        PushManager.startWork(context, 0, Util.getMetaValue(context, "baiduput_api_key"));
        
        if (Util.hasNotLogin(context))
        {
            user_img.setBackgroundResource(R.drawable.setinfosign1);
            user_loging.setText(context.getResources().getString(R.string.slider_left_unlogin));
            user_loging.setTextColor(getResources().getColor(R.color.more_bg));
        }
        else
        {
            user_img.setBackgroundResource(R.drawable.setinfosign2);
            setUserLoginName();
            user_loging.setTextColor(getResources().getColor(R.color.user_bg));
            // Reminders start only when isRemindAll returns false.
            if (!MySharedPreferences.isRemindAll(context))
            {
                new MindManager(context).startremind();
            }
            startSynchronization();
        }
        CountlyAgent.onResume(context);
        // The list refresh goes through handler, so it runs after onResume has returned, on a
        // later pass of the message loop.
        Message msg = new Message();
        handler.sendMessage(msg);
        
    }
    
    private void setUserLoginName()
    {
        UserInfoVO user = UserInfoShareprefrence.getInstance(context).getUserInfo();
        // The display name falls back from the real name, to the stored user name, to an empty
        // label.
        if (StringUtils.isNotBlank(user.getTruename()))
        {
            user_loging.setText(user.getTruename());
        }
        else if (StringUtils.isNotBlank(Util.getUserName(context)))
        {
            user_loging.setText(Util.getUserName(context));
        }
        else
        {
            user_loging.setText(StringUtils.EMPTY_STRING);
        }
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        CountlyAgent.onPause(context);
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the statics only if they still belong to this fragment's activity, so a newer
        // instance that has already set context keeps its values.
        if (context == getActivity())
        {
            context = null;
            synchronism_tv = null;
            sy_tv = null;
        }
    }
    
    /**
     * 刷新左边侧栏UI
     */
    public void updateLeftView()
    {
        // Public way for other code to refresh the list counts through the same handler path as
        // onResume.
        Message msg1 = new Message();
        handler.sendMessage(msg1);
    }
    
    //网络同步动画开始   
    public static void showSyAnim()
    {
        // Any null view, missing network or logged-out state makes this a no-op.
        if (context != null && sy_tv != null && synchronism_tv != null && NetworkUtils.isNetworkConnected(context) && Util.getUserState(context))
        {
            
            sy_tv.setText("正在同步中");
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.sy_tv_rotate_anim);
            synchronism_tv.startAnimation(operatingAnim);
        }
        
    }
    
    public void setUser()
    {
        // Resets the header to the logged-out look used in onResume; the sync label and list are
        // left as they are.
        user_img.setBackgroundResource(R.drawable.setinfosign1);
        user_loging.setText(context.getResources().getString(R.string.slider_left_unlogin));
        user_loging.setTextColor(getResources().getColor(R.color.more_bg));
    }
}
