/*
 * Shows friend requests and messages as rows with a name, a message line and an action label. Rows
 * whose friend status is "2" get an agree button that, when the network is up, runs
 * setUsertoFriend in the background with that row's buddy message UID. A reply containing "true"
 * moves the friend's stored status to "3" through FriendsDao and asks the owning screen, through
 * BuddyMessageReader, to reload its list. The adapter's own lists are not changed here.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.discover.PeerMessageActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.NetworkUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class MessegeFrendsAdapter extends BaseAdapter {
    /** The screen that marks a peer message read (the peer messages screen, the old message list). */
    public interface BuddyMessageReader {
        void ReadBuddyMessageList();
    }


    /**
     * Friends and groupNames are read at the same position, so groupNames needs an entry for every
     * friend position.
     */
    private ArrayList<Friends> arrayListFriends;
    private Context context;
    private BuddyMessageReader mother;
    private ArrayList<String> groupNames;

    public MessegeFrendsAdapter(BuddyMessageReader mother, Context context, ArrayList<Friends> arrayListBuddyMessageBeans, ArrayList<String> groupNames) {
        this.mother = mother;
        this.groupNames = groupNames;
        this.arrayListFriends = arrayListBuddyMessageBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.selectmobilsharea, null);
        }
        ImageView list_image = (ImageView) view.findViewById(R.id.list_image);
        TextView FriendName = (TextView) view.findViewById(R.id.FriendName);
        FriendName.setTextColor(context.getResources().getColor(R.color.title_bg));
        // A non-empty group name takes priority over the friend's real name.
        if (!groupNames.get(position).equals("")) {
            FriendName.setText(groupNames.get(position));
        } else {
            FriendName.setText(arrayListFriends.get(position).getTruename());
        }
        //add message
        TextView contact_hospital = (TextView) view.findViewById(R.id.contact_hospital);
        contact_hospital.setText(arrayListFriends.get(position).getMessage());
        TextView add_plise = (TextView) view.findViewById(R.id.add_plise);
        add_plise.setTextColor(Color.WHITE);
        add_plise.setBackgroundResource(R.color.user_bg);
        // Both branches reset the label, listener and clickability because rows are recycled
        // without a holder. setOnClickListener marks a view clickable even for null, so the else
        // branch clears clickability explicitly.
        if (arrayListFriends.get(position).getStatus().equals("2")) {
            add_plise.setText("同意");
            add_plise.setOnClickListener(v -> {
                // Without a connection the tap does nothing but is still tracked.
                if (NetworkUtils.isNetworkConnected()) {
                    new setUsertoFriend().execute(arrayListFriends.get(position).getBuddyMessageUID());//同意加为好友
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            add_plise.setText("查看");
            add_plise.setOnClickListener(null);
            add_plise.setClickable(false);
        }
        return view;
    }

    /**
     * 同意
     */
    public class setUsertoFriend extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread. Success is detected only by the reply containing the text
            // "true", and a null reply counts as failure.
            String addreturn = HttpSetShare.SynchronizationAgreeBuddyMessage(context, params[0]);//同步消息到服务器
            if (addreturn != null && addreturn.contains("true")) {
                FriendsDao.getInstance().updateFriendsStatus(params[0], "3");
                // The reload callback is invoked from this background thread, before onPostExecute
                // runs.
                mother.ReadBuddyMessageList();
                return "成功";
            } else
                return "失败";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only failure is reported; success shows nothing here.
            if (!result.equals("成功"))
                ToastWrapper.showText("失败");
        }
    }

}
