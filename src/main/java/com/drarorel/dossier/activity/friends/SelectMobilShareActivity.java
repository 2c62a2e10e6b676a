/*
 * Lets the user pick a contact to share with, in one of two modes chosen by the "gettype" intent
 * extra. In "xsl" mode it shows server-recommended users and searches the server when the button
 * is pressed. In any other mode it builds the list from the device contacts, tags each contact
 * with a friend status from cached files or the server, and filters the list locally as the user
 * types. Background tasks replace the shared arrayListFriends field and then post an empty message
 * to handler, which rebuilds the adapter from that field on the main thread. GetSortList orders
 * every list shown by friend status.
 */
package com.drarorel.dossier.activity.friends;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SelectMobileShareAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EnterpriseRegistrationEmployee;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SelectMobilShareActivity
 * @Description: 选择转分享——选择只显示手机号好友功能
 */
public class SelectMobilShareActivity extends BaseActivity {
    private LinearLayout back;
    private Context context;
    private TextView list_title_name;
    private SelectMobileShareAdapter selectMobileShareAdapter;
    private ListView select_list;
    private EditText search_editText;
    private TextView select_tv;// 搜索按钮
    private RelativeLayout rl_alter;// 不是好友的提示
    /**
     * Label inside rl_alter; it gets the recommendation caption in "xsl" mode and the
     * search-result caption after a server search finds users.
     */
    private TextView tv_alter;
    /**
     * Source for every adapter built here; tasks reassign it, so code must read the field again
     * rather than keep an old reference.
     */
    private ArrayList<Friends> arrayListFriends = new ArrayList<Friends>();
    /**
     * Current user's id; it prefixes the cache file names, so each account keeps its own contact
     * status cache.
     */
    private String myid;
    /**
     * Mode from the intent extra; only the value "xsl" is checked, and any other value, or null,
     * selects contacts mode.
     */
    private String gettype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_add_friend);
        context = SelectMobilShareActivity.this;
        // Views must be found before init, which sets hints and titles on them; setListener runs
        // last because it reads gettype, which init sets.
        initView();
        init();
        setListener();
    }

    /**
     * Looks up the back button and title; the title set here is replaced in init for "xsl" mode
     * and on each search.
     */
    private void initTitleBar() {
        back = (LinearLayout) this.findViewById(R.id.back_title_back);
        list_title_name = (TextView) this.findViewById(R.id.back_title_title);
        list_title_name.setText("搜索");
    }

    private void initView() {
        initTitleBar();
        rl_alter = (RelativeLayout) this.findViewById(R.id.rl_alter);
        // Hidden by default; only "xsl" mode makes it visible.
        rl_alter.setVisibility(View.GONE);
        tv_alter = (TextView) this.findViewById(R.id.tv_alter);
        select_list = (ListView) this.findViewById(R.id.select_list);
        // A zero cache color hint stops the list from drawing an opaque background behind rows
        // while scrolling.
        select_list.setCacheColorHint(0);
        search_editText = (EditText) this.findViewById(R.id.search_editText);
        select_tv = (TextView) this.findViewById(R.id.select_tv);
        select_list.setDivider(null);

    }

    @SuppressWarnings("deprecation")
    public void init() {
        myid = UserSystemUtil.getCurrentUserId();
        gettype = getIntent().getStringExtra("gettype");
        if ("xsl".equals(gettype)) {
            search_editText.setHint("姓名、医院、手机号");
            list_title_name.setText("搜索青枫用户");
            rl_alter.setVisibility(View.VISIBLE);
            tv_alter.setText("青枫推荐");
            if (NetworkUtils.isNetworkConnected()) {
                GetMyUserXSLTask myUserXSLTask = new GetMyUserXSLTask();
                myUserXSLTask.execute();
            } else {
                // Without network no recommendation task runs, so the list stays empty.
                ToastWrapper.showText(R.string.no_network);
            }
        } else {
            // The contacts task starts even offline, since it first builds the list from device
            // contacts and the cached status files and needs the network only after that.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.showText(R.string.no_network);
            }
            new GetMyContactsTask().execute();
        }

    }

    private void setListener() {
        //返回
        back.setOnClickListener(view -> {
            SelectMobilShareActivity.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });
        //点击搜索
        select_tv.setOnClickListener(view -> {
            // In "xsl" mode the button queries the server; a blank or whitespace-only query starts
            // nothing.
            if ("xsl".equals(gettype)) {
                list_title_name.setText("搜索青枫用户");
                rl_alter.setVisibility(View.VISIBLE);
                if (NetworkUtils.isNetworkConnected()) {
                    if (!search_editText.getText().toString().trim().isEmpty()) {
                        getSearchUser getSearchUser = new getSearchUser();
                        getSearchUser.execute();
                    }
                } else {
                    ToastWrapper.showText(R.string.no_network);
                }
            } else {
                // In contacts mode the button repeats the text watcher's local filter over the
                // current arrayListFriends.
                list_title_name.setText(R.string.serach_friends);
                ArrayList<Friends> arrayfrindOnHand = new ArrayList<Friends>();
                for (int i = 0; i < arrayListFriends.size(); i++) {
                    // Case-sensitive substring match on mobile or real name; an empty query
                    // matches every entry, so clearing the box shows the whole list.
                    if (arrayListFriends.get(i).getFriendMobile()
                            .contains(search_editText.getText().toString())
                            || arrayListFriends.get(i).getTruename()
                            .contains(search_editText.getText().toString())) {
                        arrayfrindOnHand.add(arrayListFriends.get(i));
                    }

                }
                // Sorting keeps status order, and the entries handed to the adapter are copies
                // made by GetSortList.
                ArrayList<Friends> sortList = GetSortList(arrayfrindOnHand);
                selectMobileShareAdapter = new SelectMobileShareAdapter(context,
                        sortList);
                select_list.setAdapter(selectMobileShareAdapter);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });
        // Live filtering is attached only in contacts mode; "xsl" mode searches the server only on
        // button press.
        if (!"xsl".equals(gettype)) {
            search_editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    list_title_name.setText(R.string.serach_friends);
                    ArrayList<Friends> arrayfrindOnHand = new ArrayList<Friends>();
                    for (int i = 0; i < arrayListFriends.size(); i++) {
                        if (arrayListFriends.get(i).getFriendMobile()
                                .contains(s.toString())
                                || arrayListFriends.get(i).getTruename()
                                .contains(s.toString())) {
                            arrayfrindOnHand.add(arrayListFriends.get(i));
                        }

                    }
                    ArrayList<Friends> sortList = GetSortList(arrayfrindOnHand);
                    selectMobileShareAdapter = new SelectMobileShareAdapter(
                            context, sortList);
                    select_list.setAdapter(selectMobileShareAdapter);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created on the main thread, so messages sent from the tasks' onPostExecute arrive here; the
     * message content is ignored and the list is rebuilt from arrayListFriends in both branches.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if ("xsl".equals(gettype)) {
                selectMobileShareAdapter = new SelectMobileShareAdapter(context, arrayListFriends);
                select_list.setAdapter(selectMobileShareAdapter);
            } else {
                selectMobileShareAdapter = new SelectMobileShareAdapter(context, arrayListFriends);
                select_list.setAdapter(selectMobileShareAdapter);
            }
        }

        ;
    };

    /**
     * Loads contacts in two stages inside doInBackground: first a list with cached statuses, then,
     * if online and the upload returns data, a list merged with the server's friend data that also
     * refreshes the cache files.
     */
    public class GetMyContactsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            //正在加载
            ProgressDialogWrapper.showLoading(SelectMobilShareActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            List<EnterpriseRegistrationEmployee> contactsMobile = Util.getContactList(context);
            // This list takes its statuses from the cache files; if the method returns early
            // below, this is what the handler shows.
            arrayListFriends = GetSortList(loadFriendsInContacts(contactsMobile));
            if (NetworkUtils.noNetworkConnection()) {
                return null;
            }
            // Sends the whole contact list to the server; a null reply leaves the cached-status
            // list in place.
            String strJson = HttpSetShare.SynchronizationUploadUserMpbile(context,
                    contactsMobile);
            if (strJson == null) {
                return null;
            }
            // From here the list is rebuilt from scratch, so server data replaces the cached
            // statuses.
            arrayListFriends.clear();
            ArrayList<Friends> arrayFromServer = JsonShare.getJsonFriends(strJson);
            // Indexes server friends by mobile so each contact needs a single map lookup; if two
            // server entries share a mobile, the later one wins.
            HashMap<String, Friends> mapFromServer = new HashMap<String, Friends>();
            for (Friends findFriends : arrayFromServer) {
                mapFromServer.put(findFriends.getFriendMobile(), findFriends);
            }
            String username = "";
            String mobile = "";
            String firendstatus = "";
            // The three $-joined strings grow in step, one field per contact, so the same position
            // in each file refers to the same contact; loadFriendStatusFromCache relies on this
            // pairing.
            for (EnterpriseRegistrationEmployee contactsyy : contactsMobile) {
                username += "$" + contactsyy.getFullName();
                mobile += "$" + contactsyy.getMobileOrEMail();
                Friends contacts = new Friends();
                contacts.setTruename(contactsyy.getFullName());
                contacts.setFriendMobile(contactsyy.getMobileOrEMail());
                Friends findFriends = mapFromServer.get(contacts
                        .getFriendMobile());
                if (findFriends != null) {
                    contacts.setFriendStatus(findFriends.getFriendStatus());
                    contacts.setUserID(findFriends.getUserID());
                } else {
                    // Contacts the server did not return get status "0" and no user id.
                    contacts.setFriendStatus("0");
                }
                firendstatus += "$" + contacts.getFriendStatus();
                // substring(1) drops the leading separator: after contacts A and B, username is
                // "$A$B" and the text written is "A$B".
                String username1 = username.substring(1, username.length());
                // Each pass rewrites the files with the text built so far, so after the loop they
                // hold every contact.
                FileUtils.redTexttoSd(
                        IOUtils.getExternalDirForRecord() + "/" + myid
                                + "username.txt", username1);
                String mobile1 = mobile.substring(1, mobile.length());
                FileUtils.redTexttoSd(
                        IOUtils.getExternalDirForRecord() + "/" + myid
                                + "mobile.txt", mobile1);
                String firendstatus1 = firendstatus.substring(1, firendstatus.length());
                FileUtils.redTexttoSd(
                        IOUtils.getExternalDirForRecord() + "/" + myid
                                + "friendstatus.txt", firendstatus1);
                arrayListFriends.add(contacts);
                // Sorting after each add keeps the list in status order 1, then 2, then 0.
                arrayListFriends = GetSortList(arrayListFriends);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // onPostExecute runs on the main thread; the empty message only makes the handler
            // rebuild the adapter.
            android.os.Message msg = new android.os.Message();
            handler.sendMessage(msg);
            ProgressDialogWrapper.dismissLoading();
        }
    }

    /**
     * Fetches recommended users for "xsl" mode without a loading dialog.
     */
    public class GetMyUserXSLTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpSetShare.SynchronizationRecommendUser(context);
        }

        @Override
        protected void onPostExecute(String str) {
            // The list is replaced only when the reply contains "obj"; a null or other reply keeps
            // the current list, and the handler is notified either way.
            if (str != null) {
                if (str.indexOf("obj") != -1) {
                    arrayListFriends.clear();
                    arrayListFriends = JsonShare.getJsonFriends(str);
                }
            }
            android.os.Message msg = new android.os.Message();
            handler.sendMessage(msg);
        }
    }

    /**
     * Searches the server for the text in search_editText and shows a loading dialog until
     * onPostExecute.
     */
    public class getSearchUser extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(SelectMobilShareActivity.this,
                    "正在搜索，请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the untrimmed text; only the click handler's emptiness check trims it.
            return HttpSetShare.SynchronizationSearchUser(context, search_editText.getText().toString());
        }

        @Override
        protected void onPostExecute(String str) {

            // A reply without "obj" shows the user-not-found toast and keeps the previous list; a
            // null reply changes nothing, yet the list is still redrawn and the dialog closed.
            if (str != null) {
                if (str.contains("obj")) {
                    arrayListFriends.clear();
                    arrayListFriends = JsonShare.getJsonSearchUser(str);
                    tv_alter.setText(R.string.search_to);
                } else {
                    ToastWrapper.showText(R.string.user_not_exist);
                }
            }
            android.os.Message msg = new android.os.Message();
            handler.sendMessage(msg);
            ProgressDialogWrapper.dismissLoading();
        }
    }

    /**
     * Builds one Friends per device contact with name and mobile, taking the status from the cache
     * map keyed by mobile, or "0" when absent; no user id is set here.
     */
    private ArrayList<Friends> loadFriendsInContacts(
            List<EnterpriseRegistrationEmployee> contactsList) {
        ArrayList<Friends> arrayfriends = new ArrayList<Friends>();
        HashMap<String, String> mapFirendstatus = loadFriendStatusFromCache();
        for (EnterpriseRegistrationEmployee contactsinfo : contactsList) {
            Friends friends = new Friends();
            friends.setTruename(contactsinfo.getFullName());
            friends.setFriendMobile(contactsinfo.getMobileOrEMail());
            if (mapFirendstatus.containsKey(contactsinfo.getMobileOrEMail())) {
                String status = mapFirendstatus.get(contactsinfo
                        .getMobileOrEMail());
                friends.setFriendStatus(status);
            } else {
                friends.setFriendStatus("0");
            }
            arrayfriends.add(friends);
        }
        return arrayfriends;
    }

    /**
     * Rebuilds the mobile-to-status map from the two cache files written by GetMyContactsTask.
     */
    private HashMap<String, String> loadFriendStatusFromCache() {
        String mobileList = FileUtils.readSDFile(IOUtils.getExternalDirForRecord() + "/" + myid + "mobile.txt");
        String friendstatus = FileUtils.readSDFile(IOUtils.getExternalDirForRecord() + "/" + myid + "friendstatus.txt");
        HashMap<String, String> mapCacheFriendStatus = new HashMap<String, String>();
        // If either file reads as blank the map is empty, so every contact gets status "0".
        if (StringUtils.isBlank(friendstatus) || StringUtils.isBlank(mobileList)) {
            return mapCacheFriendStatus;
        }
        String[] mobiledz = mobileList.split("\\$");
        String[] friendstatusdz = friendstatus.split("\\$");
        // Pairs entries by position and stops at the shorter array: mobiles "m1$m2$m3" with
        // statuses "1$0" give {m1=1, m2=0}, and m3 gets no entry.
        for (int i = 0; i < mobiledz.length && i < friendstatusdz.length; i++) {
            mapCacheFriendStatus.put(mobiledz[i], friendstatusdz[i]);
        }
        return mapCacheFriendStatus;
    }

    /**
     * @Description: 按好友状态（1、2、0）排序好的排列list
     */
    public static ArrayList<Friends> GetSortList(ArrayList<Friends> contacts) {
        // Three passes copy entries into new Friends objects, keeping id, name, user id and
        // mobile, and input order holds within each status. Statuses [0, 1, 2, 1] for entries A,
        // B, C, D come out as B, D, C, A. Entries with any status other than "1", "2" or "0" are
        // left out, and the input list is not changed.
        ArrayList<Friends> arraySort = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFriendStatus().equals("1")) {
                Friends friend = new Friends();
                friend.setFriendStatus("1");
                friend.setId(contacts.get(i).getId());
                friend.setTruename(contacts.get(i).getTruename());
                friend.setUserID(contacts.get(i).getUserID());
                friend.setFriendMobile(contacts.get(i).getFriendMobile());
                arraySort.add(friend);
            }
        }
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFriendStatus().equals("2")) {
                Friends friend = new Friends();
                friend.setFriendStatus("2");
                friend.setId(contacts.get(i).getId());
                friend.setTruename(contacts.get(i).getTruename());
                friend.setUserID(contacts.get(i).getUserID());
                friend.setFriendMobile(contacts.get(i).getFriendMobile());
                arraySort.add(friend);
            }
        }
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFriendStatus().equals("0")) {
                Friends friend = new Friends();
                friend.setFriendStatus("0");
                friend.setId(contacts.get(i).getId());
                friend.setTruename(contacts.get(i).getTruename());
                friend.setUserID(contacts.get(i).getUserID());
                friend.setFriendMobile(contacts.get(i).getFriendMobile());
                arraySort.add(friend);
            }
        }
        return arraySort;
    }
}
