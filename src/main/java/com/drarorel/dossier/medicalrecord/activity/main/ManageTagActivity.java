/*
 * Lists the user's tag groups with a count and opens the tag editor. A GetUserTagTask runs on
 * every onResume: it reads groups from the group DAO in the background, for a logged-out user or
 * for the current user, then replaces both the count text and the list adapter. Tapping the bottom
 * bar opens EditTagActivity with no tag id, and tapping a row opens it with that row's uid; coming
 * back triggers onResume, which reloads the list.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class ManageTagActivity extends BaseActivity {

    /**
     * Starts empty and is replaced by each load; the first adapter is built on this empty list
     * before any load finishes.
     */
    private ArrayList<MedicalRecord_Group> medicalRecord_groups = new ArrayList<MedicalRecord_Group>();
    private TagListAdapter adapter;
    private TextView tagCountView;
    private ListView tagListView;

    /**
     * 上下文
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.manage_tag);
        initTitleBar();

        RelativeLayout bottomlayout = (RelativeLayout) findViewById(R.id.manage_createtag);
        tagCountView = (TextView) findViewById(R.id.manage_tagcount);
        tagListView = (ListView) findViewById(R.id.manage_taglist);

        // Opens the editor without a taguid extra, unlike the row taps.
        bottomlayout.setOnClickListener(v -> {
            Intent intent = new Intent(context, EditTagActivity.class);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    //标题栏
    private void initTitleBar() {
        TopBarView topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle(this.getString(R.string.manage_tag));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick() {
                ManageTagActivity.this.finish();
            }
        });
    }

    private void initData() {
        // Shows a count of 0 and attaches an adapter on the empty list, so the list has an adapter
        // before the first load completes.
        tagCountView.setText(getString(R.string.tag_size,
                medicalRecord_groups.size()));
        adapter = new TagListAdapter(medicalRecord_groups);
        tagListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list each time this screen returns
        // from the editor.
        new GetUserTagTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class TagListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial empty list with the caller's list itself, not a
         * copy.
         */
        private ArrayList<MedicalRecord_Group> tagList = new ArrayList<MedicalRecord_Group>();

        class ViewHolder {
            TextView tagName;
        }

        public TagListAdapter(ArrayList<MedicalRecord_Group> tagList) {
            this.tagList = tagList;
        }

        @Override
        public int getCount() {
            return this.tagList.size();
        }

        @Override
        public MedicalRecord_Group getItem(int position) {
            return this.tagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id, so ids change when the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final int nPos = position;
            final MedicalRecord_Group nowData = getItem(nPos);

            // Inflates a row only when none is recycled; otherwise it reuses the cached TextView
            // held in the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.manage_taglist_item, null);
                holder.tagName = (TextView) convertView
                        .findViewById(R.id.manage_list_tagname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tagName.setText(nowData.getGroupname());
            // The listener is set again on every bind, so a recycled row opens the tag it
            // currently shows, passed as taguid.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(context, EditTagActivity.class);
                intent.putExtra("taguid", nowData.getUid());
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            return convertView;
        }
    }

    private class GetUserTagTask extends
            AsyncTask<String, Void, ArrayList<MedicalRecord_Group>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(ManageTagActivity.this);
        }

        @Override
        protected ArrayList<MedicalRecord_Group> doInBackground(String... params) {
            // Logged-out users get the groups found without a user id; logged-in users get those
            // of the current user. The activity's list field is also overwritten here, on the
            // background thread.
            if (!UserSystemUtil.hasUserLogin()) {
                medicalRecord_groups = MedicalRecord_ManageGroupDao.getInstance()
                        .findAllNotLogin();
            } else {
                medicalRecord_groups = MedicalRecord_ManageGroupDao
                        .getInstance().findAll(
                                UserSystemUtil.getCurrentUserId());
            }
            return medicalRecord_groups;
        }

        @Override
        protected void onPostExecute(ArrayList<MedicalRecord_Group> result) {
            super.onPostExecute(result);
            // Runs on the UI thread: the count and a new adapter come from the result, then the
            // loading dialog shown in onPreExecute is dismissed.
            tagCountView.setText(getString(R.string.tag_size,
                    result.size()));
            adapter = new TagListAdapter(result);
            tagListView.setAdapter(adapter);
            ProgressDialogWrapper.dismissLoading();
        }
    }
}
