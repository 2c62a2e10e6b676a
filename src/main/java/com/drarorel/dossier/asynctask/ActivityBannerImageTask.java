/*
 * Loads activity banners in the background and rotates them in a banner view. doInBackground
 * fetches and parses the banner list into the bannerList field. onPostExecute hides the banner
 * when that list is empty, or when every banner id was seen before and the user has closed the
 * banner. Rotation starts only when startShowBanner is called: a Timer sends a Handler message
 * every period milliseconds. Each message shows the banner at position, wires its click and close
 * actions, stores new banner ids in preferences, and advances position cyclically. stopShowBanner
 * cancels the timer, drops queued messages and resets position.
 */
package com.drarorel.dossier.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.model.ActivityBanner;
import com.drarorel.dossier.model.ActivityBannerJsonMessage;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBannerImageTask extends AsyncTask<Void, Void, List<ActivityBanner>> {

    private Activity activity;
    private View banner;
    /**
     * Written by doInBackground and read afterwards by onPostExecute, showActivityBanner and the
     * click listeners.
     */
    private ArrayList<ActivityBanner> bannerList;
    private Timer timer;
    /**
     * Index of the next banner to show; it wraps to 0 after the last banner and is reset to 0 by
     * stopShowBanner.
     */
    private int position = 0;
    /**
     * Milliseconds between banner changes; the first change comes 1000 ms after startShowBanner.
     */
    private static long period = 3000;

    /** The banner of the screen's own layout (view activity_banner). */
    public ActivityBannerImageTask(Activity activity) {
        this(activity, activity.findViewById(R.id.activity_banner));
    }

    public ActivityBannerImageTask(Activity activity, View view) {
        this.activity = activity;
        this.banner = view;
    }

    @Override
    protected List<ActivityBanner> doInBackground(Void... params) {
        // A response that fails validation yields an empty list, which onPostExecute turns into a
        // hidden banner.
        String jsonString = HttpServese.getListBanner();
        if (ActivityBannerJsonMessage.isValid(jsonString)) {
            ActivityBannerJsonMessage jsonMessage = ActivityBannerJsonMessage.parse(jsonString);
            bannerList = jsonMessage.getObj();
        }else{
            bannerList = new ArrayList<>();
        }

        return bannerList;
    }

    @Override
    protected void onPostExecute(List<ActivityBanner> activityBanners) {
        // Reads the field rather than the parameter, but both refer to the list set in
        // doInBackground. If the banner is not hidden here, it stays as laid out until
        // startShowBanner draws the first banner.
        if (bannerList == null || bannerList.isEmpty()) {
            hideActivityBanner();
            return;
        } else {
            if (shouldHideActivityBanner(bannerList)) {
                hideActivityBanner();
                return;
            }
        }
    }

    /**
     * Replaces the stored id set with the ids of the whole current list, each in its string form.
     * bannerIsNew and shouldHideActivityBanner compare against that same form.
     */
    private void saveBannerIds() {
        Set<String> activityBannerIds = new HashSet<>();
        for (int i = 0; i < bannerList.size(); i++) {
            String key = "" + bannerList.get(i).getItemId();
            activityBannerIds.add(key);
        }
        MySharedPreferences.setCurrentActivityBannerIDs(activityBannerIds);
    }

    public void startShowBanner() {
        // Only one timer runs at a time; repeated calls do nothing until stopShowBanner clears it.
        // The TimerTask runs on the Timer's own thread, so it only sends a message and leaves the
        // view work to the handler.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   handler.sendEmptyMessage(0);
                               }
                           }, 1000
                    , period);
        }
    }

    public void stopShowBanner() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops messages the timer has already queued, so no banner is drawn after stopping.
        handler.removeCallbacksAndMessages(null);
        position = 0;
    }

    /**
     * A Handler built with no arguments belongs to the looper of the thread that creates this
     * task. Timer ticks therefore run showActivityBanner on that thread, where the banner views
     * live.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showActivityBanner();
        }
    };

    private void hideActivityBanner() {
        banner.setVisibility(View.GONE);
        stopShowBanner();
    }

    private void showActivityBanner() {
        try {
            if (bannerList != null && !bannerList.isEmpty() && position <= bannerList.size()) {
                final ActivityBanner activityBanner = bannerList.get(position);
                final ImageView imageView = (ImageView) banner.findViewById(R.id.activity_banner_image);
                if (imageView != null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_banner)
                            .showImageOnFail(R.drawable.default_banner)
                            .cacheInMemory(true).cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
                    try {
                        ImageLoader.getInstance().displayImage(activityBanner.getPicUrl(), imageView, options);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The banner's description is used both as the link URL and, in the social
                    // cases, as the target uid.
                    final String linkUrl = activityBanner.getDescription();
                    final String intentType = activityBanner.getIntentType();
                    final String description = activityBanner.getDescription();
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackBannerClick(linkUrl, intentType);
                            // By the time of a click, position has already moved past this banner,
                            // so the rank is the previous index, and 0 wraps to the last one. With
                            // three banners, a click while position is 0 reports rank 2.
                            trackBannerClickForSD(activityBanner, position == 0 ? bannerList.size() - 1 : position - 1);
                            // A blank link only records the click. An intent type that none of the
                            // cases match records the click and navigates nowhere.
                            if (!StringUtils.isBlank(linkUrl)) {
                                switch (intentType) {
                                    case "URL":
                                        LoadSysSoft loadSysSoft = new LoadSysSoft();
                                        loadSysSoft.OpenBrowser(activity, linkUrl);
                                        break;
                                    case "URL_INTERNAL":
                                    // Both internal URL types open the link in the in-app web view
                                    // screen, with menu, close, progress and share shown and no
                                    // session key added.
                                    case "URL_INNER": {
                                            XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
                                            builder.setURL(linkUrl)
                                                .shouldAddSessionKey(false)
                                                .shouldShowMenu(true)
                                                .shouldShowCloseButton(true)
                                                .shouldShowProgressBar(true)
                                                .shouldShowShareButton(true);
                                            XSLWebViewActivity.WebViewOptions options = builder.build();
                                            XSLWebViewActivity.go(activity, BannerContentActivity.class, options);
                                        }
                                        break;
                                    // Both social types append the description to a base circle
                                    // URL. They navigate only when the host activity is a
                                    // MainTabActivity.
                                    case "SOCIAL_GROUP": {
                                            String targetUid = description;
                                            String url = AppUrls.NEW_MEDICAL_CIRCLE_GROUP + targetUid;
                                            navigateToMedicalCircle(url);
                                        }
                                        break;
                                    case "SOCIAL_DISCUSS": {
                                            String targetUid = description;
                                            String url = AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + targetUid;
                                            navigateToMedicalCircle(url);
                                        }
                                        break;
                                }
                            }
                        }
                    });
                    ImageButton activityBannerCloseBtn = (ImageButton) banner.findViewById(R.id.close_activity_banner);
                    activityBannerCloseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the banner and records the user's close, which
                            // shouldHideActivityBanner reads on the next load.
                            hideActivityBanner();
                            MySharedPreferences.userClosed(activity.getApplicationContext());
                        }
                    });
                    // Ids are saved only when the shown banner is missing from the stored set, so
                    // the set is rewritten when new banners arrive.
                    if (bannerIsNew(activityBanner)) {
                        saveBannerIds();
                    }
                    this.banner.setVisibility(View.VISIBLE);
                    // Advance with wrap-around; with two banners, position goes 0, 1, 0.
                    position++;
                    if (position > bannerList.size() - 1) {
                        position = 0;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void trackBannerClickForSD(ActivityBanner activityBanner, int position) {
        try {
            final Map<String, Object> properties = new HashMap<>();
            properties.put("url", activityBanner.getDescription());
            properties.put("description", activityBanner.getItemName());
            properties.put("channel", "banner_病历");
            properties.put("action", "click");
            properties.put("rank", position);
            properties.put("promotion", "banner");
            DataAnalysisManager.getInstance().track("banner", properties);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean bannerIsNew(ActivityBanner activityBanner) {
        Set<String> currentActivityBannerIDs = MySharedPreferences.getCurrentActivityBannerIDs();
        // When no id set is stored yet, every banner counts as new.
        return currentActivityBannerIDs == null || !currentActivityBannerIDs.contains("" + activityBanner.getItemId());
    }

    private void navigateToMedicalCircle(String url) {
        if (activity instanceof MainTabActivity) {
            MainTabActivity mainTabActivity = (MainTabActivity) activity;
            mainTabActivity.goDiscussionCircleFragment(url);
        }
    }

    private void trackBannerClick(String url, String type) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("url", url);
            properties.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Tracker.getTracker(activity).trackEvent("banner", properties);
    }

    /**
     * Hides only when a stored id set exists, every banner id in the list is in it, and the user
     * has closed the banner before. A single unseen id keeps the banner visible.
     */
    private boolean shouldHideActivityBanner(ArrayList<ActivityBanner> bannerList) {
        Set<String> currentActivityBannerIds = MySharedPreferences.getCurrentActivityBannerIDs();
        if (currentActivityBannerIds != null) {
            for (int i = 0; i < bannerList.size(); i++) {
                String key = "" + bannerList.get(i).getItemId();
                if (!currentActivityBannerIds.contains(key)) {
                    return false;
                }
            }
            return MySharedPreferences.hasUserClosedBanner();
        } else {
            return false;
        }
    }

}
