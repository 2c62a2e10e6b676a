/*
 * Lists Friends contacts, each with a name, a hospital line and an action label driven by the
 * friend's status. A status of 0 offers an SMS invite, 1 sends a friend request through the
 * setUsertoFriend AsyncTask, and 2 shows the contact as already added. Each getView looks up every
 * child view again and rebinds all fields, because rows are reused without a holder. The task
 * calls HttpSetShare off the UI thread and shows the resulting message as a toast.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectMobileShareAdapter extends BaseAdapter {
    private ArrayList<Friends> arrayListFriends;
    private Context context;


    public SelectMobileShareAdapter(Context context,
                                    ArrayList<Friends> arrayListFriends) {
        this.arrayListFriends = arrayListFriends;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no guard here.
        return arrayListFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayListFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        if (contentView == null) {

            contentView = LayoutInflater.from(context).inflate(R.layout.selectmobilsharea,
                    null);
        }
        ImageView userImage = (ImageView) contentView.findViewById(R.id.list_image);
        userImage.setVisibility(View.GONE);
        TextView userName = (TextView) contentView.findViewById(R.id.FriendName);
        TextView add_plise = (TextView) contentView
                .findViewById(R.id.add_plise);
        TextView contactHospital = (TextView) contentView
                .findViewById(R.id.contact_hospital);
        // The university is shown by default and replaced when a hospital is present: hospital "H"
        // with department "D" gives "H D", and an empty department gives "H".
        contactHospital.setText(arrayListFriends.get(position).getUniversity());
        if (arrayListFriends.get(position).getHospital() != null){
            String department = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
                    .getDepartmentNameById(arrayListFriends.get(position).getMediacalSpeciality());
            if (!department.isEmpty()){
                String des = arrayListFriends.get(position).getHospital()
                        + " " + department;
                contactHospital.setText(des);
            } else {
                contactHospital.setText(arrayListFriends.get(position).getHospital());
            }
        }

        // Name order is remark name, then true name, then username, with null and "" both counting
        // as absent.
        if (arrayListFriends.get(position).getRemarkName() != null && !arrayListFriends.get(position).getRemarkName().equals(""))
        {
            userName.setText(arrayListFriends.get(position).getRemarkName());
        }
        else if(arrayListFriends.get(position).getTruename() != null && !arrayListFriends.get(position).getTruename().equals(""))
        {
            userName.setText(arrayListFriends.get(position).getTruename());
        }
        else 
        {
            userName.setText(arrayListFriends.get(position).getUsername());
        }

        // The status string must be numeric, or parseInt throws; values other than 0, 1 and 2
        // match no case and leave the label unchanged.
        int status = Integer.parseInt(arrayListFriends.get(position).getFriendStatus());
        switch (status) {
            case 0:
                add_plise.setText("邀请好友");
                add_plise.setBackgroundResource(R.color.fd);
                add_plise.setTextColor(0xffffffff);
                // The click reads the list at the given position when tapped, not when bound; an
                // empty mobile number gives a toast instead of an SMS.
                add_plise.setOnClickListener(v -> {
                    if (arrayListFriends.get(position).getFriendMobile().equals("")) {
                        ToastWrapper.showText(R.string.no_user_num);
                    } else {
                        // This builds an "smsto:" URI, so mobile "123" gives "smsto:123", and
                        // ACTION_SENDTO opens an SMS composer with the body prefilled and the
                        // current user id appended.
                        Uri uri = Uri.parse("sms"
                                + "to"
                                + ":"
                                + arrayListFriends.get(position).getFriendMobile());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", "病历夹可以分享讨论病情，很多同行都在用，你也试试吧。下载地址：http://link.example/mdFokP ，记得安装后加我的帐号："
                                + UserSystemUtil.getCurrentUserId());
                        context.startActivity(intent);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            case 1:
                add_plise.setText(R.string.add_to_friends);
                add_plise.setBackgroundResource(R.color.user_bg);
                add_plise.setTextColor(0xffffffff);
                // Needs a network connection; the task gets the user id as params[0] and the true
                // name as params[1].
                add_plise.setOnClickListener(v -> {
                    if (NetworkUtils.isNetworkConnected()) {
                        setUsertoFriend setuserFriend = new setUsertoFriend();
                        setuserFriend.execute(arrayListFriends.get(position)
                                        .getUserID(),
                                arrayListFriends.get(position).getTruename());
                    } else {
                        ToastWrapper.showText(R.string.tipinfo_network_notfound);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            // The click listener is cleared so a recycled view that showed status 0 or 1 does not
            // keep that listener.
            case 2:
                add_plise.setOnClickListener(null);
                add_plise.setBackgroundResource(R.color.white);
                add_plise.setTextColor(context.getResources().getColor(
                        R.color.user_bg));
                add_plise.setText(R.string.already_added);
                break;
        }

        return contentView;
    }
    /**
     * doInBackground runs on a worker thread and returns the message, and onPostExecute shows it
     * as a toast on the UI thread.
     */
    public class setUsertoFriend extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String erro = HttpSetShare.SynchronizationInviteBuddy(context,
                        UserSystemUtil.getCurrentUserId(), params[0]);
                // Any response containing "true" counts as success; otherwise it is parsed as JSON
                // and its "reason" is returned if present, or else the raw response. A parse or
                // network exception returns the exception's message instead.
                if (erro.contains("true")) {
                    return "已添加" + params[1] + "成为你的好友，请等待对方同意";
                } else {
                    JSONObject jsonobject = new JSONObject(erro);
                    if (jsonobject.has("reason")) {
                        return jsonobject.getString("reason");
                    } else {
                        return erro;
                    }
                }
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            ToastWrapper.showText(s);
        }

    }

}
