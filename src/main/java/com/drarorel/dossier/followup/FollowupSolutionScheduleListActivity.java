/*
 * Shows the steps of the follow-up solution assigned to one patient, and lets the user remove a
 * step. On create it reads the patient and solution ids from the intent. If the solution id is
 * non-empty, it shows the list and loads the steps: demo items when no user is logged in,
 * otherwise from the server. If the id is empty, it shows a no-solution view whose button opens
 * the solution chooser, and a non-empty id coming back from the chooser re-runs the same setup.
 * Rows are drawn from one items list shared with the adapter, which loads refill and deletes
 * shrink. The current solution id is handed back as the result when the screen is left through the
 * back key or the back button.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.FollowupSolutionScheduleItem;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The schedule list activity in the follow-up module.
 *
 */
public class FollowupSolutionScheduleListActivity extends BaseActivity implements FollowupSolutionScheduleItemView.OnRefreshListListener
{
    /**
     * Extra key for the patient id; it is also sent to the server as "patientGroupId".
     */
    public static final String PATIENT_ID="PATIENT_ID";
    /**
     * Extra key for the solution id, used in the launching intent, in the chooser's returned
     * intent and in this screen's own result intent.
     */
    public static final String SOLUTION_ID="SOLUTION_ID";
    private ListView scheduleList;
    private LinearLayout goBack;
    /**
     * The same list object is held by the adapter, so changes here show up after
     * notifyDataSetChanged; setAdapter replaces both together.
     */
    private List<FollowupSolutionScheduleItem> items;
    
    /**
     * True when solutionUID is non-empty; recomputed by setHasAssignedSolution each time
     * solutionUID changes.
     */
    private boolean hasAssignedSolution;
    private LinearLayout noSolutionView;
    private TextView scheduleListHint;
    private String patientId;
    private String solutionUID;
    
    private ScheduleListAdapter adapter;
    /**
     * Used both to start this screen for a result and to start the solution chooser, whose reply
     * onActivityResult matches on this code.
     */
    public static final int REQUEST_CODE_CHOOSE_SOLUTION=102;
    
    /**
     * Started for a result so the caller gets back the solution id that is current when this
     * screen closes; srouPage is stored under "source_page".
     */
    public static void go(Activity activity, String patientId, String solutionId, String srouPage)
    {
        Intent intent=new Intent(activity,FollowupSolutionScheduleListActivity.class);
        intent.putExtra(FollowupSolutionScheduleListActivity.PATIENT_ID, patientId);
        intent.putExtra(FollowupSolutionScheduleListActivity.SOLUTION_ID, solutionId);
        intent.putExtra("source_page", srouPage);
        try
        {
            // For a patientId of "p1" this stores the string {"patientId":"p1"}; a JSONException
            // only prints its trace, and the screen still starts.
            intent.putExtra("view_extra", new JSONObject().put("patientId", patientId).toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_SOLUTION);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_schedule_list);
        // The intent must be read before setHasAssignedSolution checks solutionUID, and initView
        // must bind the views before initSolutionEntrance and initData use them.
        readIntentExtra();
        setHasAssignedSolution();
        initView();
        initSolutionEntrance();
        initData(); 
        initListener();
    }
    
    @Override
    public void onBackPressed()
    {
        // The result is set before super.onBackPressed closes the screen, so the caller receives
        // the solution id.
        setResult();
        super.onBackPressed();
        finish();
    }

