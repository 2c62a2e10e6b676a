/*
 * Shows a paged feed of shared items in a pull-to-refresh list, filled first from a per-user cache
 * file and then from the server. GetShareList fetches each page in the background and appends it
 * to jsonShareImageMedicalRecordLists, the one list the adapter shows. On a first page (itme is 0)
 * it also rewrites the cache file and starts insetDbShareList, which rebuilds the user's local
 * share tables. Paging state is held in itme, isnextpage and the last-ID cursor kept by Util, and
 * a refresh resets all three before it fetches. Each fetch ends by posting to handler, which sets
 * the empty-state image and redraws the list.
 */
package com.drarorel.dossier.activity.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.AddFriendsActivity;
import com.drarorel.dossier.adapter.SharelistAdapter;
import com.drarorel.dossier.dao.BuddyGroupDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.ShareChart_TimelineDao;
import com.drarorel.dossier.dao.ShareCommentDao;
import com.drarorel.dossier.dao.ShareEvent_Attach_RDao;
import com.drarorel.dossier.dao.ShareGroupDao;
import com.drarorel.dossier.dao.ShareInfoDao;
import com.drarorel.dossier.dao.ShareInfoDetailDao;
import com.drarorel.dossier.dao.ShareInfoTagDao;
import com.drarorel.dossier.dao.ShareMedicalRecord_AffixDao;
import com.drarorel.dossier.dao.ShareMedicalRecord_DagnoseDao;
import com.drarorel.dossier.dao.ShareMedicalrecordDao;
import com.drarorel.dossier.dao.ShareUserDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.Event_Attach_R;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonShareImageMedicalRecordList;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.ShareGroup;
import com.drarorel.dossier.model.ShareInfo;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.model.ShareInfoTag;
import com.drarorel.dossier.model.ShareUser;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment that acts as its own XListView listener for pull-to-refresh and load-more; the scroll
 * and long-click callbacks do nothing.
 */
