/*
 * Shows a user's publish, collection and history lists as three swipeable pages under a tab strip,
 * each page a fragment given the listener passed in by the starting intent. getStartIntent packs
 * the starting tab index and the listener into extras. onCreate builds the fragment list before
 * the views, because the pager adapter reads that list. The list order fixes the page index that
 * the KEY_TAB_TYPE constants, the start tab and onActivityResult all rely on, and results for
 * request code 105 go to whichever of the collection or history fragments is showing.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.fragment.UserCollectFragment;
import com.obleren.userinfoconfig.fragment.UserHistoryFragment;
import com.obleren.userinfoconfig.fragment.UserPublishFragment;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.userinfoconfig.views.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    /**
     * Pages in pager order: index 0 publish, 1 collection, 2 history. It is filled once in
     * initFragmentList and read by the adapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Kept as fields so onActivityResult can reach the same instances the pager shows.
     */
    private UserCollectFragment collectFragment;
    private UserHistoryFragment historyFragment;
    private UserPublishFragment publishFragment;
    private ImageView titleBack;
    private UserInfoViewListener mViewListener;
    private int type;
    public static final int KEY_TAB_TYPE_PUBLISH = 0;
    public static final int KEY_TAB_TYPE_COLLECTION = 1;
    public static final int KEY_TAB_TYPE_HISTORY = 2;
    public static final int KEY_TAB_TYPE_ATTENTION = 3;

    public static final String KEY_TAB_TYPE = "KEY_TAB_TYPE";
    public static final String KEY_LISTENER = "listener";



    /**
     * Starts the activity itself rather than returning an intent. type selects the first page
     * shown, and the listener travels as an extra that initFragmentList reads back with
     * getSerializableExtra.
     */
    public static void getStartIntent(Context context,int type,UserInfoViewListener listener) {
        Intent intent = new Intent(context,UserInfoActivity.class);
        intent.putExtra(KEY_TAB_TYPE,type);
        intent.putExtra(KEY_LISTENER,listener);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initFragmentList();
        initView();
    }

    private void initFragmentList(){
        mViewListener = (UserInfoViewListener) getIntent().getSerializableExtra(KEY_LISTENER);
        collectFragment = new UserCollectFragment(mViewListener);
        publishFragment = new UserPublishFragment(mViewListener);
        historyFragment = new UserHistoryFragment(mViewListener);
        // After the activity is recreated, the fragment manager already holds the earlier
        // fragments. Putting them in place of the fresh ones keeps the fields pointing at the
        // fragments actually on screen.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof UserCollectFragment) {
                collectFragment = (UserCollectFragment) restored;
            } else if (restored instanceof UserPublishFragment) {
                publishFragment = (UserPublishFragment) restored;
            } else if (restored instanceof UserHistoryFragment) {
                historyFragment = (UserHistoryFragment) restored;
            }
        }
        // Insertion order sets page indexes and must match KEY_TAB_TYPE_PUBLISH 0,
        // KEY_TAB_TYPE_COLLECTION 1 and KEY_TAB_TYPE_HISTORY 2.
        fragmentList.add(publishFragment);
        fragmentList.add(collectFragment);
        fragmentList.add(historyFragment);
    }
    private void initView() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        mTabStrip = findViewById(R.id.userInfo_tabs);
        mViewPager = findViewById(R.id.userInfo_viewpager);
        UserInfoAdapter adapter = new UserInfoAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabStrip.setViewPager(mViewPager);
        // Opens the page given by the KEY_TAB_TYPE extra, falling back to 0, the publish page.
        mViewPager.setCurrentItem(getIntent().getIntExtra(KEY_TAB_TYPE,0));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Back closes the screen and reports the click to the Sensors Data analytics helper.
        titleBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public class UserInfoAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are looked up by page index, so the user_info_list array needs an entry for each
         * fragment in fragmentList.
         */
        private final String[] TITLE_ARRAY = getResources().getStringArray(R.array.user_info_list);

        public UserInfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE_ARRAY[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances rather than creating new ones, so the fields and the
            // pages stay the same objects.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 105:
                // -1 marks a missing value. A null intent leaves position at -1, so nothing is
                // refreshed.
                int view = -1;
                int position = -1;
                String action = "";
                String itemId = "";
                if(intent!=null){
                    view = intent.getIntExtra("viewCount",-1);
                    position = intent.getIntExtra("position",-1);
                    itemId = intent.getStringExtra("groupId");
                    action = intent.getStringExtra("action");
                }
                if(position!=-1){
                    // The refresh goes to the page currently shown. On page 1 the collection
                    // fragment gets action, groupId, position and viewCount. On page 2 the history
                    // fragment gets viewCount and position, so position 4 with viewCount 10 calls
                    // refreshListItemData(10, 4). Page 0 is left unchanged.
                    int number = mViewPager.getCurrentItem();
                    switch (number){
                        case 0:
                            break;
                        case 1:collectFragment.refreshItemData(action,itemId,position,view);
                            break;
                        case 2:historyFragment.refreshListItemData(view,position);
                            break;
                    }
                    break;
                }
                break;
        }
    }
}
