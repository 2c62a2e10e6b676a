/*
 * Reacts to an invite-code verification broadcast. Error code 40000 reopens InviteCodeActivity
 * with the broadcast's extras. Any other outcome fetches the user's invite code in the background,
 * saves it, and opens the main tab with a JSON payload carrying TYPE_REPEAT for code 30000 or
 * TYPE_SUCCESS otherwise. mContext is kept from onReceive so the background task can navigate when
 * it finishes.
 */
package com.drarorel.dossier.followup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.usercenter.utils.RegisterResponseUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInviteCodeReceiver extends BroadcastReceiver {

    private GetUserInviteCode getUserInviteCode;
    private Context mContext;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_REPEAT = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        mContext = context;
        String verifyStatus = intent.getStringExtra("inviteCode_key");
        String errorCode = intent.getStringExtra("errorCode_key");
        String reason = intent.getStringExtra("reason_key");
        Log.d("qq", "EpVerifyInviteCodeReceiver----" + verifyStatus + "---" + errorCode + "---" + reason);
        // A null or empty errorCode, or any value other than these two, falls through to the
        // success branch.
        if (!TextUtils.isEmpty(errorCode) && TextUtils.equals(errorCode, "30000")) {
            jumpToMainTabActivity(TYPE_REPEAT);
        } else if (!TextUtils.isEmpty(errorCode) && TextUtils.equals(errorCode, "40000")){
            Intent in = new Intent(context, InviteCodeActivity.class);
            in.putExtra("errorCode_key", errorCode);
            in.putExtra("reason_key", reason);
            in.putExtra("inviteCode_key", verifyStatus);
            // This flag is needed to start an activity from a receiver's context, which is not an
            // Activity.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else {
            // 验证成功-进入app
            jumpToMainTabActivity(TYPE_SUCCESS);
        }
    }


    private void jumpToMainTabActivity(int typeResult) {
        // A second broadcast that arrives while a fetch is still running is dropped, along with
        // its type result.
        if (getUserInviteCode != null && getUserInviteCode.getStatus() == AsyncTask.Status.RUNNING) {
            // 直接return
            return;
        }
        getUserInviteCode = new GetUserInviteCode(typeResult);
        getUserInviteCode.execute();
    }

    private class GetUserInviteCode extends AsyncTask<Void, Void, String>{

        private int verifyTypeResult;

        public GetUserInviteCode(int typeResult) {
            this.verifyTypeResult = typeResult;
        }

        @Override
        protected String doInBackground(Void... params) {
            // 获取邀请码
            return HttpServese.getInviteCode();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A rejected response ends here without saving or navigating.
            if(!RegisterResponseUtil.repIsOk(s)){
                return;
            }
            JSONObject jsonObject = new JSONObject();
            String inviteCode = RegisterResponseUtil.getJsonData(s);
            // The code is saved before the context check, so it is stored even when navigation is
            // skipped.
            MySharedPreferences.setInviteCode(inviteCode);
            if (mContext == null) {
                return;
            }
            try {
                jsonObject.put("TARGET", "INVITE_CODE_RESULT");
                jsonObject.put("VERIFY_INVITE_CODE", verifyTypeResult);
                jsonObject.put("INVITE_CODE", inviteCode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainTabActivity.navigateToMainTab(mContext, 4, jsonObject);
        }
    }
}
