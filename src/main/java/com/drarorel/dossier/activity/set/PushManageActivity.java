/*
 * Settings screen with two separate on/off choices, each pair drawn as two rows with check icons
 * and progress bars. The social push setting is sent by an AsyncTask whose result goes through
 * PushHandler to the main thread. The icons and the stored value change only when the server
 * accepts it. The follow-up notice setting uses Rx calls on the io scheduler with results observed
 * on the main thread. It is also fetched from the server once in onCreate. Both pairs are first
 * drawn from values kept in MySharedPreferences, and each is redrawn from them after a request.
 */
package com.drarorel.dossier.activity.set;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PushManageActivity extends BaseActivity {

    /**
     * These values serve as the AsyncTask action, the Handler message what and the stored social
     * push status.
     */
    public static final int NOT_RECEIVE_PUSH = 0;
    public static final int RECEIVE_PUSH = 1;

    private RelativeLayout openLayout;
    private RelativeLayout closeLayout;
    private ImageView openIcon;
    private ImageView closeIcon;
    private LinearLayout back;
    private ProgressBar openBar;
    private ProgressBar closeBar;

    private ImageView openPatientIcon;
    private ImageView closePatientIcon;
    private RelativeLayout openPatientLayout;
    private RelativeLayout closePatientLayout;
    private ProgressBar openPatientBar;
    private ProgressBar closePatientBar;
    /**
     * A status the server can return that is ignored instead of stored.
     */
    private static final int PUSH_STATUS_INVALID = -1;
    public static final int PUSH_STATUS_IS_REMIND = 1;
    public static final int PUSH_STATUS_IS_NOT_REMIND = 0;


    /**
     * Created after the listeners in onCreate. No click can be handled before onCreate returns, so
     * SetPushStatus always finds it set.
     */
    private PushHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        handler = new PushHandler(this);
        getFollowupMessageNotice();
    }

    /**
     * Holds the activity weakly so a queued message does not keep a closed screen alive. When the
     * activity is gone the message is dropped.
     */
    private static class PushHandler extends Handler {

        WeakReference<PushManageActivity> weakActivity;

        public PushHandler(PushManageActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PushManageActivity activity = weakActivity.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
            // A non-null obj is the successful JSON from SetPushStatus, so the icons follow what
            // and it is stored. Null means failure: a toast shows and the icons return to the
            // stored status.
            if (msg.obj != null) {
                activity.openIcon.setVisibility(what == RECEIVE_PUSH ? View.VISIBLE : View.INVISIBLE);
                activity.closeIcon.setVisibility(what == NOT_RECEIVE_PUSH ? View.VISIBLE : View.INVISIBLE);
                MySharedPreferences.setSocialPushStatus(what);
            } else {
                ToastWrapper.showText("设置失败，请重试");
                activity.handelIconState(MySharedPreferences.getSocialPushStatus());
            }
            // Runs on success and failure alike. It hides both bars and re-enables both rows that
            // onPreExecute disabled.
            activity.openBar.setVisibility(View.GONE);
            activity.closeBar.setVisibility(View.GONE);
            activity.openLayout.setEnabled(true);
            activity.closeLayout.setEnabled(true);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        setTextViewText(R.id.back_title_title,"新消息提醒");
    }

    /**
     * 处理图标的状态
     */
    private void handelIconState(int status) {
        // A status other than 0 or 1 hides both icons.
        openIcon.setVisibility(status == RECEIVE_PUSH ? View.VISIBLE : View.INVISIBLE);
        closeIcon.setVisibility(status == NOT_RECEIVE_PUSH ? View.VISIBLE : View.INVISIBLE);
    }

    private void initView() {
        setContentView(R.layout.push_manage_layout);
        openIcon = (ImageView) findViewById(R.id.icon_yes);
        closeIcon = (ImageView) findViewById(R.id.icon_no);
        openLayout = (RelativeLayout) findViewById(R.id.push_manage_open);
        closeLayout = (RelativeLayout) findViewById(R.id.push_manage_close);
        openBar = (ProgressBar) findViewById(R.id.push_manage_bar_yes);
        closeBar = (ProgressBar) findViewById(R.id.push_manage_bar_no);

        openPatientIcon = (ImageView) findViewById(R.id.icon_patient_yes);
        closePatientIcon = (ImageView) findViewById(R.id.icon_patient_no);
        openPatientLayout = (RelativeLayout) findViewById(R.id.push_manage_patient_open);
        closePatientLayout = (RelativeLayout) findViewById(R.id.push_manage_patient_close);
        openPatientBar = (ProgressBar) findViewById(R.id.push_manage_bar_patient_yes);
        closePatientBar = (ProgressBar) findViewById(R.id.push_manage_bar_patient_no);
        setNotRemindButton();

        initTitleBar();
        handelIconState(MySharedPreferences.getSocialPushStatus());
    }

    private void setNotRemindButton() {

        // Hiding both bars here also ends any progress started by setFollowupMessageNotice.
        openPatientBar.setVisibility(View.GONE);
        closePatientBar.setVisibility(View.GONE);

        // Any stored value other than 0 shows the remind icon.
        if(MySharedPreferences.getPushStatus() == PUSH_STATUS_IS_NOT_REMIND){
            closePatientIcon.setVisibility(View.VISIBLE);
            openPatientIcon.setVisibility(View.GONE);
        }else{
            openPatientIcon.setVisibility(View.VISIBLE);
            closePatientIcon.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        back.setOnClickListener(v->{
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        openLayout.setOnClickListener(v->{
            new SetPushStatus(RECEIVE_PUSH).execute();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        closeLayout.setOnClickListener(v->{
            new SetPushStatus(NOT_RECEIVE_PUSH).execute();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        openPatientLayout.setOnClickListener(v->{
            setFollowupMessageNotice(PUSH_STATUS_IS_REMIND);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        closePatientLayout.setOnClickListener(v->{
            setFollowupMessageNotice(PUSH_STATUS_IS_NOT_REMIND);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void getFollowupMessageNotice(){
        // Refreshes the follow-up setting from the server. A -1 reply leaves the stored value and
        // icons as they were.
        addSubscription(MedChartHttpClient.getServiceInstance().getFollowupMessageNotice()
               .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<Integer>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((status)->{
                            if(PUSH_STATUS_INVALID != status)
                            {
                                MySharedPreferences.setPushStatus(status);
                                setNotRemindButton();
                            }
                        },new MedChartDefaultErrorHandler()));

    }

    /**
     * The progress bar of the chosen row stays visible until setNotRemindButton runs on success or
     * failure.
     */
    private void setFollowupMessageNotice(int status){

        if(status == PUSH_STATUS_IS_REMIND){
            openPatientBar.setVisibility(View.VISIBLE);
        }else{
            closePatientBar.setVisibility(View.VISIBLE);
        }

        addSubscription(MedChartHttpClient.getServiceInstance().setFollowupMessageNotice(status)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result)->{
                            // The new status is stored only after the server accepts it, so the
                            // stored value matches the server.
                            MySharedPreferences.setPushStatus(status);
                            setNotRemindButton();
                        },new MedChartDefaultErrorHandler(this::setNotRemindButton)));
    }

    /**
     * Sends one social push change off the main thread. For example, tapping open (action 1) shows
     * openBar, hides openIcon and disables the close row. A failed reply reaches PushHandler with
     * a null obj, which restores the icons from the stored status.
     */
    class SetPushStatus extends AsyncTask<String, Void, String> {
        int action;

        public SetPushStatus(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (action == RECEIVE_PUSH) {
                openBar.setVisibility(View.VISIBLE);
                openIcon.setVisibility(View.INVISIBLE);
                closeLayout.setEnabled(false);
            } else {
                closeBar.setVisibility(View.VISIBLE);
                closeIcon.setVisibility(View.INVISIBLE);
                openLayout.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = HttpServese.setSocialSharePushStatus(action);
            // Only JSON judged successful is passed on. Anything else becomes null, which
            // PushHandler treats as failure.
            if (BaseJsonResult.isSuccessful(json)) {
                return json;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // Hands the result to PushHandler, which updates the views and the stored status.
            Message message = handler.obtainMessage();
            message.obj = json;
            message.what = action;
            message.sendToTarget();
        }
    }
}