    private void initListener()
    {
        goBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        scheduleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View clickView, final int position, long arg3)
            {
            	// A logged-out user gets the login dialog instead of the delete popup; both
            	// branches return false, so the long click is not marked as consumed.
            	if(!UserSystemUtil.hasUserLogin())
            	{
            		UserSystemUtil.showLoginDialog(FollowupSolutionScheduleListActivity.this);
	        		return false;
            	}
            	showDeletePopupWindow(clickView.getContext(), clickView, position);
          	
                return false;
            }

        });
        
        findViewById(R.id.solution_schedule_list_no_solution_navigation)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The chooser is opened with an empty SolutionInfo and
                        // REQUEST_CODE_CHOOSE_SOLUTION, so its reply is handled by
                        // onActivityResult below.
                        FollowupSolutionListActivity.go(FollowupSolutionScheduleListActivity.this, patientId, new SolutionInfo(), FollowupChatActivity.ACTIVITY_NAME, REQUEST_CODE_CHOOSE_SOLUTION);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
    }

    private void setResult()
    {
        // solutionUID may be null here when no solution was ever assigned, and the caller then
        // reads a null extra.
        Intent intent = new Intent(this, FollowupPatientActivity.class);
        intent.putExtra(SOLUTION_ID, solutionUID);
        setResult(RESULT_OK, intent);
    }

    /**
     * The row position is captured when the popup opens, and the delete uses it to find the item
     * id and later to remove the row.
     */
    private void showDeletePopupWindow(final Context context, final View clickView, final int position)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.followup_group_notification_popup, null, true);
        final int windowWidth = context.getResources().getDimensionPixelSize(R.dimen.browse_pp_w1);
        final int windowHeight =context.getResources().getDimensionPixelSize(R.dimen.popup_window_height);
        final PopupWindow pp = new PopupWindow(contentView, windowWidth, windowHeight);
        TextView mTxtDeleteTitle = (TextView)contentView.findViewById(R.id.group_notification_popup_content);
        pp.setFocusable(true);
        pp.setOutsideTouchable(true);
        pp.setAnimationStyle(R.style.popWindow_anim_style);
        // A background drawable is set together with focusable and outside-touchable so that
        // touches outside the window dismiss it.
        pp.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // This offset right-aligns the popup with the row: a 1080 px row and a 300 px popup give x
        // = row left + 780, and y is 40 dp above the row's top.
        int xoffInPixels = clickView.getWidth() - pp.getWidth();
        pp.showAtLocation(clickView, Gravity.NO_GRAVITY, (location[0])+xoffInPixels, location[1] - Util.dip2px(XSLApplicationLike.getInstance(), 40.0F));
        pp.update();
        mTxtDeleteTitle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) 
            {
                // The popup is dismissed first, so it closes even when the offline check below
                // stops the delete.
                pp.dismiss();

                if (NetworkUtils.noNetworkConnection())
                {
                    ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The server takes the item id as a string, e.g. id 57 becomes "57".
                deleteScheduleListItem(position, String.valueOf(items.get(position).getId()));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
    }
    private void initData()
    {
        // setAdapter creates a fresh list and adapter on every call, so re-running initData after
        // a new solution is chosen drops the old rows before loading.
        setAdapter();
        if (hasAssignedSolution)
        {
            loadScheduleList();
        }
    }

    private void readIntentExtra()
    {
        patientId = getIntent().getStringExtra(PATIENT_ID);
        solutionUID = getIntent().getStringExtra(SOLUTION_ID);
    }

    private void setHasAssignedSolution()
    {
        hasAssignedSolution = !TextUtils.isEmpty(solutionUID);
    }

    private void setAdapter()
    {
        items=new ArrayList<FollowupSolutionScheduleItem>();
        adapter=new ScheduleListAdapter(items);
        scheduleList.setAdapter(adapter);
    }

    private void loadScheduleList()
    {
        // The offline toast appears only for a logged-in user; a logged-out user goes on and gets
        // the demo items, which need no network.
        if (UserSystemUtil.hasUserLogin() && !NetworkUtils.isNetworkConnected())
        {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }
        else
        {
            getFollowupSolutionExecutionProgress();
        }
    }

    private void initView()
    {
        scheduleList=(ListView)findViewById(R.id.followup_solution_schedule_list);
        goBack=(LinearLayout)findViewById(R.id.back_title_back);
        noSolutionView = (LinearLayout) findViewById(R.id.solution_schedule_list_no_solution_view);
        scheduleListHint = (TextView) findViewById(R.id.followup_solution_schedule_list_hint);
        setTextViewText(R.id.back_title_title, getString(R.string.followup_schedule_task_title));
    }

    private void initSolutionEntrance()
    {
        if (hasAssignedSolution)
        {
            scheduleList.setVisibility(View.VISIBLE);
            noSolutionView.setVisibility(View.GONE);
        }
        else
        {
            scheduleList.setVisibility(View.GONE);
            noSolutionView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A non-empty result replaces the contents of the shared list in place. An empty result leaves
     * the list untouched, shows the hint and hides both the list and the no-solution view.
     */
    private void updateScheduleList(List<FollowupSolutionScheduleItem> scheduleItems)
    {
        if (scheduleItems.size() > 0)
        {
            items.clear();
            items.addAll(scheduleItems);
            adapter.notifyDataSetChanged();
        }
        else
        {
            scheduleListHint.setVisibility(View.VISIBLE);
            scheduleList.setVisibility(View.GONE);
            noSolutionView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads the activity's items list by reference, so it has no copy of its own to keep in sync.
     */
    private class ScheduleListAdapter extends BaseAdapter
    {
        private List<FollowupSolutionScheduleItem> scheduleItems;

        public ScheduleListAdapter(List<FollowupSolutionScheduleItem> scheduleItems)
        {
            this.scheduleItems=scheduleItems;
        }

        @Override
        public int getCount()
        {
            return scheduleItems.size();
        }

        @Override
        public FollowupSolutionScheduleItem getItem(int position)
        {
            return scheduleItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply positions, because items carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FollowupSolutionScheduleItemView scheduleItemView;
            // Recycled rows can be cast directly because getView only ever creates
            // FollowupSolutionScheduleItemView instances.
            if (convertView == null)
            {
                scheduleItemView = new FollowupSolutionScheduleItemView(FollowupSolutionScheduleListActivity.this);
            }
            else
            {
                scheduleItemView=(FollowupSolutionScheduleItemView)convertView;
            }
            
            // The activity itself is passed along; it implements the item view's refresh listener,
            // whose refreshList reloads from the server.
            scheduleItemView.initItemValues(getItem(position),FollowupSolutionScheduleListActivity.this);
            return scheduleItemView;
        }
    }

    @Override
    public void refreshList()
    {
        // Reloads through the same login and network checks as the first load.
        loadScheduleList();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty solution id replaces the current one and re-runs setup; an empty id
        // keeps the screen as it was.
        if (requestCode == REQUEST_CODE_CHOOSE_SOLUTION)
        {
            String solutionId = data.getStringExtra(FollowupSolutionScheduleListActivity.SOLUTION_ID);
            if (!TextUtils.isEmpty(solutionId))
            {
                solutionUID = solutionId;
                setHasAssignedSolution();
                initSolutionEntrance();
                initData();
            }
        }
    }

    private void getFollowupSolutionExecutionProgress()
    {
        // Without a logged-in user the demo items from forDemo are shown directly, with no request
        // and no loading dialog.
        if (!UserSystemUtil.hasUserLogin())
        {
            updateScheduleList(FollowupSolutionScheduleItem.forDemo());
            return;
        }
        // The loading dialog is dismissed in the success callback; failures go to
        // MedChartDefaultErrorHandler.
        ProgressDialogWrapper.showLoading(this);
        // The request runs on the io scheduler and the response operator turns the reply into the
        // item list, which is delivered on the main thread; addSubscription ties it to this
        // activity.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .getFollowupSolutionExecutionProgress(getRequestBody())
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<List<FollowupSolutionScheduleItem>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FollowupSolutionScheduleItem>>()
                        {
                            @Override
                            public void call(final List<FollowupSolutionScheduleItem> scheduleItems)
                            {
                               ProgressDialogWrapper.dismissLoading();
                               updateScheduleList(scheduleItems);
                            }
                        },
                        new MedChartDefaultErrorHandler()));
    }

    /**
     * The request sends the patient id under "patientGroupId" together with the current
     * solutionUID.
     */
    private HashMap<String, String> getRequestBody()
    {
        HashMap<String, String> requestBody = new HashMap<String, String>();
        requestBody.put("patientGroupId", patientId);
        requestBody.put("solutionUID", solutionUID);
        return requestBody;
    }
    
    /**
     * On success, the row at the position captured when the popup opened is removed from the
     * shared list, and the adapter is notified.
     */
    private void deleteScheduleListItem(final int position,final String itemID)
    {
        ProgressDialogWrapper.showLoading(this);
        addSubscription(MedChartHttpClient.getServiceInstance()
                .removeSolutionProgress(itemID)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>()
                        {
                            @Override
                            public void call(Object t)
                            {
                                ProgressDialogWrapper.dismissLoading();
                                items.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }, 
                        new MedChartDefaultErrorHandler()));
    }
}
