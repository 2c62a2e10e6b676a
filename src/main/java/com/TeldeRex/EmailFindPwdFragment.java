/*
 * Password recovery by email: takes an address, validates it, and sends it with the local session
 * key to the service, then shows a confirmation dialog whose button closes the host activity.
 * onAttach reads an "account" extra from the activity's intent and keeps it in email when it is a
 * valid address. initView later prefills the field with that value, which relies on onAttach
 * running before onCreateView. A cursor-backed adapter supplies address suggestions and is closed
 * in onDestroyView, and a contact link opens a browser activity after logging a statistics event.
 */
package com.TeldeRex;

import com.AlvaTor.RUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.PicReferDialog;
import com.AlvaTor.IntentToCommonActUtil;
import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.SpinnerListCursorAdpter;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.net.UserInfoDataFromService;

public class EmailFindPwdFragment extends Fragment {
    
    private Button sendEmailBtn;
    private AutoCompleteTextView emailEdt;
    private TextView serviceTxt;
    
    private Context mcontext;
    /**
     * Prefill value set by onAttach; it stays null when the intent carries no valid email account,
     * so the field starts empty.
     */
    private String email = null;
    private SpinnerListCursorAdpter emailAdpter = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
    	mcontext = getActivity();
    	View v = inflater.inflate(
                RUtil.getLayoutId(mcontext, "afum_email_findpwd_fragment"), container, false);
    	initView(v);
    	return v;
	}
	private void initView(final View v){
		emailEdt = (AutoCompleteTextView) v.findViewById(RUtil
                .getId(mcontext, "afum_email_findpwd_fragment_email_edt"));
        emailEdt.setText(email);
        sendEmailBtn = (Button) v.findViewById(RUtil
                .getId(mcontext, "afum_email_findpwd_fragment_btn_sendemail"));
        emailAdpter = UserManagerUtil.getInstance().getCursorAdpter(mcontext, 0);
        // A threshold of 1 makes suggestions from emailAdpter appear after the first typed
        // character.
        emailEdt.setThreshold(1);
        emailEdt.setAdapter(emailAdpter);
        serviceTxt = (TextView) v.findViewById(RUtil
                .getId(mcontext, "afum_email_findpwd_fragment_service_txt"));
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Read fresh from the field on each click, so edits made after the prefill are
                // what gets sent.
                String email = emailEdt.getText().toString();
                // Empty or malformed input only shows an info dialog, and no request is made.
                if (TextUtils.isEmpty(email) || !PatternUtil.getInstance().checkEmail(email)) {
                    UserManageConstantDialog
                            .showInfoDialog(mcontext,
                                    getString(RUtil.getStringId(mcontext,
                                            "FindPwdActivity_dialog_title")),
                                    getString(RUtil.getStringId(mcontext, "email_refer_info")));
                } else {
                    // SendConfirmationEmailAsyncTask builds a fresh task on every click, and the
                    // request itself happens in its doInBackgroundDeal.
                    SendConfirmationEmailAsyncTask(email).execute();
                }
            }
        });
        
        serviceTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs a statistics event before opening the contact page, then passes the local
                // session key along with the page title to the browser activity.
                UMStaticEventUnility
                        .onEvent(mcontext, getString(RUtil.getStringId(mcontext,
                                "FindPwdActivity_statistic_module")), getString(RUtil.getStringId(
                                mcontext, "FindPwdActivity_service_contact")));
                String sessionkey = UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
                IntentToCommonActUtil.IntentToURLBrowerByTitleAct(getActivity(),
                        getString(RUtil.getStringId(mcontext, "FindPwdActivity_service_contact")),
                        "https://wireless.company.example/static/public/ad/contact.html?", sessionkey);
                
            }
        });
	}
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            Intent intent = activity.getIntent();
            // hasExtra guards the lookup, so without an "account" extra, email keeps its null
            // default.
            if(intent.hasExtra("account")) {
                String account =activity.getIntent().getStringExtra("account");
                if (PatternUtil.getInstance().checkEmail(account)) {
                    this.email = account;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDoctorRegisterListener");
        }
    }
    
	/**
	 * Wires the background request and the result handling into a SelfAsyncTask; the caller must
	 * call execute on the returned task.
	 */
	private SelfAsyncTask SendConfirmationEmailAsyncTask(final String email) {
        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
        sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
            
            @Override
            public void onPostExecuteDeal(BaseObjectVO baseObject) {
                // A null result comes from doInBackgroundDeal when there is no local session key
                // or no service reply, and both cases show the network-error toast.
                if (baseObject == null) {
                    Toast.makeText(mcontext,
                            RUtil.getStringId(mcontext, "net_exception"), Toast.LENGTH_SHORT).show();
                } else if (!baseObject.isResultObj()) {
                    // A failed result that carries no reason shows nothing.
                    if (baseObject.getReason() != null)
                        Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
                } else {
                    String objStr = baseObject.getObj();
                    String resultData = null;
                    if (objStr != null) {
                        // The dialog text is the "reason" field of the returned object; if obj is
                        // null, the dialog is shown with null content.
                        resultData = JSONDataUtils.JSONDataToString(objStr, "reason");
                    }
                    showEmailConfirmDialog(mcontext, resultData);
                }
            }
            
            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;
                String sessionkey = UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
                if (sessionkey != null) {
                    UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
                    String resultData = gdfs.FindPasswordV2FromService(sessionkey,
                            email);
                    if (resultData != null) {
                        baseObject = ReturnDataUtil.getBaseObjectResult(resultData);
                    }
                }
                return baseObject;
            }
            
            @Override
            public void onFinishedExecute() {
            }
        });
        return sat;
    }
	/**
	 * Any dialog created here finishes the host activity when its button is pressed, ending the
	 * recovery flow.
	 */
	public void showEmailConfirmDialog(Context context, String content) {
        PicReferDialog dialog = new PicReferDialog(context);
        dialog.show();
        dialog.setImageId(RUtil.getDrawableId(context, "afum_send_mail_logo"));
        dialog.setContent(content);
        dialog.setDialogUpBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener() {
            
            @Override
            public void onButtonClick(View view) {
                getActivity().finish();
            }
        });
    }
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new adapter is made on each initView, so each one is closed when its view goes away;
        // the null check covers a view that was never built.
        if (emailAdpter != null) {
            emailAdpter.CloseDB();
        }
    }
}
