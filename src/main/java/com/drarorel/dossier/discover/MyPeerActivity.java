/*
 * Shows the current user's peers as a list sorted by pinyin name, with a side letter index and a
 * floating letter overlay. init first writes the user's own record into the local friends store.
 * It then either fetches the list from the server through getMyUserList or, when offline, reads it
 * from FriendsDao. Both paths post "0" to handler, which sorts the shared friends list, rebuilds
 * alphaIndex and sets a new ContactAdapter. The overlay TextView is added to the WindowManager in
 * onCreate, re-added in onResume when detached, and removed in onPause; scrolling and the letter
 * index both show it and schedule OverlayThread to hide it.
 */
package com.drarorel.dossier.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.AddFriendsActivity;
import com.drarorel.dossier.adapter.ContactAdapter;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.view.LetterlistViewForFriend;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 我的同行
 */
public class MyPeerActivity extends BaseActivity
{
    /**
     * Set to the activity itself in onCreate and used for intents, resources, the progress dialog
     * and the window service.
     */
    private Context context;

    private String TAG = MyPeerActivity.class.getSimpleName();

    private TopBarView topBarView;

    private View addPeerFriend;

    private LetterlistViewForFriend letterlistViewForFriend;

    private TextView overlay;

    private OverlayThread overlayThread;

    private ListView friendsListView;

    private ContactAdapter contactAdapter;

    /**
     * Maps the first character of a pinyin name to the position of the first friend starting with
     * it. It is null until the first sort, which the letter listener checks, and is rebuilt on
     * every "0" message.
     */
    private HashMap<String, Integer> alphaIndex;

    /**
     * Shared by the adapter, the scroll listener and sort. It is replaced wholesale by the network
     * or offline load, which is why handler builds a new ContactAdapter each time instead of only
     * notifying the old one.
     */
    private ArrayList<Friends> friends = new ArrayList<Friends>();

    private ImageView noShareBackground;

    private RelativeLayout mother;

    private TextView peerCount;

    /**
     * Last first-visible row seen by onScroll. It starts at 0, so the overlay only appears once
     * the top row moves away from row 0.
     */
    private int currentPosition;

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void go(Context context)
    {
        Intent intent = new Intent(context, MyPeerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_list);

        context = this;

        // The single Runnable instance is created before the listeners so every removeCallbacks
        // call cancels the same pending hide. initView must run before initOverlay, setListener
        // and init, because all three use the views it finds.
        overlayThread = new OverlayThread();
        initView();
        initOverlay();
        setListener();
        init();
    }

    private void initView()
    {
        initTitleBar();
        peerCount = (TextView) findViewById(R.id.peer_count);
        peerCount.setVisibility(View.GONE);
        addPeerFriend = findViewById(R.id.add_peer_friend);

        friendsListView = (ListView) findViewById(R.id.fglistView01);
        friendsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        noShareBackground = (ImageView) findViewById(R.id.nosharebg);
        letterlistViewForFriend = (LetterlistViewForFriend) findViewById(R.id.letterList);
        mother = (RelativeLayout) findViewById(R.id.index);
    }

    private void initTitleBar()
    {
        topBarView = (TopBarView) findViewById(R.id.user_center_my_friend_top_bar);
        topBarView.setTitle(getString(R.string.my_peer));
    }