public class ShareListActivity extends Fragment implements XListView.IXListViewListener,AbsListView.OnScrollListener,View.OnLongClickListener{
    private Context context;
    private View view;
    private TextView new_share;
    private SharelistAdapter shareListAdapter;
    private XListView index_list;
    private ImageView sliding_img,nosharebg;
    private GetShareList getShareList;
    private ProgressDialog mDialog;
    /**
     * Number of items already shown when a fetch starts; 0 marks a first-page fetch, which
     * replaces the cache file and the database rows instead of only appending.
     */
    private int itme=0;
    /**
     * True only when the last page held 20 or more entries; onLoadMore does nothing while it is
     * false.
     */
    private boolean isnextpage=false;
    private ShareInfoDao shareInfoDao;
    private ShareUserDao shareUserDao;
    private ShareCommentDao shareCommentDao;
    private ShareInfoTagDao shareInfoTagDao;
    private ShareInfoDetailDao shareInfoDetailDao;
    private ShareMedicalrecordDao shareMedicalrecordDao;
    private ShareMedicalRecord_AffixDao shareMedicalRecord_AffixDao;
    private ShareMedicalRecord_DagnoseDao shareMedicalRecord_DagnoseDao;
    private ShareChart_TimelineDao shareChart_TimelineDao;
    private ShareEvent_Attach_RDao shareEvent_Attach_RDao;
    private ShareGroupDao shareGroupDao;
    private FriendsDao friendsDao;
    private BuddyGroupDao buddyGroupDao;
    /**
     * Current user id as a string; it is the owner key for every DAO call and part of the cache
     * file name.
     */
    private String myid;
    /**
     * Lets only one database rebuild run at a time: it is cleared when a rebuild starts and set
     * again in that task's onPostExecute.
     */
    private boolean insertdb=true;
    /**
     * Starts true and turns false once the cache file gave at least one entry; while false, the
     * empty-state image stays hidden even if the list later becomes empty.
     */
    private boolean inVISIBLE=true;
    /**
     * Sent to NewShare as serializable extras; this class only creates these two lists, so they
     * are sent empty.
     */
    private ArrayList<Friends> ckfriends = new ArrayList<Friends>();
    private ArrayList<BuddyGroup> ckgroups = new ArrayList<BuddyGroup>();
    /**
     * list的集合
     */
    private ArrayList<JsonShareImageMedicalRecordList> jsonShareImageMedicalRecordLists = new ArrayList<JsonShareImageMedicalRecordList>();
    /**
     * Built on the main thread, so handleMessage runs there; the message content is ignored, and
     * any message just updates the empty image, the adapter and the dialog.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(inVISIBLE){
                // Example: with inVISIBLE true and zero entries the image shows and can be tapped
                // to add friends; with 5 entries it is hidden.
                if(jsonShareImageMedicalRecordLists.size()==0){
                    nosharebg.setVisibility(View.VISIBLE);
                }else{
                    nosharebg.setVisibility(View.GONE);
                }
            }else{
                nosharebg.setVisibility(View.GONE);
            }
            shareListAdapter.notifyDataSetChanged();
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };
    /**
     * initView must run before init, because init uses index_list and nosharebg; listeners are
     * attached last, once every view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.share_list, null);
        context=getActivity();
        initView();
        init();
        setListener();
        return view;
		
	}
    private void initView() {
        index_list = (XListView) view.findViewById(R.id.index_list);
        // Load-more is on from the start; onPostExecute later closes or shows the footer depending
        // on the page size.
        index_list.setPullLoadEnable(true);
        index_list.setXListViewListener(this);
        index_list.setOnScrollListener(this);
        new_share=(TextView) view.findViewById(R.id.new_share);
        sliding_img=(ImageView) view.findViewById(R.id.sliding_img);
        nosharebg=(ImageView) view.findViewById(R.id.nosharebg);
    }
    public void init() {
        nosharebg.setVisibility(View.GONE);
        // Turns on analytics debug mode every time the fragment builds its view.
        CountlyAgent.setDebugMode(true);
        myid=""+Util.getUserId(context);
        shareInfoDao=new ShareInfoDao(context);
        shareUserDao=new ShareUserDao(context);
        shareCommentDao=new ShareCommentDao(context);
        buddyGroupDao=new BuddyGroupDao(context);
        shareInfoTagDao=new ShareInfoTagDao(context);
        shareInfoDetailDao=new ShareInfoDetailDao(context);
        shareMedicalrecordDao=new ShareMedicalrecordDao(context);
        shareMedicalRecord_AffixDao=new ShareMedicalRecord_AffixDao(context);
        shareMedicalRecord_DagnoseDao=new ShareMedicalRecord_DagnoseDao(context);
        shareChart_TimelineDao=new ShareChart_TimelineDao(context);
        shareEvent_Attach_RDao=new ShareEvent_Attach_RDao(context);
        shareGroupDao=new ShareGroupDao(context);
        friendsDao=new FriendsDao(context);
        // An empty cursor makes the next request ask for the first page.
        Util.setLastID("");
        index_list.setCacheColorHint(0);
        index_list.setDivider(null);
        jsonShareImageMedicalRecordLists.clear();
        // The cache path is the record directory plus "/" plus myid plus "sharelist.txt", so user
        // 42 reads "42sharelist.txt" there.
        if(FileUtils.getFilePath(IOUtils.getExternalDirForRecord() + "/" + myid + "sharelist.txt")){
            String result=FileUtils.readSDFile(IOUtils.getExternalDirForRecord() + "/" + myid + "sharelist.txt");
            // Requiring "obj" is the same minimal check used for server responses; a file without
            // it leaves the list empty.
            if(result!=null&&result.contains("obj")){
            	// The list reference is replaced here, before the adapter is built at the next
            	// step, so the adapter holds this instance; later code only clears or adds to it
            	// in place so the adapter stays in sync.
            	jsonShareImageMedicalRecordLists = JsonShare.getJsonShareList(result);
            	if(jsonShareImageMedicalRecordLists.size()>0){
            		inVISIBLE=false;
            	}
            }
        }
        shareListAdapter = new SharelistAdapter(context,jsonShareImageMedicalRecordLists);
        index_list.setAdapter(shareListAdapter);
        Util.setLastID("");
        getShareList = new GetShareList();
        // Offline, the cached entries stay on screen, the footer is closed and a toast reports
        // that no network was found.
        if (NetworkUtils.isNetworkConnected(context)) {
            getShareList.execute();
        }else {
        	index_list.closeFooter();
            ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_notfound));
        }
    }
    private void setListener() {
        new_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-share screen, passing the selected friends and groups as a bundle.
                Intent it=new Intent(context,NewShare.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("ckfriends",ckfriends);
                bundle.putSerializable("ckgroups",ckgroups);
                it.putExtras(bundle);
                startActivity(it);
            }
        });
        sliding_img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // 自定义统计事件
                CountlyAgent.onEvent(context, "UMslidingdrawer", "诊疗圈页");
                if(shareListAdapter!=null){
                }
                ((SlidingActivity) getActivity()).showLeft();
            }
        });
        nosharebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state image opens the add-friends screen.
                Intent it=new Intent(context,AddFriendsActivity.class);
                startActivity(it);
            }
        });

		}
	/*
	 * 长按事件
	 */
	@Override
	public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so other handlers still see it.
            return false;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh and showing the fragment again both go through doRefresh.
		doRefresh();
	}
	private void doRefresh() {
		// Month/day/year plus 24-hour time, shown after the localized "refreshed" label in the
		// list header.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("MM/dd/yyyy HH:mm");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		String   str   =   formatter.format(curDate);     
		// Both spinners stop at once; the fetch's onPostExecute stops them again when it finishes.
		index_list.stopRefresh();
		index_list.stopLoadMore();
		String updateStr=context.getResources().getString(R.string.sharelist_refresh_date);
		index_list.setRefreshTime(updateStr+str);
		if (NetworkUtils.isNetworkConnected(context)) {
			// Resetting itme to 0 and clearing the cursor makes the coming response a first page,
			// so cache and database are rewritten and the emptied list is refilled from the start.
			itme=0;
        	jsonShareImageMedicalRecordLists.clear();
        	shareListAdapter.notifyDataSetChanged();
        	Util.setLastID("");
        	getShareList = new GetShareList();
            getShareList.execute();
		} else {
			// Offline, the list content stays and the header shows "network not found" and a
			// reconnect hint in place of the refresh time.
			String no_network = context.getResources().getString(R.string.network_notfound);
			String reconnect = context.getResources().getString(R.string.network_please_connect);
			index_list.setRefreshHint(no_network);
			index_list.setRefreshTime(reconnect);
			ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_notfound));
        }
	}
	@Override
	public void onLoadMore() {
		// Example: with 20 entries shown, itme becomes 20, so the response is appended without
		// touching the cache file or the database.
		itme=jsonShareImageMedicalRecordLists.size();
		if (isnextpage) {
			if (NetworkUtils.isNetworkConnected(context)) {
				getShareList = new GetShareList();
				getShareList.execute();
			} else {
				ToastWrapper.showText(context, context.getResources().getString(R.string.network_notfound));
				index_list.stopRefresh();
				index_list.stopLoadMore();
            }
        }
	}
    /**
     * One dialog is reused: created on first call, shown again later.
     */
    private void showProgressDialog() {
        String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
        String msg = context.getResources().getString(R.string.tipinfo_progress_segment_loading_msg);
        if(mDialog == null) {
            mDialog = ProgressDialogWrapper.showDialog(context, title, msg);
        }else{
        	mDialog.show();
        }
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports true only for the back key, which a caller can read as handled; the fragment
        // itself takes no action.
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }
    /**
     * Takes the raw server response as Params[0], parses it again off the main thread and rebuilds
     * every share table row owned by myid.
     */
    public class insetDbShareList extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... Params) {

            ArrayList<JsonShareImageMedicalRecordList> shareImageMedicalRecordLists
                    = JsonShare.getJsonShareList(Params[0]);
            // Every table is wiped for this user first, so after the rebuild the database holds
            // only the latest first page.
            shareInfoDao.deleteAllShareInfo(myid);
            shareUserDao.deleteAllShareUser(myid);
            shareInfoTagDao.deleteAllShareInfo(myid);
            shareCommentDao.deleteAllShareComment(myid);
            shareInfoDetailDao.deleteAllShareInfo(myid);
            shareMedicalrecordDao.deleteAllShareMedicalRecord(myid);
            shareMedicalRecord_AffixDao.deleteAllShareMedicalRecord_Affix(myid);
            shareMedicalRecord_DagnoseDao.deleteAllShareMedicalRecord_Diagnose(myid);
            shareChart_TimelineDao.deleteAllShareChart_Timeline(myid);
            shareEvent_Attach_RDao.deleteAllShareEvent_Attach_R(myid);
            shareGroupDao.deleteAllShareGroup(myid);
            for (int i = 0; i < shareImageMedicalRecordLists.size(); i++) {
                ShareInfo shareInfo=shareImageMedicalRecordLists.get(i).getShareInfo();
                shareInfoDao.insertShareInfo(shareInfo,myid);
                Friends friend=shareImageMedicalRecordLists.get(i).getFriend();
                friend.setMyID(myid);
                // When the sharer is the logged-in user, the friend status is set to "3" before
                // the record may be stored.
                if(friend.getUserID().equals(""+SystemUtils.getUid())){
                    friend.setFriendStatus("3");
                }
                // A friend row is inserted only when no row exists for that user id under the
                // current user, so repeated sharers are stored once.
                if(friendsDao.finduserID(friend.getUserID(),""+Util.getUserId(context))==null||
                        friendsDao.finduserID(friend.getUserID(), "" + Util.getUserId(context)).equals("")){
                    friendsDao.insertFriends(friend);
                }
                ShareUser ActiveUser=new ShareUser();
                ActiveUser.setActiveUserID(shareImageMedicalRecordLists.get(i).getFriend().getUserID());
                ActiveUser.setShareUID(shareInfo.getShareUID());
                // The share-to-user link is added only if that share, owner and user triple is not
                // stored yet.
                if(!shareUserDao.isFavorOpusIDExistActiveUserID(ActiveUser.getShareUID(),myid,ActiveUser.getActiveUserID())){
                    shareUserDao.insertShareUserg(ActiveUser, myid);
                }
                // Comments are read only when the count is not "0"; index j reads the comment,
                // reply friend and friend at the same position, so those three lists must be the
                // same length.
                if(!shareInfo.getCommentCount().equals("0")){
                    for (int j = 0; j <shareImageMedicalRecordLists.get(i).getShareComment().size(); j++) {
                        shareCommentDao.insertShareComment(shareImageMedicalRecordLists.get(i).getShareComment().get(j),myid);
                        Friends friends1=shareImageMedicalRecordLists.get(i).getReplyFriends().get(j);
                        // A reply friend with a null user id is skipped; the comment itself is
                        // already stored.
                        if(friends1.getUserID()!=null){
                            friends1.setMyID(myid);
                            if(friends1.getUserID().equals(""+Util.getUserId(context))){
                                friends1.setFriendStatus("3");
                            }
                            if(friendsDao.finduserID(friends1.getUserID(),""+Util.getUserId(context))==null||
                                    friendsDao.finduserID(friends1.getUserID(), "" + Util.getUserId(context)).equals("")){
                                friendsDao.insertFriends(friends1);
                            }
                        }
                        Friends friends2=shareImageMedicalRecordLists.get(i).getFriends().get(j);
                        friends2.setMyID(myid);
                        if(friends2.getUserID().equals(""+SystemUtils.getUid())){
                            friends2.setFriendStatus("3");
                        }
                        if(friendsDao.finduserID(friends2.getUserID(),""+Util.getUserId(context))==null||
                                friendsDao.finduserID(friends2.getUserID(), "" + Util.getUserId(context)).equals("")){
                            friendsDao.insertFriends(friends2);
                        }
                    }
                }
                // Share groups are inserted every time; buddy groups only when their group UID is
                // not already stored for this user.
                for (ShareGroup shareGroup : shareImageMedicalRecordLists.get(i).getShareGroups()) {
                    shareGroupDao.insertShareGroup(shareGroup, myid);
                }
                for (BuddyGroup buddyGroup : shareImageMedicalRecordLists.get(i).getBuddyGroup()){
                    if(!buddyGroupDao.isFavorOpusIDExist(buddyGroup.getGroupUID(), myid)){
                        buddyGroup.setMyID(myid);
                        buddyGroupDao.insertBuddyGroup(buddyGroup);
                    }
                }
                for (ShareInfoTag shareInfoTag : shareImageMedicalRecordLists.get(i).getShareInfoTags())
                    shareInfoTagDao.insertShareInfoTag(shareInfoTag, myid);
                // Share type "2" stores only its detail rows; any other type is stored as a
                // medical record with its affixes, diagnoses, chart timeline and event links.
                if(shareInfo.getShareType().equals("2")){
                    for (ShareInfoDetail shareInfoDetail : shareImageMedicalRecordLists.get(i).getShareInfoDetails()) {
                        shareInfoDetailDao.insertShareInfoDetail(shareInfoDetail, myid);
                    }
                }else{
                    MedicalRecord medicalRecord=shareImageMedicalRecordLists.get(i).getMedicalRecord();
                    shareMedicalrecordDao.insertShareMedicalRecord(medicalRecord,shareInfo.getShareUID(), myid);
                    for (MedicalRecord_Affix medicalRecord_Affix :shareImageMedicalRecordLists.get(i).getMedicalRecord_Affixs()) {
                    	// Affixes, chart timelines and event links are checked by uid before
                    	// insertion; diagnoses are inserted without a check.
                    	if(!shareMedicalRecord_AffixDao.isFavorOpusIDExist(medicalRecord_Affix.getUid(),myid)){
                    		shareMedicalRecord_AffixDao.insertShareMedicalRecord_Affix(medicalRecord_Affix, myid);
                    	}
    				}
                    for (MedicalRecord_Diagnose medicalRecord_Diagnose :
                    		shareImageMedicalRecordLists.get(i).getMedicalRecord_Diagnoses()) {
                        shareMedicalRecord_DagnoseDao.insertShareMedicalRecord_Diagnose(medicalRecord_Diagnose, myid);
					}
                    for (Chart_Timeline chart_Timeline : shareImageMedicalRecordLists.get(i).getChart_Timelines()) {
                    	if(!shareChart_TimelineDao.isFavorOpusIDExist(chart_Timeline.getUid(),myid)){
                    		shareChart_TimelineDao.insertShareChart_Timeline(chart_Timeline, myid);
                    	}
                    }
                    for (Event_Attach_R event_Attach_R : shareImageMedicalRecordLists.get(i).getEvent_Attach_Rs()) {
                    	if(!shareEvent_Attach_RDao.isFavorOpusIDExist(event_Attach_R.getEventuid(),myid)){
                    		shareEvent_Attach_RDao.insertShareEvent_Attach_R(event_Attach_R, myid);
                    	}
					}
                }
            }
            // The result is not used; onPostExecute only resets the guard and closes the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Clears the guard so the next first-page fetch can start another rebuild.
            insertdb=true;
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
    /**
     * Loads one page from the server at the current cursor and merges it into the shown list on
     * the main thread.
     */
    public class GetShareList extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown for every fetch, including load-more.
            showProgressDialog();
        }
        @Override
        protected String doInBackground(String... params) {
            // The cursor is the ShareID of the last entry appended, or empty for the first page.
            String result =HttpSetShare.SynchronizationGetShareList(context,Util.getLastID());
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // A null response means the request failed, so a toast reports an interrupted network
            // and the list is left as it was.
            if (result!=null) {
                // A response without "obj" counts as no more data, so only the footer is closed.
                if (result.indexOf("obj") != -1) {
                    // On a first page the cached entries are dropped, the raw response is saved as
                    // the new cache file and a database rebuild starts unless one is already
                    // running.
                    if (itme == 0) {
                        jsonShareImageMedicalRecordLists.clear();
                        FileUtils.redTexttoSd(IOUtils.getExternalDirForRecord() + "/" + myid
                                + "sharelist.txt",
                                result);
                        if(insertdb){
                            insertdb=false;
                            new insetDbShareList().execute(result);
                        }
                    }
                    ArrayList<JsonShareImageMedicalRecordList> shareImageMedicalRecordLists
                            = JsonShare.getJsonShareList(result);
                    // Example: a page of 20 shows the footer and allows another load; a page of 7
                    // closes it, as that was the last page.
                    if (shareImageMedicalRecordLists.size() < 20) {
                        index_list.closeFooter();
                        isnextpage = false;
                    } else {
                        index_list.showFooter();
                        isnextpage = true;
                    }
                    for (JsonShareImageMedicalRecordList shareImageMedicalRecordList : shareImageMedicalRecordLists) {
                        jsonShareImageMedicalRecordLists.add(shareImageMedicalRecordList);
                        Util.setLastID(shareImageMedicalRecordList.getShareInfo().getShareID());   // the next page's cursor
                    }
                } else {
                    index_list.closeFooter();
                }
            } else {
                ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_interrupte1));
            }
            // Sets Util's share flag to false after each fetch, whatever the outcome.
            Util.setShare(false);
            index_list.stopRefresh();
            index_list.stopLoadMore();
            // Posting to handler updates the empty-state image and redraws the adapter after the
            // list has changed.
            Message msg = new Message();
            handler.sendMessage(msg);
        }
    }
    @Override
    public void onResume() {
        // Only an empty list triggers a fetch on resume, and only when online; a list that has
        // entries is kept as it is.
        super.onResume();
        CountlyAgent.onResume(context);
		if(jsonShareImageMedicalRecordLists!=null&&jsonShareImageMedicalRecordLists.isEmpty()){
			if(NetworkUtils.isNetworkConnected(context)){
				// A fetch still running is cancelled first, so two tasks cannot append to the same
				// list.
				if(getShareList!=null&&getShareList.getStatus()==AsyncTask.Status.RUNNING){
	        		getShareList.cancel(true);
	        	}
	        	getShareList = new GetShareList();
	        	getShareList.execute();
			}
		}
    }
    
    @Override
    public void onPause() {
        super.onPause();
        CountlyAgent.onPause(context);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(shareListAdapter!=null){
        }
    }
    /**
     * Empties the shown list and redraws it without fetching; the cache file and the database are
     * left unchanged.
     */
    public void sendMessage(){
        jsonShareImageMedicalRecordLists.clear();
        shareListAdapter.notifyDataSetChanged();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            if(mDialog!=null){
                mDialog.dismiss();
            }
        }else{
           doRefresh();
        }
    }
}
