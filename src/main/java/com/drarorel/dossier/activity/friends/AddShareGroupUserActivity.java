package com.drarorel.dossier.activity.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SelectFriendListAdapter;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * Picks peers to add to a share group (the group screen opens it with its "GroupUID"): the user's
 * peers, a tap ticks one, and the screen returns their ids under "userid" (an empty list on back).
 */
public class AddShareGroupUserActivity extends Activity {

    private final ArrayList<Friends> friends = new ArrayList<Friends>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setId(R.id.add_fg_tv);
        done.setText(android.R.string.ok);
        ListView list = new ListView(this);
        list.setId(R.id.fglistView01);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        friends.addAll(FriendsDao.getInstance().findAllFriendsForFriendStatus(Util.getUserId(this)));
        final SelectFriendListAdapter adapter = new SelectFriendListAdapter(this, friends);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                friends.get(position).setChecked(!friends.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        for (Friends friend : friends) {
            friend.setChecked(false);
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        ArrayList<String> userid = new ArrayList<String>();
        for (Friends friend : friends) {
            if (friend.isChecked()) {
                userid.add(friend.getUserID());
            }
        }
        Bundle extras = new Bundle();
        extras.putSerializable("userid", userid);
        setResult(RESULT_OK, new Intent().putExtras(extras));
        super.finish();
    }
}
