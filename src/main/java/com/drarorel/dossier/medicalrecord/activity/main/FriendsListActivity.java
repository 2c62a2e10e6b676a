/*
 * Shows the signed-in user's contacts in two tabs: a friend list sorted by pinyin initials, with a
 * letter index bar and a floating letter overlay, and a group list. Data comes either from the
 * server, through two AsyncTasks that also write the results to local DAOs, or, when offline,
 * straight from those DAOs. Both paths end by posting a Message whose obj is "0" or "1", which
 * tells the shared handler which list to rebuild. The isdown flag tracks the current tab and
 * steers the add button and the cursor animation. The overlay lives in the WindowManager, so it is
 * attached on create, resume and unhide, and detached on pause and hide.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.AddFriendsActivity;
import com.drarorel.dossier.activity.friends.ManageShareGruopActivity;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.adapter.ContactAdapter;
import com.drarorel.dossier.adapter.ShareToGroupListAdapter;
import com.drarorel.dossier.dao.BuddyGroupDao;
import com.drarorel.dossier.dao.BuddyGroupMemberDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.view.LetterlistViewForFriend;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonBuddyGroup;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 抽屉中点击同行图标，界面显示好友List
 */
public class FriendsListActivity extends Fragment {
    private String TAG = FriendsListActivity.class.getSimpleName();
    private Context context;
    private ListView fglistView01;
    private ListView fglistView02;
    private FriendsDao friendsDao;
    private BuddyGroupDao buddyGroupDao;
    private BuddyGroupMemberDao buddyGroupMemberDao;
    private ContactAdapter contactAdapter;
    private ShareToGroupListAdapter shareGroupListAdapter;
    private String myid;
    private View view;
    private LetterlistViewForFriend letterlistViewForFriend;
    /**
     * Maps each first character to the position of the first friend starting with it in the sorted
     * list. It is rebuilt by sort() and read by the letter bar listener, and stays null until the
     * first sort.
     */
    private HashMap<String, Integer> alphaIndex;
    private TextView sDialogText;//字母显示
    /**
     * Holds the initial at each position where a new initial starts and null at every other
     * position; only sort() writes it.
     */
    private String[] strings;
    private TextView overlay;//字母显示
    private ProgressDialog mDialog;
    private TextView add_fg_tv, friends_tv, group_tv;
    private ImageView sliding_img, nosharebg;
    /**
     * Holds false while the friends tab is shown and true while the groups tab is shown; the click
     * handlers and doRefresh() set it.
     */
    private boolean isdown = false;
    /**
     * Shared by the tasks, the offline paths, the handler and the click listeners. It is replaced
     * wholesale on load and then sorted in place, so row positions match the adapter built on it.
     */
    private ArrayList<Friends> friends = new ArrayList<Friends>();
    private ArrayList<BuddyGroup> groups = new ArrayList<BuddyGroup>();
    private ArrayList<BuddyGroupMember> buddyGroupMembers = new ArrayList<BuddyGroupMember>();
    private long showOverlayTime = 1000; // 显示弹出字符的时间，单位毫秒。
    /**
     * The last first-visible row, so the overlay changes only when scrolling moves onto a new top
     * row.
     */
    private int currentPosition = 0;

