package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.discover.CircleActivity;
import com.drarorel.dossier.duiba.XslCreditActivity;
import com.drarorel.dossier.medicalrecord.usercenter.FeedbackLocalActivity;
import com.drarorel.dossier.medicalrecord.usercenter.UserCenterFragment;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.webview.MedclipsWebViewFragment;
import com.drarorel.usercenter.UserSystem;
import com.obleren.views.NewCloudAcadeFragment;
import com.obleren.xDesign.scheme.XSLScheme;
import com.welveza.medchart.maintab.fragmentNavigator.FragmentAdapter;
import com.welveza.medchart.maintab.fragmentNavigator.FragmentNavigatorAdapter;
import com.welveza.mqtt.MqttConnectionUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the tab bar (records, follow-up, agent, cloud academy, me) over the tab
 * fragments of FragmentAdapter. Started with the extras "EXTRA_KEY_SEGMENT_ID" (the tab index, the
 * key its callers send) and "tabData" (a JSON
 * object's text with a "TARGET", or a circle URL), "circleUrl" (a discussion-circle page) or "pushMsg" (a scheme URI).
 */
public class MainTabActivity extends BaseActivity {

    public static final String EXTRA_TAB = "EXTRA_KEY_SEGMENT_ID";
    public static final String EXTRA_TAB_DATA = "tabData";
    public static final String EXTRA_CIRCLE_URL = "circleUrl";
    public static final String EXTRA_PUSH_MSG = "pushMsg";
    private static final long EXIT_INTERVAL = 2000;

    FrameLayout mainTabFrame;
    FrameLayout container;
    public RadioButton radioMedicalRecord;
    public RadioButton radioFollowUp;
    public RadioButton radioDiscussionCircle;
    RadioButton radioAgent;
    public RadioButton radioUserCenter;
    TextView followUpTip;
    ImageView discussionCircleTip;
    ImageView userCenterTip;
    public View userGuideView;

    private final FragmentNavigatorAdapter adapter = new FragmentAdapter();
    private int currentTab = -1;
    private boolean canPop;
    private long lastBackTime;

    /** Opens the main screen on the tab, handing the JSON object to it. */
    public static void navigateToMainTab(Context context, int tab, JSONObject data) {
        navigateToMainTab(context, tab, data == null ? null : data.toString());
    }

    /** Opens the main screen on the tab, handing the text (a URL or JSON) to it. */
    public static void navigateToMainTab(Context context, int tab, String data) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TAB, tab);
        intent.putExtra(EXTRA_TAB_DATA, data);
        context.startActivity(intent);
    }

    /** Opens the main screen and on it the discussion-circle page of the URL. */
    public static void goCircleTab(Context context, String url) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CIRCLE_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        userGuideView = findViewById(R.id.user_guide_view);
        RadioButton[] radios = {radioMedicalRecord, radioFollowUp, radioAgent, radioDiscussionCircle, radioUserCenter};
        for (int i = 0; i < radios.length; i++) {
            final int tab = i;
            radios[i].setOnClickListener(v -> showTab(tab));
        }
        showTab(0);
        handleIntent(getIntent());
        MqttConnectionUtils.start();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Shows the tab of a switch event (22); hands the notification count (26) to the "me" tab. */
    public void onEventMainThread(EventMessage.MainTabEventMessage message) {
        if (message.getType() == EventMessage.MainTabEventMessage.EVENT_MAIN_TAB_SWITCH_FRAGMENT) {
            showTab((Integer) message.getValue());
        } else if (message.getType() == EventMessage.MainTabEventMessage.EVENT_MAIN_TAB_NOTIFICATION_MESSAGE_COUNT) {
            Fragment me = getSupportFragmentManager().findFragmentByTag(adapter.getTag(4));
            if (me instanceof UserCenterFragment) {
                ((UserCenterFragment) me).setNotificationTabCount((Integer) message.getValue());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        MqttConnectionUtils.start();   // the login of the next doctor after a sign-out reaches this screen here
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_TAB)) {
            int tab = intent.getIntExtra(EXTRA_TAB, 0);
            String data = intent.getStringExtra(EXTRA_TAB_DATA);
            intent.removeExtra(EXTRA_TAB_DATA);
            showTab(tab);
            if (data != null && data.startsWith("http")) {
                goDiscussionCircleFragment(data);
            } else if (data != null && data.startsWith("{")) {
                openTarget(data);
            }
        }
        String circleUrl = intent.getStringExtra(EXTRA_CIRCLE_URL);
        if (circleUrl != null) {
            intent.removeExtra(EXTRA_CIRCLE_URL);
            goDiscussionCircleFragment(circleUrl);
        }
        String pushMsg = intent.getStringExtra(EXTRA_PUSH_MSG);
        if (pushMsg != null) {
            intent.removeExtra(EXTRA_PUSH_MSG);
            XSLScheme.go(this, pushMsg);
        }
    }

    /**
     * Opens what a push or a screen asked for with the tab: "TARGET" SOCIAL opens the circle page
     * of "SOCIAL_URL", CREDIT the credits mall, INVITE_CODE_RESULT the credits mall with the
     * invite code's result, FeedbackLocal the help chat (the help desk's reply), IdentityAuth the
     * identity check and REVENUE the revenue page. Other targets only show the tab.
     */
    private void openTarget(String json) {
        try {
            JSONObject data = new JSONObject(json);
            String target = data.optString("TARGET");
            if ("SOCIAL".equals(target) && data.has("SOCIAL_URL")) {
                goDiscussionCircleFragment(data.optString("SOCIAL_URL"));
            } else if ("CREDIT".equals(target)) {
                XslCreditActivity.go(this);
            } else if ("INVITE_CODE_RESULT".equals(target)) {
                XslCreditActivity.go(this, data.optString("INVITE_CODE"),
                        data.optInt("VERIFY_INVITE_CODE"));
            } else if ("FeedbackLocal".equals(target)) {
                FeedbackLocalActivity.go(this, MainTabActivity.class.getSimpleName());
            } else if ("IdentityAuth".equals(target)) {
                UserSystem.goToIdentityAuthActivity(this);
            } else if ("REVENUE".equals(target)) {
                UserSystem.goToRevenue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the tab's fragment, creating it on first use and hiding the one shown before; committed at
     * once, so that a tab shown next (the tab of the creating intent) finds the fragment to hide.
     */
    private void showTab(int tab) {
        if (tab < 0 || tab >= adapter.getCount()) {
            tab = 0;
        }
        RadioButton[] radios = {radioMedicalRecord, radioFollowUp, radioAgent, radioDiscussionCircle, radioUserCenter};
        radios[tab].setChecked(true);
        if (tab == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0) {
            Fragment old = manager.findFragmentByTag(adapter.getTag(currentTab));
            if (old != null) {
                transaction.hide(old);
            }
        }
        Fragment fragment = manager.findFragmentByTag(adapter.getTag(tab));
        if (fragment == null) {
            transaction.add(R.id.container, adapter.onCreateFragment(tab), adapter.getTag(tab));
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = tab;
        canPop = false;
    }

    private Fragment currentFragment() {
        return currentTab < 0 ? null : getSupportFragmentManager().findFragmentByTag(adapter.getTag(currentTab));
    }

    /** Opens the discussion-circle page of the URL over the tabs. */
    public void goDiscussionCircleFragment(String url) {
        CircleActivity.go(this, url);
    }

    public void hideMainTab() {
        mainTabFrame.setVisibility(View.GONE);
    }

    public void showMainTab() {
        mainTabFrame.setVisibility(View.VISIBLE);
    }

    public boolean isTabFrameVisible() {
        return mainTabFrame.getVisibility() == View.VISIBLE;
    }

    public void setCircleRedDotVisibility(boolean visible) {
        discussionCircleTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** True while the cloud-academy page has pages of its own to go back through. */
    public void setCanPop(boolean canPop) {
        this.canPop = canPop;
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideMainTab();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showMainTab();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = currentFragment();
        if (canPop && fragment instanceof NewCloudAcadeFragment) {
            ((NewCloudAcadeFragment) fragment).onBackPressed();
            return;
        }
        if (fragment instanceof MedclipsWebViewFragment
                && ((MedclipsWebViewFragment) fragment).onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime > EXIT_INTERVAL) {
            lastBackTime = now;
            Toast.makeText(this, R.string.mainact_back_again, Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }
}
