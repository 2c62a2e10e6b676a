/*
 * Runs the video library screen, which has two swipeable pages: index 0 is a web view fragment
 * loading the uploaded-video list URL, and index 1 lists videos waiting for upload. The launching
 * intent carries the PPT list URL, the uploaded list URL and a JSON array of PPT ids. onCreate
 * parses these, builds the views, and then checks whether the waiting-upload reminder badge should
 * show. An underline follows the pager scroll, the selected tab is recoloured, and returning to
 * page 0 reloads it. goWaitList brings an existing instance forward and switches it to the waiting
 * page through onNewIntent.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.webview.CourseRecordWebViewActivity;
import io.pelvano.gopro.webview.CourseRecordWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoLibraryActivity extends AppCompatActivity {

    private static final String TAG = VideoLibraryActivity.class.getSimpleName();
    /**
     * These keys pair the putExtra calls in start and goWaitList with the reads in onCreate and
     * onNewIntent. The START_TO values select the target page.
     */
    private static final String PPT_LIST_URL = "pptListUrl";
    private static final String UPLOADED_VIDEOLIST_URL = "uploadedVideoListUrl";
    private static final String PPT_UID_LIST = "pptUidList";
    private static final String START_TO = "startTo";
    private static final int START_TO_ALREADY = 0;
    private static final int START_TO_WAIT = 1;

    private String pptListUrl;
    private String uploadedVideoListUrl;
    private List<String> pptIdList;
    private MyTitleBar title;
    private ImageView waitRemind;
    private TextView tabAlready;
    private TextView tabWait;
    private View tabLine;
    private ViewPager pages;
    private PagerAdapter adapter;
    private List<Fragment> fragments;
    private LinearLayout addVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        //获取上页面传递过来的参数
        pptListUrl = getIntent().getStringExtra(PPT_LIST_URL);
        uploadedVideoListUrl = getIntent().getStringExtra(UPLOADED_VIDEOLIST_URL);
        String pptListStr = getIntent().getStringExtra(PPT_UID_LIST);
        // The extra must be JSON array text of string values; for example, ["a","b"] yields a
        // two-item list. Text that is not an array makes getAsJsonArray throw.
        JsonArray jsonArray = new JsonParser().parse(pptListStr).getAsJsonArray();
        pptIdList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            pptIdList.add(jsonArray.get(i).getAsString());
        }
        // initView must run first, because remindUpload posts through tabWait.
        initView();
        remindUpload();

    }

    /**
     * VideoWaitUploadFragment reads this so that it queries videos for the same ids.
     */
    public List<String> pgetPtIdList() {
        return pptIdList;
    }

    /**
     * Shows the badge only when the upload utility returns a positive count for these ids. The
     * call is posted onto tabWait's message queue instead of running at once.
     */
    public void remindUpload() {

        int remind = VideoUploadUtils.getVideoRemind(getApplicationContext(), pptIdList);
        if (0 < remind) {
            tabWait.post(() -> {
                showWaitRemind();
            });
        }
    }

    public void initView() {
        //云录列表
        title = findViewById(R.id.title);
        title.setTitle(R.string.recordvideo_library);
        title.setRightButton(R.drawable.icon_tips_nav);
        title.setOnclickListener(new MyTitleBar.OnClickListener() {
                @Override
                public void left() {
                    VideoLibraryActivity.this.finish();
                }
                @Override
                public void right() {
                    StateDescActivity.start(VideoLibraryActivity.this);
                }
            });
        waitRemind = findViewById(R.id.wait_remind);
        tabAlready = findViewById(R.id.tab_already);
        tabWait = findViewById(R.id.tab_wait);
        tabLine = findViewById(R.id.tab_line);
        // Posted so the first tab has been laid out before the underline copies its x position and
        // width; before layout both would still be zero.
        tabAlready.post(() -> {
            tabLine.setX(tabAlready.getX());
            tabLine.getLayoutParams().width = tabAlready.getWidth();
        });
        pages = findViewById(R.id.pages);
        addVideo = findViewById(R.id.add_vedio);
        fragments = new ArrayList<>();
        // Page order matters: onPageSelected and onNewIntent cast fragments by index, expecting
        // the web fragment at 0 and the waiting list at 1.
        Fragment fragment = new CourseRecordWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", uploadedVideoListUrl);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        fragments.add(new VideoWaitUploadFragment());
        adapter = new RecordVideoPageAdapter(getSupportFragmentManager(), fragments);
        pages.setAdapter(adapter);

        tabAlready.setOnClickListener(view -> {
            pages.setCurrentItem(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tabWait.setOnClickListener(view -> {
            pages.setCurrentItem(1);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        pages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the underline by dx, the distance in window coordinates between the two
                // tabs, for each page: x = first tab x + (position + offset) * dx. Example: with
                // tabs at 0 and 300, halfway from page 0 gives 0 + 0.5 * 300 = 150.
                int[] alreadyLocation = new int[2];
                int[] waitLocation = new int[2];
                tabAlready.getLocationInWindow(alreadyLocation);
                tabWait.getLocationInWindow(waitLocation);
                int dx = waitLocation[0] - alreadyLocation[0];
                tabLine.setX(tabAlready.getX() + positionOffset * dx + position * dx);
            }

            // The selected tab gets colour #fc9153 and the other gets #a9afba. Each time page 0 is
            // selected, the web fragment is reloaded with the uploaded list URL.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tabWait.setTextColor(Color.parseColor("#a9afba"));
                        tabAlready.setTextColor(Color.parseColor("#fc9153"));
                        CourseRecordWebViewFragment fragment = (CourseRecordWebViewFragment) fragments.get(0);
                        fragment.reload(uploadedVideoListUrl);
                        break;
                    case 1:
                        tabWait.setTextColor(Color.parseColor("#fc9153"));
                        tabAlready.setTextColor(Color.parseColor("#a9afba"));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens the PPT list URL in the course record web activity.
        addVideo.setOnClickListener(view -> {
            CourseRecordWebViewActivity.go(this, pptListUrl);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public void showWaitRemind() {
        waitRemind.setVisibility(View.VISIBLE);
    }

    public void hideWaitRemind() {
        waitRemind.setVisibility(View.GONE);
    }

    /**
     * pptIdList here is the JSON array text that onCreate parses, not a list.
     */
    public static void start(Context context, String pptListUrl, String uploadedVideoListUrl, String pptIdList){

        Intent intent = new Intent(context, VideoLibraryActivity.class);
        intent.putExtra(PPT_LIST_URL, pptListUrl);
        intent.putExtra(UPLOADED_VIDEOLIST_URL, uploadedVideoListUrl);
        intent.putExtra(PPT_UID_LIST, pptIdList);
        context.startActivity(intent);
    }

    /**
     * The check reads getIntent(), the activity's own intent, and defaults to START_TO_WAIT, so an
     * intent without the extra also counts as a wait request. setInitData(true) arms the fragment
     * so that its next initData call reloads.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        if (START_TO_WAIT == getIntent().getIntExtra(START_TO, START_TO_WAIT)){
            pages.setCurrentItem(1);
            ((VideoWaitUploadFragment)fragments.get(1)).setInitData(true);
        }

    }

    /**
     * CLEAR_TOP combined with SINGLE_TOP reuses an instance already in the task and delivers this
     * intent to onNewIntent instead of creating a new one.
     */
    public static void goWaitList(Context context){

        Intent intent = new Intent();
        intent.setClass(context, VideoLibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(START_TO, START_TO_WAIT);
        context.startActivity(intent);

    }

    /**
     * Drops every callback held by the shared VideoUploadTasks instance when this screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoUploadTasks.getInstance().clearAllCallback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }
}
