/*
 * Lets the doctor view and edit the extra-registration service: an on/off switch, a fee and a
 * remark. On creation it fetches the current settings from the server, falls back to the locally
 * cached copy if that fails, and fills the form. It stores the loaded fee and remark as a baseline
 * for detecting unsaved edits. Saving sends switch state ("1" or "0"), fee and remark in that
 * order, and on success writes the same values back to the local cache. Toggling the switch saves
 * at once and keeps the screen open; the save button or the close dialog saves and then finishes.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.RegistrationManager;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Util;
import com.google.gson.reflect.TypeToken;

/**
 * 加号服务首页Activity
 */
public class RegistrationManagerActivity extends BaseActivity{

    private EditText remarks;
    private TextView remarkNum;
    private EditText univalent;
    private ToggleButton registrationSwitch;
    private Button save;
    private TextView close;
    private RegistrationManager registrationBean;
    private Context mContext;
    private LinearLayout container;
    /**
     * Baseline values for isNoChangeContent; they stay "" when neither the server nor the cache
     * yields settings.
     */
    private String univalentContent = "";
    private String remarksContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initView must run before initData, because the loading task's onPostExecute writes into
        // these views.
        setContentView(R.layout.registration_manager_layout);
        mContext=this;
        initTitleBar();
        initView();
        initData();
        initListener();

    }

    private void initTitleBar(){
        findViewById(R.id.back_title_left_img).setVisibility(View.GONE);
        close = (TextView) findViewById(R.id.back_title_left_text);
        close.setPadding(Util.dip2px(mContext,10), 0,0, 0);
        close.setText(getString(R.string.common_close));
        TextView title = (TextView)findViewById(R.id.back_title_title);
        title.setText(getString(R.string.registration_service));
    }

    private void initView(){
        registrationSwitch = (ToggleButton)findViewById(R.id.registration_manager_switch);
        univalent = (EditText)findViewById(R.id.registration_manager_univalent);
        save = (Button)findViewById(R.id.registration_manager_save);
        remarks = (EditText)findViewById(R.id.registration_manager_remarks);
        container = (LinearLayout)findViewById(R.id.registration_manager_container);
        remarkNum = (TextView)findViewById(R.id.registration_manager_remark_num);
    }

    private void initData(){
        new GetExtraReservationSwitchInfo().execute();
    }

    private void initListener(){
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// true makes the save task finish the activity after a successful save.
            	saveSwitchInfo(true);
            }
        });
        registrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The form and save button follow the switch on every change, including the
                // programmatic setChecked made when settings load.
                setContainerVisibility(isChecked);
                // isPressed is false for the setChecked call in the loading task, so only a user
                // tap saves immediately; loading the settings does not send them straight back.
                if(buttonView.isPressed()){
                	saveSwitchInfo(false);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fee and remark are compared; the switch is not checked here because each
                // user toggle is already saved.
                if(isNoChangeContent()) {
                    finish();
                } else {
                    DialogUtil.showCommonDialog(mContext,
                            getString(R.string.common_title_of_tips),
                            "保存本次编辑?", "不保存", 
                            "保存", new CommonDialogCallback() {
								
								@Override
								public void onOKButtonClick() {
									saveSwitchInfo(true);
								}
								
								@Override
								public void onCancelButtonClick() {
									finish();	
								}
							});
                }
            }
        });
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the remark at 300 characters; setText on the truncated text fires this
                // watcher again, which then takes the first branch and shows (300/300).
                if ( s.length() <= 300) {
                    remarkNum.setText("(" + s.length() + "/300)");
                } else {
                    remarkNum.setText("(300/300)");
                    remarks.setText(s.subSequence(0, 300));
                    // Moves the cursor to the end, after setText has replaced the content.
                    remarks.setSelection(300);
                }
            }
        });
        univalent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limits the fee to four digits without a dot, or to two digits after a dot. Each
                // delete edits the Editable and fires this watcher again, so longer pasted text is
                // trimmed one character per pass.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    // Without a dot, the fifth character goes: "12345" becomes "1234".
                    if(temp.length() > 4)
                        s.delete(4, 5);
                    return;
                }
                // With a dot, characters after the second decimal go: "12.345" has posDot 2 and 3
                // decimals, so index 5 is deleted, leaving "12.34".
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }

            }
        });
    }

    private boolean isNoChangeContent(){
        // true means both fields still equal the values last loaded, so closing can skip the save
        // prompt.
        return remarksContent.equals(remarks.getText().toString())
                && univalentContent.equals(univalent.getText().toString());
    }

    public void saveSwitchInfo(boolean finishSelf){
    	boolean isRegistrationAvaliable = registrationSwitch.isChecked();
    	String univalentStr = univalent.getText().toString();
    	String remarksStr = remarks.getText().toString();
    	// The parameter order here must match doInBackground, which passes params[0..2] to the
    	// HTTP call as switch, fee, remark.
    	new SaveExtraReservationSwitchInfo(finishSelf).execute(isRegistrationAvaliable ? "1" : "0" , univalentStr, remarksStr);
    }

    private void setContainerVisibility(boolean visibility){
        if(visibility){
            container.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the screen with no extras; all data is fetched in onCreate.
     */
    public static void go(Context context){
        Intent intent = new Intent(context, RegistrationManagerActivity.class);
        context.startActivity(intent);
    }

    class GetExtraReservationSwitchInfo extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(mContext, "获取信息");
        }

        @Override
        protected String doInBackground(Void... params) {

            return HttpServese.getExtraReservationSwitchInfo();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ProgressDialogWrapper.dismissLoading();
            //存活保底
            if(BaseJsonResult.isSuccessful(s)) {
                registrationBean = HttpJsonResult.parse(s, new TypeToken<RegistrationManager>() {
                }.getType());

                // 获取成功时更新本地数据
                MySharedPreferences.setRegistrationManager(registrationBean);
            } else {
                registrationBean = MySharedPreferences.getRegistrationManager();
            }
            if(registrationBean != null){
                remarks.setText(registrationBean.getRemark());
                univalent.setText(registrationBean.getFee());
                
                // 保留用于是否修改过内容判断
                univalentContent = registrationBean.getFee();
                remarksContent = registrationBean.getRemark();
                
                // Only the exact status "1" after trimming counts as on; any other value leaves
                // the switch off and hides the form.
                registrationSwitch.setChecked("1".equals(registrationBean.getSwitchStatus().trim()));

            }
        }
    }

    class SaveExtraReservationSwitchInfo extends AsyncTask<String,Void,String>{
    	
    	boolean finishSelf;
    	
    	SaveExtraReservationSwitchInfo(boolean finishSelf) {
    		this.finishSelf = finishSelf;
		}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(mContext, "保存中");
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; params come from saveSwitchInfo in switch, fee, remark
            // order.
            return HttpServese.saveExtraReservationSwitchInfo(params[0], params[1],params[2]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ProgressDialogWrapper.dismissLoading();
            if(BaseJsonResult.isSuccessful(s)) {
            	ToastWrapper.showText("保存成功");
                // The cache is rebuilt from the widgets as they read when the response arrives,
                // not from the strings that were sent.
                registrationBean = new RegistrationManager();
                registrationBean.setFee(univalent.getText().toString());
                registrationBean.setRemark(remarks.getText().toString());
                registrationBean.setSwitchStatus(registrationSwitch.isChecked() ? "1" : "0");

                MySharedPreferences.setRegistrationManager(registrationBean);
                // A failed save never closes the screen, even when the user chose to save on
                // close.
                if(finishSelf) {
                    finish();
                }
            } else {
            	ToastWrapper.showText("保存失败");
            }
        }
    }

}
