/*
 * Feeds an expandable list of buddy groups for the share circle: each JsonBuddyGroup is a group
 * row, and its getFriends() list gives the child rows. Group rows of type "人" are drawn like a
 * single person with an add-friend button, while other groups show the member's remark name or the
 * group name. Child rows show a friend's remark name or real name and, when allowed, an add-friend
 * button. Tapping either button starts a setUsertoFriend task, which calls the invite service off
 * the UI thread and reports the outcome in a toast.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonBuddyGroup;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 分享圈子里面的群组/人的适配器
 */
public class Group_Elv_Adapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, read the current user id, run the invite call and show toasts.
     */
    private Context context;
    /**
     * Backing list shared with the caller; group positions index straight into it, and child
     * positions index into each group's friend list.
     */
    private ArrayList<JsonBuddyGroup> jsonBuddyGroups;
    public Group_Elv_Adapter(Context context, ArrayList<JsonBuddyGroup> jsonBuddyGroups){
        this.jsonBuddyGroups = jsonBuddyGroups;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the position inside one group, so two groups can give the same id.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return jsonBuddyGroups.get(groupPosition).getFriends().size();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A row is built and filled only when there is no recycled view or the recycled view has
        // no tag; otherwise the given view is returned with its earlier content.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.selectmobilsharea, null);
            TextView FriendName = (TextView) convertView.findViewById(R.id.FriendName);
            // Uses the remark name when it is non-null and non-empty, else falls back to the real
            // name.
            if(jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getRemarkName() !=null&& !jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getRemarkName().equals("")) {
                FriendName.setText(jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getRemarkName());
            }else{
                FriendName.setText(jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getTruename());
            }
            TextView add_plise  = (TextView) convertView.findViewById(R.id.add_plise);
            // The add button is kept only for friends whose status is not "2" and whose user id
            // differs from the logged-in user's id, compared as strings; otherwise the button is
            // hidden.
            if(!jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getFriendStatus().equals("2") &&!jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getUserID().equals(""+ Util.getUserId(context))){
                add_plise.setText("加为好友");
                add_plise.setBackgroundResource(R.color.user_bg);
                add_plise.setTextColor(Color.WHITE);
                // Passes the friend's user id and real name to setUsertoFriend as params[0] and
                // params[1].
                add_plise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setUsertoFriend shows the toast once the server answers.
                        new setUsertoFriend().execute(jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getUserID(), jsonBuddyGroups.get(groupPosition).getFriends().get(childPosition).getTruename());
                    }
                });
            }else{
                add_plise.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return jsonBuddyGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return jsonBuddyGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            // Groups of type "人" reuse the person row layout on a d1 background, show the group
            // name, and check the group's UID against the current user.
            if(jsonBuddyGroups.get(groupPosition).getType().equals("人")) {
                convertView = LayoutInflater.from(context).inflate(R.layout.selectmobilsharea, null);
                   RelativeLayout select_user_rr = (RelativeLayout)convertView.findViewById(R.id.select_user_rr);
                    select_user_rr.setBackgroundColor(context.getResources().getColor(R.color.d1));
                TextView FriendName = (TextView) convertView.findViewById(R.id.FriendName);
                FriendName.setText(jsonBuddyGroups.get(groupPosition).getGroup().getGroupName());
                TextView add_plise  = (TextView) convertView.findViewById(R.id.add_plise);
                // Same rule as for child rows: the button stays only when the status is not "2"
                // and the UID is not the current user's.
                if(!jsonBuddyGroups.get(groupPosition).getGroup().getFriendStatus().equals("2") &&!(jsonBuddyGroups.get(groupPosition).getGroup().getGroupUID().equals(""+ Util.getUserId(context)))){
                    add_plise.setText("加为好友");
                    add_plise.setBackgroundResource(R.color.user_bg);
                    add_plise.setTextColor(Color.WHITE);
                    add_plise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new setUsertoFriend().execute(jsonBuddyGroups.get(groupPosition).getGroup().getGroupUID(), jsonBuddyGroups.get(groupPosition).getGroup().getGroupName());
                        }
                    });
                }else{
                    add_plise.setVisibility(View.GONE);
                }
            }else {
                // Any other type uses the group header layout, preferring the member's remark name
                // and falling back to the group's own name when that is null or empty.
                convertView = LayoutInflater.from(context).inflate(R.layout.elv_group, null);
                TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
                if(jsonBuddyGroups.get(groupPosition).getBuddyGroupMember().getGroupRemarkName() !=null&&!jsonBuddyGroups.get(groupPosition).getBuddyGroupMember().getGroupRemarkName().equals("")) {
                    groupName.setText(jsonBuddyGroups.get(groupPosition).getBuddyGroupMember().getGroupRemarkName());
                }else{
                    groupName.setText(jsonBuddyGroups.get(groupPosition).getGroup().getGroupName());
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Sends a buddy invite from the current user to the user id in params[0]; params[1] is the
     * name put into the success text.
     */
    public class setUsertoFriend extends AsyncTask<String , Void,String> {
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute for the success
         * text; AsyncTask runs these in that order.
         */
        private String name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            name = params[1];
            // Sends the current user's id as the inviter and params[0] as the invitee; the
            // returned string goes to onPostExecute.
            return HttpSetShare.SynchronizationInviteBuddy(context, "" + Util.getUserId(context), params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Success is any non-null reply that contains the text "true" anywhere; otherwise the
            // reply itself is shown, or the modify_fail string when it is null.
            if (s != null && s.indexOf("true") != -1) {
                Toast.makeText(context,"已添加"+name+"成为你的好友，请等待对方同意",Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, s != null ? s : context.getString(R.string.modify_fail), Toast.LENGTH_LONG).show();
            }
        }
    }
}