    //tab选项卡变量
    private ImageView at_cursor;//动画图片
    private Animation at_animation;
    private int at_bmpW;//动画图片宽度
    private int at_offset = 0;//动画图片偏移量
    /**
     * The horizontal distance the cursor image slides between the two tabs; it is set in init().
     */
    private int one;//移动一个页卡的距离

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.friends_list, null);
        context = getActivity();
        // Created before any listener is registered, so the scroll and letter callbacks always
        // have a runnable to post and cancel.
        overlayThread = new OverlayThread();

        // The order matters: initView finds the views that init() and setListener() use, and
        // initOverlay creates the overlay that the scroll and letter callbacks write to.
        initView();
        initOverlay();
        init();
        setListener();
        return view;
    }

    /**
     * 加载页面
     */
    private void initView() {
        add_fg_tv = (TextView) view.findViewById(R.id.add_fg_tv);
        friends_tv = (TextView) view.findViewById(R.id.friends_tv);
        group_tv = (TextView) view.findViewById(R.id.group_tv);
        fglistView01 = (ListView) view.findViewById(R.id.fglistView01);
        fglistView02 = (ListView) view.findViewById(R.id.fglistView02);


        sDialogText = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        sDialogText.setVisibility(View.INVISIBLE);
        sliding_img = (ImageView) view.findViewById(R.id.sliding_img);

        nosharebg = (ImageView) view.findViewById(R.id.nosharebg);
        at_cursor = (ImageView) view.findViewById(R.id.at_cursor);

        fglistView01.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per gesture. The check limits updates to changes of
                // the top row; the overlay then shows that friend's uppercased first pinyin
                // letter.
                if (currentPosition != firstVisibleItem) {
                    currentPosition = firstVisibleItem;
                    overlay.setText(friends.get(firstVisibleItem).getPyName().substring(0, 1).toUpperCase());
                    overlay.setVisibility(View.VISIBLE);
                    // Cancelling the pending hide before posting a new one restarts the timer, so
                    // during steady scrolling the letter stays visible until showOverlayTime has
                    // passed after the last change.
                    handler.removeCallbacks(overlayThread);
                    // 延迟一定时间后,经过该时间后将DIALOG_TEXT隐藏
                    handler.postDelayed(overlayThread, showOverlayTime);
                }
            }
        });
        letterlistViewForFriend = (LetterlistViewForFriend) view.findViewById(R.id.letterList);
        letterlistViewForFriend.setOnTouchingLetterChangedListener(new LetterlistViewForFriend.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (friends == null) {
                    return;
                }
                // alphaIndex is null until sort() has run once, so touches on the bar before the
                // first load do nothing.
                if (alphaIndex == null) {
                    return;
                }
                // A letter with no friend under it leaves the list where it is but still flashes
                // on the overlay.
                if (alphaIndex.get(s) != null) {
                    int position = alphaIndex.get(s);
                    fglistView01.setSelection(position);
                }
                overlay.setText(s.toUpperCase());
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, showOverlayTime);
            }
        });
    }

    /**
     * Also runs each time the fragment is unhidden. It writes a row for the current user into the
     * friends table, built from stored preferences: an update if a row exists for the same user
     * and owner ID, otherwise an insert. It then resets the view to the friends tab and loads
     * friends.
     */
    public void init() {
        CountlyAgent.setDebugMode(false);

        at_InitImageView();//初始化图片tab
        // Example: for a width of 1080, at_bmpW is 540 and at_offset is 0, so one = 0*2 + 540 =
        // 540, half the screen.
        one = at_offset * 2 + at_bmpW;//移动一个页卡的距离

        buddyGroupMemberDao = new BuddyGroupMemberDao(context);
        friendsDao = new FriendsDao(context);
        myid = Util.getUserId(context) + "";
        Friends cFriends = new Friends();
        cFriends.setMyID(Util.getUserId(context) + "");
        cFriends.setUserID(Util.getUserId(context) + "");
        cFriends.setTruename(UserInfoShareprefrence.getInstance(context).getUserName());
        cFriends.setFriendMobile(UserInfoShareprefrence.getInstance(context).getTelphone());
        cFriends.setFriendStatus("3");
        cFriends.setStatus("4");
        if (friendsDao.isFavorOpusIDExist(cFriends.getUserID(), cFriends.getMyID())) {
            friendsDao.updateFriends_toUserID(cFriends, cFriends.getMyID());
        } else {
            friendsDao.insertFriends(cFriends);
        }
        buddyGroupDao = new BuddyGroupDao(context);
        fglistView01.setCacheColorHint(0);
        fglistView01.setDivider(null);
        fglistView02.setCacheColorHint(0);
        fglistView02.setDivider(null);
        fglistView02.setVisibility(View.INVISIBLE);
        fglistView01.setVisibility(View.VISIBLE);
        // When online, the task shows the progress dialog and fills friends in the background.
        // When offline, the list is read from the DAO and "0" is posted, so the handler rebuilds
        // the list on a later pass of the main loop.
        if (NetworkUtils.isNetworkConnected(context)) {
            new getMyUserList().execute();
        } else {
            friends = friendsDao.findAllFriends_for_FriendStatus(Util.getUserId(context) + "");
            Message msg = new Message();
            msg.obj = "0";
            handler.sendMessage(msg);
        }
        // Binds the group list once up front with the current lists, which may be empty; the
        // handler rebinds it on each group load.
        shareGroupListAdapter = new ShareToGroupListAdapter(context, groups, buddyGroupMembers);
        fglistView02.setAdapter(shareGroupListAdapter);

    }

    /**
     * 初始化页面顶部tab
     */
    private void at_InitImageView() {

        String widthAndHeight = Util.getDisplayMetrics(context);
        // The first comma-separated field of the metrics string is parsed as the screen width in
        // pixels.
        String width[] = widthAndHeight.split(",");
        int ScreenWidth = Integer.parseInt(width[0]);
        at_bmpW = ScreenWidth / 2;//动画图片宽度
        // at_bmpW is exactly ScreenWidth/2, so this difference is always 0 and the cursor starts
        // at x = 0.
        at_offset = (ScreenWidth / 2 - at_bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(at_offset, 0);
        at_cursor.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * 把好友列表按拼音排序，并记录每个首字母第一次出现的位置
     */
    private void sort() {
        int len = friends.size();
        // Sorting first makes all rows that share an initial contiguous, so a single pass can find
        // where each initial begins.
        Sort s = new Sort();
        Collections.sort(friends, s);
        alphaIndex = new HashMap<String, Integer>();
        strings = new String[len];
        for (int i = 0; i < len; i++) {
            //具体好友信息
            Friends key = friends.get(i);
            // An empty pyName is replaced by a single space so that substring(0, 1) below does not
            // throw. key is the same object, so it sees the new value.
            if (key.getPyName().equals("")) {
                friends.get(i).setPyName(" ");
            }
            //具体好友拼音首字母，并且转换成字符
            char hanziString = key.getPyName().substring(0, 1).charAt(0);
            String key_str = hanziString + "";
            String old_str;
            if (i - 1 >= 0) {
                old_str = friends.get(i - 1).getPyName().substring(0, 1).charAt(0) + "";
            } else {
                old_str = "";
            }
            // A position is recorded only when its first character differs from the row before it.
            // Example: for pyNames "AB", "AC", "BD" this gives A→0 and B→2.
            if (!old_str.equals(hanziString + "")) {
                alphaIndex.put(key_str, i);
                strings[i] = key_str;
            }
        }
    }

    private void setListener() {
        //我的好友按钮
        friends_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The reload runs only when switching away from the groups tab. Clicking the
                // friends tab again just replays the cursor animation.
                if (isdown) {
                    nosharebg.setVisibility(View.INVISIBLE);
                    CountlyAgent.onEvent(context, "UMmycontactstab", "我的好友");
                    friends_tv.setTextColor(getResources().getColor(R.color.content));
                    group_tv.setTextColor(getResources().getColor(R.color._6));
                    add_fg_tv.setBackgroundResource(R.drawable.navigation_add);
                    fglistView01.setVisibility(View.VISIBLE);
                    fglistView02.setVisibility(View.INVISIBLE);
                    if (NetworkUtils.isNetworkConnected(context)) {
                        new getMyUserList().execute();
                    } else {
                        friends = friendsDao.findAllFriends_for_FriendStatus(Util.getUserId(context) + "");

                        Message msg = new Message();
                        msg.obj = "0";
                        handler.sendMessage(msg);
                    }

                }
                isdown = false;
                // Slides the cursor from the second tab back to x = 0; setFillAfter keeps it there
                // after the 300 ms animation ends.
                at_animation = new TranslateAnimation(one, 0, 0, 0);
                at_animation.setFillAfter(true);// true:图片停在动画结束位置
                at_animation.setDuration(300);
                at_cursor.startAnimation(at_animation);
            }
        });
        //我的群按钮
        group_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mirrors the friends tab: the group list reloads only when switching away from
                // the friends tab.
                if (!isdown) {
                    nosharebg.setVisibility(View.INVISIBLE);
                    CountlyAgent.onEvent(context, "UMmycontactstab", "我的群");
                    friends_tv.setTextColor(getResources().getColor(R.color._6));
                    group_tv.setTextColor(getResources().getColor(R.color.content));
                    fglistView01.setVisibility(View.INVISIBLE);
                    letterlistViewForFriend.setVisibility(View.GONE);
                    fglistView02.setVisibility(View.VISIBLE);
                    add_fg_tv.setBackgroundResource(R.drawable.navigation_group);
                    if (NetworkUtils.isNetworkConnected(context)) {
                        new getMyGroupList().execute();
                    } else {
                        // Offline, the groups come from the DAO. One BuddyGroupMember is built per
                        // group, carrying only its remark name, so buddyGroupMembers lines up
                        // index by index with groups for the adapter.
                        groups = buddyGroupDao.findAllBuddyGroup("1",
                                Util.getUserId(context) + "");
                        buddyGroupMembers = new ArrayList<BuddyGroupMember>();
                        for (BuddyGroup lst : groups) {
                            BuddyGroupMember buddyGroupMember = new BuddyGroupMember();
                            buddyGroupMember.setGroupRemarkName(buddyGroupMemberDao.getGroupRemarkName(lst.getGroupUID(), myid));
                            buddyGroupMembers.add(buddyGroupMember);
                        }
                        Message msg = new Message();
                        msg.obj = "1";
                        handler.sendMessage(msg);
                    }
                }
                isdown = true;
                // Slides the cursor from at_offset (0) to one, the start of the second tab.
                at_animation = new TranslateAnimation(at_offset, one, 0, 0);
                /**
                 * float fromXDelta : X坐标的初识值
                 toXDelta：X坐标的结束值
                 fromYDelta：Y坐标的初识值
                 toYDelta：Y轴的结束值
                 **/
                at_animation.setFillAfter(true);//true:设置图片停在动画结束位置
                at_animation.setDuration(300);//设置动画时间
                at_cursor.startAnimation(at_animation);//动画开始
            }
        });
        //添加按钮
        add_fg_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The add button opens group management on the groups tab and the add-friends
                // screen on the friends tab.
                if (isdown) {
                    Intent it = new Intent(context, ManageShareGruopActivity.class);
                    startActivity(it);
                } else {
                    Intent it = new Intent(context, AddFriendsActivity.class);
                    startActivity(it);
                }
            }
        });
        //我的好友详细信息
        fglistView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Intent it = new Intent(context, ShareUserDetailed.class);
                // arg2 indexes friends directly. This relies on the adapter having been built on
                // this same list after sort(), so the rows match.
                it.putExtra("userid", friends.get(arg2).getUserID());
                startActivity(it);
            }
        });
        //我的群详细信息
        fglistView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Intent it = new Intent(context, ManageShareGruopActivity.class);
                // Likewise, arg2 indexes groups; the handler binds the group adapter to that list.
                it.putExtra("GroupName", groups.get(arg2).getGroupName());
                it.putExtra("GroupUID", groups.get(arg2).getGroupUID());
                startActivity(it);
            }
        });
        //点击抽屉页面
        sliding_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CountlyAgent.onEvent(context, "UMslidingdrawer", "我的同行页");

                ((SlidingActivity) getActivity()).showLeft();
            }
        });

        //没有数据图片禁止点击
        nosharebg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN on the empty-state image keeps touches from reaching the
                // views beneath it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "Touch event at nosharebg img.");
                    return true;
                }
                return false;
            }
        });
        //拦截根布局的按下事件
        RelativeLayout mother = (RelativeLayout) view.findViewById(R.id.index);
        // The root layout consumes ACTION_DOWN as well, so touches that no child handles stop
        // here.
        mother.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "Touch event at mother layout");
                    return true;
                }
                return false;
            }
        });
    }

    private void showProgressDialog() {
        String title = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
        String msg = context.getResources().getString(R.string.tipinfo_progress_segment_loading_msg);
        // Only one dialog is kept: the first call creates it through the wrapper, and later calls
        // show the same instance again.
        if (mDialog == null) {
            mDialog = ProgressDialogWrapper.showDialog(context, title, msg);
        } else {
            mDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause detaches the overlay, so it is reattached here when the fragment is visible.
        if (!isHidden() && overlay.getParent() == null) {
            initOverlay();
        }
        doRefresh();
    }

    private void doRefresh() {
        // Resyncs isdown from whichever list is visible, since init() and the handler change
        // visibility without always updating the flag.
        if (fglistView01.getVisibility() == View.VISIBLE) {
            isdown = false;
        } else {
            isdown = true;
        }
        CountlyAgent.onResume(context);
        // Util.getFrindtotyoe is a one-shot marker. A matching value starts one reload of that tab
        // and is then cleared, so later resumes do not reload again.
        if (Util.getFrindtotyoe().equals("好友")) {
            new getMyUserList().execute();
            Util.setFrindtotyoe("");
        }
        if (Util.getFrindtotyoe().equals("群")) {
            new getMyGroupList().execute();
            Util.setFrindtotyoe("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        removeOverlay();
        CountlyAgent.onPause(context);
    }

    /**
     * The overlay is attached to the WindowManager rather than this fragment's view, so it must be
     * removed on pause and hide. The getParent() check avoids removeView on a view that is not
     * attached, which throws. It is removed at once, so that getParent() is null again when
     * onResume or onHiddenChanged checks it to attach the overlay anew.
     */
    private void removeOverlay() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (overlay.getParent() != null) {
            windowManager.removeViewImmediate(overlay);
        }
    }

    private void initOverlay() {
        // Each call inflates a fresh TextView and hides it until a letter is shown.
        overlay = (TextView) LayoutInflater.from(context).inflate(R.layout.overlay_layout, null);
        overlay.setVisibility(View.INVISIBLE);
        // NOT_FOCUSABLE and NOT_TOUCHABLE keep the floating letter from taking focus or touches
        // from the list beneath it; TRANSLUCENT allows a see-through background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (overlay.getParent() != null) {
            windowManager.removeView(overlay);
        }
        windowManager.addView(overlay, lp);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the window-level overlay and any open dialog are removed, because they
        // would otherwise stay on screen over other content.
        if (hidden) {
            removeOverlay();
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } else {
            if (overlay.getParent() == null) {
                initOverlay();
            }
            // When shown again, init() reruns the self-row write and the friend load, which resets
            // the view to the friends tab, and doRefresh() then applies any pending reload marker.
            init();
            doRefresh();
        }
    }

    /**
     * Posted on handler with a delay; its only job is to hide the overlay again.
     */
    public class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    private OverlayThread overlayThread;

    /**
     * 通过handler，获取查询好友或者群出来的结果
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // "0" rebuilds the friends tab: it sorts, binds a new ContactAdapter, and shows the
            // empty-person image when there are no friends.
            if (msg.obj.equals("0")) {
                fglistView01.setVisibility(View.VISIBLE);
                letterlistViewForFriend.setVisibility(View.VISIBLE);
                fglistView02.setVisibility(View.INVISIBLE);
                sort();
                contactAdapter = new ContactAdapter(context, friends);
                if (friends.size() > 0) {
                    nosharebg.setVisibility(View.INVISIBLE);
                } else {
                    nosharebg.setVisibility(View.VISIBLE);
                    nosharebg.setBackgroundResource(R.drawable.nows_peson);
                }
                fglistView01.setAdapter(contactAdapter);
            } else {
                letterlistViewForFriend.setVisibility(View.GONE);
                friends.clear();
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                if (groups.size() == 0) {
                    nosharebg.setVisibility(View.VISIBLE);
                    nosharebg.setBackgroundResource(R.drawable.share_group);
                } else {
                    nosharebg.setVisibility(View.INVISIBLE);
                }
                // A new adapter is bound each time because groups and buddyGroupMembers may have
                // been replaced by new list objects since the last bind.
                shareGroupListAdapter = new ShareToGroupListAdapter(context, groups, buddyGroupMembers);
                fglistView02.setAdapter(shareGroupListAdapter);
                shareGroupListAdapter.notifyDataSetChanged();
            }
        }

        ;
    };

    /**
     * 获取好友列表
     */
    public class getMyUserList extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // The only work done off the main thread; all DAO writes happen in onPostExecute on
            // the main thread.
            return HttpSetShare.SynchronizationGetBuddyList(context);
        }

        protected void onPostExecute(String result) {

            // A null result, or one without "obj", keeps the current friends list, but the message
            // below is still sent, so the list is redrawn and the dialog dismissed.
            if (result == null || result.indexOf("obj") == -1) {

            } else {
                friends = JsonShare.getJsonFriendsList(result);
                for (int i = 0; i < friends.size(); i++) {
                    Friends hFriends = friends.get(i);
                    // pyName becomes the uppercased pinyin initials of the real name; sort() and
                    // the overlay both read it.
                    String friend_pinyin = PinYinUtil.getPinYinHeadChar(hFriends.getTruename()).toUpperCase();
                    friends.get(i).setPyName(friend_pinyin);
                    // A friend with no stored userID under the current user is inserted with
                    // create and update times; an existing one is updated. Both get MyID or the
                    // update time and the same status codes.
                    if (friendsDao.finduserID(hFriends.getUserID(), Util.getUserId(context) + "") == null || friendsDao.finduserID(hFriends.getUserID(), Util.getUserId(context) + "").equals("")) {
                        hFriends.setMyID(Util.getUserId(context) + "");
                        hFriends.setFriendStatus("2");
                        hFriends.setCreateTime(TimeUtil.gettimeYMDkkms());
                        hFriends.setUpdateTime(TimeUtil.gettimeYMDkkms());
                        hFriends.setStatus("4");
                        friendsDao.insertFriends(hFriends);

                    } else {
                        hFriends.setFriendStatus("2");
                        hFriends.setStatus("4");
                        hFriends.setUpdateTime(TimeUtil.gettimeYMDkkms());
                        friendsDao.updateFriends_toUserID(hFriends, Util.getUserId(context) + "");
                    }
                }
            }
            Message msg = new Message();
            msg.obj = "0";
            // Posted after all DB writes, so the handler sorts and binds the final list.
            handler.sendMessage(msg);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * 获取群列表
     */
    public class getMyGroupList extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpSetShare.SynchronizationGetGroupList(context);
        }

        protected void onPostExecute(String result) {

            if (result == null || result.indexOf("obj") == -1) {

            } else {
                JsonBuddyGroup jsonBuddyGroup = JsonShare.getJsonGroupList(result);
                // groups is replaced by the server list. Each group is stamped with the current
                // user's ID and status "1", then updated or inserted.
                groups = jsonBuddyGroup.getGroups();
                for (BuddyGroup lst : groups) {
                    lst.setMyID(myid);
                    lst.setGroupStatus("1");
                    if (buddyGroupDao.isFavorOpusIDExist(lst.getGroupUID(), lst.getMyID())) {
                        buddyGroupDao.updateBuddyGroup(lst);
                    } else {
                        buddyGroupDao.insertBuddyGroup(lst);
                    }
                }
                // Members are only inserted when missing for this group, user and owner; existing
                // member rows are left unchanged.
                buddyGroupMembers = jsonBuddyGroup.getBuddyGroupMembers();
                for (BuddyGroupMember lst : buddyGroupMembers) {
                    if (!buddyGroupMemberDao.isFavorOpusIDExist(lst.getGroupUID(), lst.getUserID(), myid)) {
                        buddyGroupMemberDao.insertBuddyGroupMember(lst, myid);
                    }
                }
            }
            Message msg = new Message();
            msg.obj = "1";
            // Always posts "1", even when the result is unusable, so the group tab and the
            // empty-state image get refreshed.
            handler.sendMessage(msg);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    // 按拼音从小到大排序
    class Sort implements Comparator {
        /**
         * Ascending String.compareTo on pyName. Both values must be non-null, and because
         * onPostExecute uppercases them, the order is by uppercase initials.
         */
        public int compare(Object o1, Object o2) {
            Friends s1 = (Friends) o1;
            Friends s2 = (Friends) o2;
            int flag = s1.getPyName()
                    .compareTo(s2.getPyName());
            return flag;
        }
    }
}