    private void setListener()
    {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void leftClick()
            {
                finish();
            }

            @Override
            public void rightClick()
            {
            }
        });

        addPeerFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, AddFriendsActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Consumes ACTION_DOWN on the empty-state image so the press does not fall through to
        // views beneath it; every other action returns false.
        noShareBackground.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionevent)
            {
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    LogUtil.d(TAG, "Touch event at nosharebg img.");
                    return true;
                }
                return false;
            }
        });

        // Consumes ACTION_DOWN on the root layout in the same way, so a press that lands on no
        // child stops here.
        mother.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionevent)
            {
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    LogUtil.d(TAG, "Touch event at mother layout");
                    return true;
                }
                return false;
            }
        });

        friendsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
                // onScroll fires repeatedly while scrolling, so the overlay updates only when the
                // top row changes. For example, if row 12 becomes the top row and its pyName is
                // "zhang", the overlay shows "Z" and hides 1000 ms later unless another change
                // re-posts the hide.
                if (currentPosition != firstVisibleItem)
                {
                    currentPosition = firstVisibleItem;
                    overlay.setText(friends.get(firstVisibleItem).getPyName().substring(0, 1)
                            .toUpperCase());
                    overlay.setVisibility(View.VISIBLE);
                    // Removing before posting restarts the hide delay from the latest change, so
                    // an earlier pending hide cannot cut the new letter short.
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, showOverlayTime);
                }
            }
        });

        letterlistViewForFriend
                .setOnTouchingLetterChangedListener(new LetterlistViewForFriend.OnTouchingLetterChangedListener()
                {
                    public void onTouchingLetterChanged(String s)
                    {
                        if (friends != null && alphaIndex != null)
                        {
                            // A letter with no friends leaves the list where it is, but the
                            // overlay still flashes that letter.
                            if (alphaIndex.get(s) != null)
                            {
                                int position = alphaIndex.get(s);
                                friendsListView.setSelection(position);
                            }
                            overlay.setText(s.toUpperCase());
                            overlay.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(overlayThread);
                            handler.postDelayed(overlayThread, showOverlayTime);
                        }
                    }
                });
    }

    /**
     * The own record uses the current user id as both MyID and UserID. It is updated when that
     * pair already exists and inserted otherwise, so opening the screen again does not add a
     * second copy.
     */
    public void init()
    {
        // 初始化我的所有好友
        at_InitImageView();
        Friends friends = new Friends();
        friends.setMyID(UserSystemUtil.getCurrentUserId());
        // 用于区分自己的那条信息
        friends.setUserID(UserSystemUtil.getCurrentUserId());
        friends.setTruename(UserSystemUtil.getFullName());
        friends.setFriendMobile(UserSystemUtil.getMobile());
        friends.setAddFriendStatus();
        if (FriendsDao.getInstance().isFavorOpusIDExist(friends.getUserID(), friends.getMyID()))
        {
            FriendsDao.getInstance().updateFriendsToUserID(friends, friends.getMyID());
        }
        else
        {
            FriendsDao.getInstance().insertFriends(friends);
        }

        friendsListView.setCacheColorHint(0);
        friendsListView.setDivider(null); // 去掉分割线
        if (NetworkUtils.isNetworkConnected())
        {
            new getMyUserList().execute();
        }
        else
        {
            // The offline path posts "0" straight away. peerCount stays hidden because only
            // getMyUserList makes it visible.
            this.friends = FriendsDao.getInstance().findAllFriendsForFriendStatus(
                    UserSystemUtil.getCurrentUserId());
            Message msg = handler.obtainMessage();
            msg.obj = "0";
            handler.sendMessage(msg);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so handleMessage runs on the UI thread. "0" shows and rebuilds the list; any other
     * value hides the letter index and clears the list. msg.obj must be non-null, since equals is
     * called on it.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (msg.obj.equals("0"))
            {
                friendsListView.setVisibility(View.VISIBLE);
                letterlistViewForFriend.setVisibility(View.VISIBLE);
                // Sorting before the adapter is built keeps the adapter's order and the positions
                // stored in alphaIndex in step.
                sort();
                contactAdapter = new ContactAdapter(context, friends);
                if (friends.size() > 0)
                {
                    noShareBackground.setVisibility(View.INVISIBLE);
                }
                else
                {
                    noShareBackground.setVisibility(View.VISIBLE);
                    noShareBackground.setBackgroundResource(R.drawable.nows_peson);
                }
                friendsListView.setAdapter(contactAdapter);
            }
            else
            {
                letterlistViewForFriend.setVisibility(View.GONE);
                friends.clear();
                if (contactAdapter != null)
                {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Only turns the top-bar dot on when type "1" push messages exist; it never turns it off.
     */
    private void checkMessage()
    {
        if (PushMessageDao.getInstance().loadPushMessageByMsgType("1").size() > 0)
        {
            topBarView.setRightPointImageViewVisible(true);
        }

    }

    private void at_InitImageView()
    {
        // 获取屏幕分辨率
        String[] colums = Util.getDisplayMetrics(context).split(",");
        int halfWidth = Integer.parseInt(colums[0]) / 2;
        int offset = (halfWidth - halfWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);

    }

    /**
     * Sorts friends by pyName, then records the first index of each new leading character. For
     * example, the sorted names "chen", "cui", "li" give alphaIndex {c=0, l=2}. An empty pyName is
     * replaced by " " so that substring(0, 1) has a character to take; t is the same object as
     * friends.get(i), so the replacement is what the next lines read.
     */
    private void sort()
    {
        int size = friends.size();
        // 根据简拼对所有的数据进行排序
        Sort comparator = new Sort();
        Collections.sort(friends, comparator);
        alphaIndex = new HashMap<String, Integer>();
        String[] s = new String[size];
        for (int i = 0; i < size; i++)
        {
            Friends t = friends.get(i);
            String t_pyName = t.getPyName();
            if (t_pyName.equals(""))
            {
                friends.get(i).setPyName(" ");
            }
            String t_alpha = t.getPyName().substring(0, 1);
            String c_alpha = "" + t_alpha.charAt(0);
            String preAlpha = "";
            if (i - 1 >= 0)
            {
                preAlpha = "" + friends.get(i - 1).getPyName().substring(0, 1).charAt(0);
            }

            // The first row is always indexed, because preAlpha is "" there and cannot equal a
            // one-character string.
            if (!preAlpha.equals(c_alpha))
            {
                alphaIndex.put(c_alpha, i);
                s[i] = c_alpha;
            }
        }
    }

    private void showProgressDialog()
    {
        String title = context.getResources().getString(
                R.string.tipinfo_progress_segment_loading_title);
        String msg = context.getResources().getString(
                R.string.tipinfo_progress_segment_loading_msg);
        ProgressDialogWrapper.showDialog(context, title, msg);
    }

    /**
     * Milliseconds the overlay stays visible after the last letter change.
     */
    private long showOverlayTime = 1000;

    @Override
    public void onResume()
    {
        super.onResume();
        // onPause detaches the overlay, so it is added back here on return.
        if (overlay.getParent() == null)
        {
            initOverlay();
        }
        doRefresh();
    }

    private void doRefresh()
    {
        checkMessage();
        // Refetches only when the global friend type equals the "好友" marker. The marker is then
        // cleared so that later resumes do not refetch again.
        if (Global.getFriendType().equals("好友"))
        {
            new getMyUserList().execute();
            Global.setFriendType("");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The overlay is a window-level view rather than part of the layout, so it is detached
        // here as the pair of the re-add in onResume.
        removeOverlay();
        ProgressDialogWrapper.dismissLoading();
    }

    private void removeOverlay()
    {
        // overlay
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (overlay.getParent() != null)
        {
            wm.removeView(overlay);
        }
    }

    private void initOverlay()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and added directly as its own window. FLAG_NOT_TOUCHABLE and
        // FLAG_NOT_FOCUSABLE let touches and focus pass through to the list beneath it.
        overlay = (TextView) inflater.inflate(R.layout.overlay_layout, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (overlay.getParent() != null)
        {
            wm.removeView(overlay);
        }
        wm.addView(overlay, lp);
    }

    /**
     * Hides the overlay. It is posted to handler and runs on the UI thread, not on a thread of its
     * own.
     */
    public class OverlayThread implements Runnable
    {
        public void run()
        {
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 同步我的好友列表
     */
    public class getMyUserList extends AsyncTask<String, Void, String>
    {
        // 访问HTTP服务之前
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }

        // 访问http服务
        @Override
        protected String doInBackground(String... params)
        {
            XSLApplicationLike app = XSLApplicationLike.getInstance();
            // Runs off the UI thread and returns the raw response string for onPostExecute.
            return HttpSetShare.SynchronizationGetBuddyList(app);
        }

        // 访问HTTP服务之后
        protected void onPostExecute(String result)
        {
            // The list is replaced and saved only when the response contains "obj". Otherwise the
            // previous list is kept, and "0" is still posted so the list redraws and the dialog
            // closes.
            if (result != null && result.contains("obj"))
            {
                friends = JsonShare.getJsonFriendsList(result);
                Friends.insertFriends(friends);
            }
            ProgressDialogWrapper.dismissLoading();
            Message msg = handler.obtainMessage();
            msg.obj = "0";
            handler.sendMessage(msg);
            peerCount.setVisibility(View.VISIBLE);
            // The count shows friends.size(), which is the new list on success and the previous
            // list otherwise.
            peerCount.setText(getString(R.string.peer_friend_count, friends.size()));
        }
    }

    /*
     * 对好友列表进行排序
     */
    class Sort implements Comparator
    {
        @Override
        public int compare(Object object1, Object object2)
        {
            Friends p1 = (Friends) object1;
            Friends p2 = (Friends) object2;
            // String.compareTo orders by UTF-16 code unit, so uppercase pinyin sorts before
            // lowercase and " " sorts before letters.
            return p1.getPyName().compareTo(p2.getPyName());
        }
    }
}
