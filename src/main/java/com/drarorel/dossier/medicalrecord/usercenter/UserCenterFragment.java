/*
 * Drives the signed-in user's profile page: it switches between a logged-in and a logged-out
 * panel, shows cached counters at once and then replaces them with server data, and routes taps to
 * other screens. onCreate registers with EventBus, and onCreateView must run initView before
 * initData and initListener, because those two use the view fields that initView assigns. Every
 * visible return (onResume, onHiddenChanged) calls refresh, which starts several Rx requests. All
 * of those subscriptions go into compositeSubscription, which onDestroy cancels. Server status
 * values stored in certStatusValue and faceVerificationStatusValue decide what the certification
 * and face-verification taps do, and the notification listener callbacks size the message badge.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.NotificationActivity;
import com.drarorel.dossier.activity.mrlibrary.MRLibraryActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.discover.MyPeerActivity;
import com.drarorel.dossier.duiba.XslCreditActivity;
import com.drarorel.dossier.followup.FeedbackWebViewActivity;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.UserCredits;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.datareport.DataReportActivity;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.FaceDetectVerActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.MoreActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.SettingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.credits.BalanceInfo;
import com.drarorel.usercenter.models.credits.MallEntryInfo;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.facebook.react.ReactPackage;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.kit.XslReactPackage;
import com.obleren.kit.webview.RNCWebViewPackage;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.scheme.XSLScheme;
import com.pribelio.notification.NotificationFolderFragment;
import com.pribelio.notification.bean.NotificationFolderBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 用户个人中心页
 */
public class UserCenterFragment extends Fragment implements NotificationFolderFragment.OnFragmentInteractionListener {

    /**
     * Holds every request subscription started by refresh, initData and showMarket so releaseSelf
     * can cancel them in one call; in RxJava 1 a subscription added after unsubscribe is
     * unsubscribed at once.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * 根视图
     */
    private View view;
    /**
     * Container for the message icon and its badge; setRlMessageView changes its width to fit the
     * badge content (36, 40 or 48 dp).
     */
    private RelativeLayout rlMessage;//消息tab

    /**
     * 个人中心未登录页面
     */
    private UserCenterUnLoginView userCenterUnLoginView;

    /**
     * 个人中心登录页面
     */
    private UserCenterLoginView userCenterLoginView;

    /**
     * 个人中心新增病历
     */
    private TextView newRecordNum;

    /**
     * 消息数提示
     */
    private TextView tvMessageTips;
    /**
     * Plain dot indicator, shown instead of the numeric badge only when setNotificationTabCount
     * receives a negative count.
     */
    private ImageView ivMessageTips;

    /**
     * 新使用指南按钮
     */
    private LinearLayout useGuideBtn;

    /**
     * 更多按钮
     */
    private LinearLayout moreBtn;

    /**
     * 跳转到商城
     */
    private LinearLayout marketBtn;

    /**
     * 跳转设置页面
     */
    private ImageView userCenterSet;

    /**
     * 我的同行
     */
    private LinearLayout myPeers;

    /**
     * 我的认证
     */
    private LinearLayout userCert;

    /**
     * Filled by setCertStatusView from certStatusValue after getUserInfoStatus returns; it keeps
     * its layout state until then.
     */
    private TextView tvStatusCert;

    /**
     * 学术认证
     */
    private LinearLayout xslCert;

    /**
     * 人脸识别验证
     */
    private LinearLayout xslFaceVerification;

    /**
     * Filled by setFaceVerificationStatusView from faceVerificationStatusValue after
     * getUserInfoStatus returns.
     */
    private TextView tvStatusFaceVerification;

    /**
     * 病历库
     */
    private LinearLayout mrLibrary;

    /**
     * 积分/兑换
     */
    private TextView loyaltyPoints;

    /**
     * 就诊记录
     */
    private TextView visitRecordNum;

    /**
     * 消息按钮
     */
    private ImageView ivMessage;
    /**
     * Created once in onCreate and handed to UserInfoActivity.getStartIntent when the
     * published-posts row is tapped.
     */
    private UserInfoItemListener infoItemListener;

    /**
     * Used only by the feedback tap, which deletes stored push messages under the key "4" before
     * opening the feedback page.
     */
    private PushMessageDao pushMessageDao;

    /**
     * 意见反馈
     */
    private LinearLayout feedBack;
    /**
     * Feedback red dot: checkPushMessage mirrors the stored flag, an EventBus message of type 25
     * shows it, and the feedback tap hides it and clears the flag.
     */
    private View feedbackTips;

    /**
     * 博客入口
     */
    private LinearLayout apricotBlog;

    /**
     * 我的发布
     */
    private LinearLayout publishedPost;

    /**
     * 数据简报
     */
    private ConstraintLayout reportLayout;

    /**
     * 商城布局
     */
    RelativeLayout userCenterMarketView;

    /**
     * 余额
     */
    TextView tvBalance;

    /**
     * 余额布局
     */
    LinearLayout balanceLayout;

    /**
     * 商城请求结果信息
     */
    private MallEntryInfo entryInfo = new MallEntryInfo();


    //认证状态： 0：未认证 1：认证成功 2：认证失败
    private int  certStatusValue = -1;


    //人脸识别状态： 0、2：未识别 1：识别成功
    private int  faceVerificationStatusValue = -1;

    /**
     * 我的收益
     */
   private  TextView myRevenue;

    /**
     * Runs before any view exists, so only non-view state is built here; the EventBus registration
     * is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushMessageDao = new PushMessageDao();
        infoItemListener = new UserInfoItemListener();
        EventBus.getDefault().register(this);
    }

    /**
     * The order of the three init calls matters: initData and initListener dereference fields that
     * only initView assigns, so swapping them would throw a NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.afdu_usercenter_main, null);
        initView();
        initData();
        initListener();
        return view;
    }

    /**
     * Refreshing on every resume lets login state, counters, balance and certification status
     * reflect changes made in the screens this page launches.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * A fragment shown again through a hide/show transaction gets no onResume, so the page is
     * refreshed here when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            refresh();
        }
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * Only forwards the pause to the analytics auto-track helper.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    /**
     * Most handlers follow the same pattern: a login check that opens the login dialog, then a
     * network check, then navigation. trackViewOnClick is called on each exit path, early returns
     * included, so every tap is recorded once.
     */
    private void initListener() {
        // Status 0 opens the ID-card flow. Any other value goes to the certification card view,
        // including -1 before getUserInfoStatus has answered.
        userCert.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (NetworkUtil.getInstance(getActivity()).checkInternet()) {
                if (certStatusValue == 0) {
                    NewUserSystem.goToRevenueIdCard(getActivity());
                } else {
                    NewUserSystem.goToCertificationCardView(getActivity());
                }
            } else {
                ToastWrapper.showText(R.string.tipinfo_network_notfound);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // React Native is initialised with only XslReactPackage and a first argument of true just
        // before the identity-auth screen opens; goRevenue uses false and adds the web-view
        // package.
        xslCert.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (NetworkUtil.getInstance(getActivity()).checkInternet()) {
                List<ReactPackage> reactPackages = new ArrayList<>();
                reactPackages.add(new XslReactPackage());
                XslReactNativeInitializer.init(true, reactPackages);
                UserSystem.goToIdentityAuthActivity(getActivity(), "0", "");
                TransitionUtility.RightPushInTrans(getActivity());
            } else {
                ToastWrapper.showText(R.string.tipinfo_network_notfound);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The lambda parameter named view hides the fragment's root view field inside this
        // handler. Only status 1 blocks a repeat attempt with a toast; 0, 2 and the unloaded -1
        // all start FaceDetectVerActivity with the page label.
        xslFaceVerification.setOnClickListener(view -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (NetworkUtil.getInstance(getActivity()).checkInternet()) {
                if (faceVerificationStatusValue ==1){
                    XToast.makeText(getContext(),"已完成人脸识别，无需重复操作~").show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                FaceDetectVerActivity.start(getActivity(),"我的页面");

            } else {
                ToastWrapper.showText(R.string.tipinfo_network_notfound);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });

        // Requires both a login and a passing UserStatusUtil.checkUserStatus; if either fails the
        // peers screen is not opened.
        myPeers.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if(!UserStatusUtil.checkUserStatus(getActivity()))
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            MyPeerActivity.go(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Needs neither login nor network; it opens MoreActivity with the right-push transition.
        moreBtn.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MoreActivity.class);
            startActivity(intent);
            TransitionUtility.RightPushInTrans(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // When offline this shows the network dialog instead of a toast. Otherwise it appends the
        // current time in milliseconds as a query value, so each open requests a different URL.
        useGuideBtn.setOnClickListener(v -> {
            if (!NetworkUtil.getInstance(getActivity()).checkInternet()) {
                NetworkUtil.netDialog(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            XSLWebViewActivity.WebViewOptions options = new XSLWebViewActivity.Builder()
                    .setURL("https://operation.vendor.example/article/yoz7AT1cSQKC4lFPSgmvVg.html?time=" + System.currentTimeMillis())
                    .shouldAddSessionKey(false)
                    .shouldShowMenu(false)
                    .shouldShowCloseButton(false)
                    .shouldShowProgressBar(true)
                    .shouldShowShareButton(false)
                    .build();

            XSLWebViewActivity.go(getActivity(), XSLWebViewActivity.class, options);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The analytics event reads hasFeedBackMessage before the flag is cleared below, so
        // is_notice records whether the dot was showing at tap time.
        feedBack.setOnClickListener(v -> {
            MedChartDataAnalyzer.trackClick(new HashMap<String, Object>() {{
                put("page", "我页");
                put("description", "反馈按钮");
                put("is_notice", MySharedPreferences.hasFeedBackMessage() ? 1 : 0);
            }});
            // The stored flag is only cleared when the dot is visible; if the dot is already gone
            // the preference is left as it is.
            if (feedbackTips.getVisibility() == View.VISIBLE) {
                feedbackTips.setVisibility(View.GONE);
                MySharedPreferences.setFeedBackMessageTip(false);
            }
            pushMessageDao.deletePushMessage("4");
            FeedbackWebViewActivity.goFeedback(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Opens the same credit screen as the loyalty-points text below.
        marketBtn.setOnClickListener(view -> {
            XslCreditActivity.go(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        userCenterSet.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingActivity.class);
            startActivity(intent);
            TransitionUtility.RightPushInTrans(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Opens the notification list without a login or network check.
        ivMessage.setOnClickListener(v -> {
            NotificationActivity.start(getActivity());
            TransitionUtility.RightPushInTrans(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // loyaltyPoints belongs to userCenterLoginView, so this tap is only reachable while the
        // logged-in panel is visible.
        loyaltyPoints.setOnClickListener(v ->
        {
            XslCreditActivity.go(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The page-view event is sent after startActivity, using the fixed source user_profile.
        mrLibrary.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MRLibraryActivity.class);
            startActivity(intent);
            TransitionUtility.RightPushInTrans(getActivity());
            trackLibraryList();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        apricotBlog.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(R.string.tipinfo_network_notfound);
            }
            openApricotBlogWebView();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The 0 passed with infoItemListener selects the initial content of UserInfoActivity; the
        // click is tracked before the activity opens.
        publishedPost.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            MedChartDataAnalyzer.trackClick("我页", "点击我的发布/收藏/历史按钮");
            UserInfoActivity.getStartIntent(getActivity(), 0, infoItemListener);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Uses NetworkUtils.isNetworkConnected rather than the NetworkUtil instance check used by
        // the other handlers; when offline it toasts and returns without opening the report.
        reportLayout.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.showText(R.string.check_net_toast_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), DataReportActivity.class);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // The click is tracked before goRevenue, so it is counted even when goRevenue stops at the
        // login or user-status check.
        myRevenue.setOnClickListener(view -> {
            MedChartDataAnalyzer.trackClick("我页","我的钱包");
            goRevenue();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // All gating and navigation for the mall banner lives in showMarket.
        userCenterMarketView.setOnClickListener(view -> {
            showMarket();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Builds the launch intent for the revenue React Native screen by naming component
     * XSLUserRevenue in revenue.android.bundle. The launch options carry a userInfo bundle (id as
     * a string, name, tel), appEnv set to PRODUCTION when isProdEnvironment is true and PUBLISH
     * otherwise, and appType medchart.
     */
    private Intent assembleParams(Context context) {

        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(UserSystem.getUserId(context)));
        bundle.putString("name", UserSystem.getFullName(context));
        bundle.putString("tel", UserSystem.getUserMobile(context));

        Bundle appParam = new Bundle();
        appParam.putBundle("userInfo", bundle);
        appParam.putString("appEnv", MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "PRODUCTION" : "PUBLISH");
        appParam.putString("appType", "medchart");
        intent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        intent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", appParam);

        return intent;

    }

    /**
     * Sends a page-view event for the library list with source user_profile, separate from the
     * click tracking.
     */
    private void trackLibraryList() {
        Map<String, Object> entryData = new HashMap<>();
        entryData.put("page", "library_list");
        entryData.put("source", "user_profile");
        MedChartDataAnalyzer.trackPageView(entryData);
    }

    /**
     * Public entry that forwards an invitation code and a string resource id for its error message
     * straight to XslCreditActivity.
     */
    public void showVerifyInvitationCodeResult(String code, int errorMsgId) {
        XslCreditActivity.go(getActivity(),code,errorMsgId);
    }

    /**
     * Public, and reachable from the wallet text. React Native must be initialised with both
     * packages before startActivity, because the revenue screen is launched with assembleParams
     * and relies on those packages.
     */
    public void goRevenue(){
        if (!UserSystemUtil.hasUserLogin()) {
            UserSystemUtil.showLoginDialog(getActivity());
            return;
        }
        if(!UserStatusUtil.checkUserStatus(getActivity()))
        {
            return;
        }
        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new XslReactPackage());
        reactPackages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, reactPackages);
        startActivity(assembleParams(getContext()));
    }

    /**
     * Tracking happens before the login check, so logged-out taps are also recorded. A cached
     * entry with a non-empty action URI is opened directly; otherwise getMallEntry(true) fetches
     * the entry and navigates when it arrives.
     */
    private void showMarket(){
        MedChartDataAnalyzer.trackClick("我页", "杏林商城");
        // 未登录的时候弹出登录对话框
        if (!UserSystemUtil.hasUserLogin()) {
            UserSystemUtil.showLoginDialog(getActivity());
            return;
        }
        if(entryInfo != null && !TextUtils.isEmpty(entryInfo.getActionUri())){
            XSLScheme.go(getContext(),entryInfo.getActionUri());
        }else {
            getMallEntry(true);
        }
    }


    /**
     * Called only from onDestroy; it cancels pending requests so their callbacks stop touching
     * views.
     */
    private void releaseSelf() {
        compositeSubscription.unsubscribe();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //标题部分
        initTitleBar(view);
        // The title bar and the workstation child fragment are set up before the body views are
        // looked up.
        initDoctorWorkstation();

        // newRecordNum and visitRecordNum start from values cached in shared preferences (set at
        // the end of this method) and are overwritten when getMedicalRecordReportData succeeds.
        newRecordNum = (TextView) view.findViewById(R.id.new_record_num);
        visitRecordNum = (TextView) view.findViewById(R.id.visit_record_num);
        feedBack = (LinearLayout) view.findViewById(R.id.usercenter_main_feedback);
        feedbackTips = view.findViewById(R.id.point_feedback);
        useGuideBtn = (LinearLayout) view.findViewById(R.id.usercenter_main_btn_user_guide);
        moreBtn = (LinearLayout) view.findViewById(R.id.usercenter_main_btn_more);
        marketBtn = (LinearLayout) view.findViewById(R.id.usercenter_main_btn_market);
        myPeers = (LinearLayout) view.findViewById(R.id.usercenter_item_my_peers);
        userCert = (LinearLayout) view.findViewById(R.id.usercenter_item_cert);
        tvStatusCert = (TextView) view.findViewById(R.id.status_cert);
        xslCert = (LinearLayout) view.findViewById(R.id.usercenter_item_xsl_cert);

        xslFaceVerification = (LinearLayout) view.findViewById(R.id.usercenter_face_verification);
        tvStatusFaceVerification=(TextView)view.findViewById(R.id.status_face_verification);


        mrLibrary = (LinearLayout) view.findViewById(R.id.usercenter_mr_library);
        apricotBlog = (LinearLayout) view.findViewById(R.id.usercenter_main_btn_apricot_blog);
        publishedPost = (LinearLayout) view.findViewById(R.id.post_published);
        userCenterMarketView = view.findViewById(R.id.usercenter_main_market);

        tvBalance = view.findViewById(R.id.user_center_balance);
        balanceLayout = view.findViewById(R.id.user_center_balance_layout);

        // This frame hosts both the logged-in and logged-out panels stacked on top of each other;
        // updateCurrentShowView makes exactly one of them visible.
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.usercenter_main_fragment_layout);

        // Both panels are rebuilt every time the view is created; onDestroy calls onDestroy only
        // on the logged-in panel.
        userCenterLoginView = new UserCenterLoginView(getActivity());
        userCenterUnLoginView = new UserCenterUnLoginView(getActivity());

        // This text view comes from the logged-in panel, not from the fragment layout, so it must
        // be read after that panel has been constructed.
        loyaltyPoints = userCenterLoginView.getLoyaltyPoints();
        reportLayout = view.findViewById(R.id.report_layout);

        myRevenue = view.findViewById(R.id.my_revenue);

        // In a FrameLayout the second child draws over the first, so both panels rely on the
        // visibility toggling in updateCurrentShowView.
        layout.addView(userCenterLoginView);
        layout.addView(userCenterUnLoginView);

        newRecordNum.setText(String.valueOf(MySharedPreferences.getNewMedicalRecordNum()));
        visitRecordNum.setText(String.valueOf(MySharedPreferences.getVisitMedicalRecordNum()));
    }

    private void initDoctorWorkstation() {
        // This uses the fragment's child manager and replaces the workstation each time the view
        // is created.
        FragmentManager fragmentManager = getChildFragmentManager();
        // A new DoctorWorkstationFragment replaces the old one; commitAllowingStateLoss lets the
        // transaction commit even after the host state has been saved, where commit would throw.
        Fragment fragment = new DoctorWorkstationFragment();
        fragmentManager
                .beginTransaction()
                .replace(R.id.doctor_workstation_layout, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(View view) {
        // The shared title bar is reused: the back button and divider are hidden and the message
        // container is shown.
        view.findViewById(R.id.back_title_back).setVisibility(View.GONE);
        view.findViewById(R.id.lineView).setVisibility(View.GONE);
        rlMessage = view.findViewById(R.id.rl_message);
        rlMessage.setVisibility(View.VISIBLE);
        // Non-production environments are tagged in the title, for example environment qa gives
        // 我(qa); any other value keeps the plain title.
        String environment = MedclipsPropertyUtil.getInstance().getServiceEnvironment();
        String titleString = "我";
        if ("qa".equals(environment) || "dev".equals(environment)) {
            titleString = titleString + "(" + environment + ")";
        }
        TextView titleText = (TextView) view.findViewById(R.id.back_title_title);
        titleText.setText(titleString);

        // The settings button reuses the title bar's right image slot, with its own background
        // drawable.
        userCenterSet = (ImageView) view.findViewById(R.id.back_title_right_img);
        userCenterSet.setBackgroundResource(R.drawable.title_bar_user_center_set_btn);

        ivMessage = view.findViewById(R.id.iv_message);
        ivMessage.setBackgroundResource(R.drawable.title_bar_user_center_notification_btn);

        tvMessageTips = view.findViewById(R.id.tv_message_tips);
        ivMessageTips = view.findViewById(R.id.iv_message_tips);
    }

    /**
     * Runs once per created view. Marking the entry enabled comes first, then the mall entry is
     * fetched without navigating (gotoScheme false).
     */
    private void initData() {
        entryInfo.setEnabled(true);
        getMallEntry(false);
    }

    /**
     * Public helper that sends a click on the 我页 page with the given description; any exception
     * from building or sending the event is printed and swallowed.
     */
    public void trackClick(String target) {
        try{
            HashMap<String, Object> entryData = new HashMap<String, Object>();
            entryData.put("page", "我页");
            entryData.put("description", target);
            MedChartDataAnalyzer.trackClick(entryData);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * updateCurrentShowView runs first so the correct panel is visible before data arrives. Each
     * request method checks login and network itself, so calling refresh while logged out only
     * updates visibility and the feedback dot.
     */
    public void refresh(){
        updateCurrentShowView();
        checkPushMessage();
        // userCenterLoginView is null after onDestroy, so a late refresh skips the panel refresh
        // instead of crashing.
        if(null != userCenterLoginView){
            userCenterLoginView.refresh();
        }
        getCredits();
        getMedicalRecordReportData();
        getBalance();
        getUserInfoStatus();
    }

    /**
     * Credits are only loaded for a logged-in user; the cached value is shown first by
     * updateUserCredits.
     */
    private void getCredits() {
        if(UserSystemUtil.hasUserLogin()){
            updateUserCredits();
        }
    }

    /**
     * The blocking HttpServese call runs inside OnSubscribe, on whatever scheduler
     * RxUtils.applySchedulers assigns, and its subscription is kept for cancellation.
     */
    private void getMedicalRecordReportData(){
        if(UserSystemUtil.hasUserLogin()){
            Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    String result = HttpServese.getMedicalReportData();
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects a body shaped like
                        // {"obj":{"newCreate":int,"subsequentVisit":int}}; a missing key or a
                        // non-integer value takes the JSONException branch.
                        JSONObject objObj = jsonObject.getJSONObject("obj");
                        int newCreate = objObj.getInt("newCreate");
                        int subsequentVisit = objObj.getInt("subsequentVisit");
                        // Packs both counts into one string for the main-thread consumer, e.g.
                        // newCreate 3 and subsequentVisit 5 give "3-5". On a JSONException nothing
                        // is emitted and the cached counts stay.
                        result = newCreate + "-" + subsequentVisit;
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                }
            }).compose(RxUtils.applySchedulers()).subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    // Splits the packed string back apart, so "3-5" gives 3 new records and 5
                    // follow-up visits. Both values are shown and then cached for the next
                    // initView.
                    String[] resultArray = result.split("-");
                    String new_create = resultArray[0];
                    String subsequent_visit = resultArray[1];
                    newRecordNum.setText(new_create);
                    visitRecordNum.setText(subsequent_visit);
                    MySharedPreferences.setNewMedicalRecordNum(Integer.valueOf(new_create));
                    MySharedPreferences.setVisitMedicalRecordNum(Integer.valueOf(subsequent_visit));
                }
            }, EmptyErrorHandler.getEmptyErrorHandler());
            compositeSubscription.add(subscription);
        }
    }

    /**
     * Logged in: show the logged-in panel and the balance row. Logged out: post a
     * MainTabEventMessage of type 23, then show the logged-out panel and hide the balance. Each
     * logged-out refresh posts that event again.
     */
    private void updateCurrentShowView(){
        if(UserSystemUtil.hasUserLogin()){
            userCenterLoginView.setVisibility(View.VISIBLE);
            userCenterUnLoginView.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.VISIBLE);
        }else{
            EventBus.getDefault().post(new EventMessage.MainTabEventMessage(23));
            userCenterLoginView.setVisibility(View.GONE);
            userCenterUnLoginView.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the stored feedback flag; checkPushMessage is the only place refresh resets the dot
     * from preferences.
     */
    private void checkPushMessage() {
        if (MySharedPreferences.hasFeedBackMessage()) {
            feedbackTips.setVisibility(View.VISIBLE);
        } else {
            feedbackTips.setVisibility(View.GONE);
        }
    }

    /**
     * The cached count is formatted through R.string.integral_value so the text is filled
     * immediately. The server result is then applied only if it passes BaseJsonResult.isInvalid
     * and parses to a non-null UserCredits; otherwise the cached text stays.
     */
    public void updateUserCredits() {
        final String credits = MySharedPreferences.getCreditsCount();
        loyaltyPoints.setText(getString(R.string.integral_value, credits));

        Subscription creditsSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String result = HttpServese.getUserCredits();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.applySchedulers()).subscribe(new Action1<String>() {
            @Override
            public void call(String result) {
                if(BaseJsonResult.isInvalid(result)){
                    return;
                }
                UserCredits credits = (UserCredits) HttpJsonResult.parse(result, new TypeToken<UserCredits>() {
                }.getType());
                if(credits == null){
                    return;
                }
                // The fresh value is shown with an inline 积分：N分 string rather than the resource
                // format, and is then stored as the next cached count.
                loyaltyPoints.setText("积分："+credits.getCredits()+"分");
                MySharedPreferences.setCreditsCount(credits.getCredits());
            }
        }, EmptyErrorHandler.getEmptyErrorHandler());
        compositeSubscription.add(creditsSubscription);
    }

    /**
     * The network check comes before the login check, so an offline device gets the failure toast
     * even when no user is logged in.
     */
    private void getBalance(){
        //网络判断
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastWrapper.showText(getString(R.string.check_net_toast_failed));
            return;
        }
        if (!UserSystemUtil.hasUserLogin()){
            return;
        }
        // The lambda parameter named entryInfo is a BalanceInfo and hides the mall-entry field of
        // the same name. Errors surface as a toast with the throwable's message.
        compositeSubscription.add(UserCenterHttpClient.getCreditsServicesInstance(getContext())
                .getBalanceInfo()
                .lift(new UserCenterHttpRequestOperator<BalanceInfo>())
                .compose(RxUtils.<BalanceInfo>applySchedulers())
                .subscribe(entryInfo -> {
                    if(entryInfo != null){
                        if(tvBalance != null){
                            tvBalance.setText(entryInfo.getBalance());
                        }
                    }
                }, error -> XToast.makeText(getContext(),error.getMessage()).show())
        );
    }

    /**
     * Offline or logged out, the market view is forced visible and nothing is fetched. Otherwise
     * the fetched entry replaces the field, even when it is null, and its isEnabled flag chooses
     * VISIBLE or INVISIBLE (space kept) for the banner.
     */
    public  void getMallEntry(boolean gotoScheme){

        if(!NetworkUtil.isNetworkAvailable(getContext())
                || !UserSystemUtil.hasUserLogin()) {
            if(userCenterMarketView != null){
                userCenterMarketView.setVisibility(View.VISIBLE);
            }
            return;
        }

        compositeSubscription.add(UserCenterHttpClient.getCreditsServicesInstance(getContext())
                .getMallEntry()
                .lift(new UserCenterHttpRequestOperator<MallEntryInfo>())
                .compose(RxUtils.<MallEntryInfo>applySchedulers())
                .subscribe(entryInfo -> {
                    this.entryInfo = entryInfo;
                    if(entryInfo != null){
                        if(userCenterMarketView != null){
                            userCenterMarketView.setVisibility(entryInfo.isEnabled()? View.VISIBLE: View.INVISIBLE);
                        }
                    }
                    // Only the showMarket path passes true; after a successful fetch it opens the
                    // action URI of the freshly stored entry.
                    if(gotoScheme){
                        if(this.entryInfo != null) {
                            XSLScheme.go(getContext(), this.entryInfo.getActionUri());
                        }
                    }

                }, error -> XToast.makeText(getContext(),error.getMessage()).show())
        );
    }

    /**
     * Offline or logged out, this returns with no toast and the status fields keep their last
     * values, which are -1 before the first success.
     */
    private void getUserInfoStatus(){
        // 网络及登录判断
        if(!NetworkUtil.isNetworkAvailable(getContext())
                || !UserSystemUtil.hasUserLogin()) {

            return;
        }

        compositeSubscription.add(UserCenterHttpClient.getUserAccountServiceInstance(getContext())
                .getUserInfoStatus()
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .compose(RxUtils.<JsonObject>applySchedulers())
                .subscribe(status -> {

                    // Each key is applied only when present, so a response without
                    // certificationStatusValue leaves both the field and the label untouched.
                    if(status.has("certificationStatusValue")) {
                        certStatusValue = status.get("certificationStatusValue").getAsInt();
                        setCertStatusView();
                    }

                    if (status.has("faceVerificationStatus")) {
                        faceVerificationStatusValue = status.get("faceVerificationStatus").getAsInt();
                        setFaceVerificationStatusView();
                    }

                }, error -> XToast.makeText(getContext(), error.getMessage()).show())
        );
    }


    /**
     * Values 0, 1 and 2 set text, colour and a 24 dp icon. setCompoundDrawables uses each
     * drawable's current bounds, which is why setBounds comes first. Any other value skips the
     * switch but still makes the label visible with its previous text.
     */
    private void setCertStatusView(){
        switch (certStatusValue){
            case 0:
              tvStatusCert.setText("未认证");
              tvStatusCert.setTextColor(getResources().getColor(R.color.xsl_black_alpha_30));

                Drawable drawablerB = getResources().getDrawable(R.drawable.icon_state_nothing);
                drawablerB.setBounds(0, 0, ScreenUtil.dip2px(getContext(),24), ScreenUtil.dip2px(getContext(),24));
                tvStatusCert.setCompoundDrawables(drawablerB,null,null,null);

                break;
            case 1:
                tvStatusCert.setText("认证成功");
                tvStatusCert.setTextColor(getResources().getColor(R.color.xsl_sub_green));

                Drawable drawablerA = getResources().getDrawable(R.drawable.xsl_icon_state_complete);
                drawablerA.setBounds(0, 0, ScreenUtil.dip2px(getContext(),24), ScreenUtil.dip2px(getContext(),24));
                tvStatusCert.setCompoundDrawables(drawablerA,null,null,null);

                break;
            case 2:
                tvStatusCert.setText("认证失败");
                tvStatusCert.setTextColor(getResources().getColor(R.color.xsl_sub_red));

                Drawable drawablerC = getResources().getDrawable(R.drawable.icon_state_remind_red);
                drawablerC.setBounds(0, 0, ScreenUtil.dip2px(getContext(),24), ScreenUtil.dip2px(getContext(),24));
                tvStatusCert.setCompoundDrawables(drawablerC,null,null,null);

                break;
        }

        tvStatusCert.setVisibility(View.VISIBLE);
    }

    /**
     * Values 0 and 2 render the same 未识别 label with no icon; only 1 shows the success icon, sized
     * with explicit bounds for setCompoundDrawables.
     */
    private void setFaceVerificationStatusView() {
        switch (faceVerificationStatusValue){
            case 0:
                tvStatusFaceVerification.setText("未识别");
                tvStatusFaceVerification.setTextColor(getResources().getColor(R.color.xsl_black_alpha_30));

                tvStatusFaceVerification.setCompoundDrawables(null,null,null,null);
                break;
            case 1:
                tvStatusFaceVerification.setText("识别成功");
                tvStatusFaceVerification.setTextColor(getResources().getColor(R.color.xsl_sub_green));

                Drawable drawable = getResources().getDrawable(R.drawable.icon_face_success);
                drawable.setBounds(0, 0, ScreenUtil.dip2px(getContext(),24), ScreenUtil.dip2px(getContext(),24));
                tvStatusFaceVerification.setCompoundDrawables(drawable, null, null, null);
                break;
            case 2:
                tvStatusFaceVerification.setText("未识别");
                tvStatusFaceVerification.setTextColor(getResources().getColor(R.color.xsl_black_alpha_30));
                tvStatusFaceVerification.setCompoundDrawables(null, null, null, null);
                break;
        }
        tvStatusFaceVerification.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the blog in the in-app web view titled from R.string.apricot_blog, without a session
     * key, share button, menu or close button, and with a progress bar.
     */
    private void openApricotBlogWebView(){
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL("https://blog.vendor.example/mobile").setTitle(getActivity().getString(R.string.apricot_blog))
                .shouldAddSessionKey(false).shouldShowShareButton(false).shouldShowMenu(false)
                .shouldShowCloseButton(false).shouldShowProgressBar(true);
        XSLWebViewActivity.WebViewOptions options = builder.build();
        XSLWebViewActivity.go(getActivity(), XSLWebViewActivity.class, options);
    }

    /**
     * Subscriptions are cancelled first so no callback runs against torn-down views. The logged-in
     * panel is then destroyed and nulled, which refresh checks, and the EventBus unregister
     * matches the register in onCreate.
     */
    @Override
    public void onDestroy() {
        releaseSelf();
        if (null != userCenterLoginView) {
            userCenterLoginView.onDestroy();
            userCenterLoginView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 收到显示反馈红点的消息时显示提示
     */
    public void onEventMainThread(EventMessage.MainTabEventMessage messageEvent) {
        // EventBus 2 delivers onEventMainThread on the main thread. Only type 25 shows the
        // feedback dot; every other MainTabEventMessage type is ignored here.
        if (messageEvent.getType() == 25) {
            feedbackTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Forwards the tapped folder bean to NotificationActivity; nothing on this page changes.
     */
    @Override
    public void notificationItemClick(View view, NotificationFolderBean notificationFolderBean) {
        NotificationActivity.start(getContext(),notificationFolderBean);
    }

    /**
     * Calls made before onCreateView has assigned tvMessageTips are ignored.
     */
    @Override
    public void setNotificationTabCount(int msgCount) {
        if (tvMessageTips==null){
            return;
        }

        // Counts above 99 show 99+ in a 48 dp container. For example, 150 shows 99+, while the
        // launcher badge below still receives 150; 1 to 99 show the number in 40 dp.
        if (msgCount > 0) {
            if(msgCount > 99){
                tvMessageTips.setText("99+");
                setRlMessageView(48);
            }else {
                tvMessageTips.setText(msgCount + "");
                setRlMessageView(40);
            }

            tvMessageTips.setVisibility(View.VISIBLE);
            ivMessageTips.setVisibility(View.GONE);
            // if msgCount more than 0
            ShortcutBadger.applyCount(XSLApplicationLike.getInstance(), msgCount);
        } else if (msgCount < 0) {
            tvMessageTips.setVisibility(View.GONE);
            ivMessageTips.setVisibility(View.VISIBLE);
            setRlMessageView(40);
            ShortcutBadger.removeCount(XSLApplicationLike.getInstance());
        } else {
            // Zero hides both indicators, shrinks the container to 36 dp and clears the launcher
            // badge.
            tvMessageTips.setVisibility(View.GONE);
            ivMessageTips.setVisibility(View.GONE);
            setRlMessageView(36);
            ShortcutBadger.removeCount(XSLApplicationLike.getInstance());
        }
    }

    /**
     * Converts dp to pixels for the current screen. The cast requires rlMessage's parent to be a
     * RelativeLayout, and setLayoutParams is what triggers the new layout pass.
     */
    private void setRlMessageView(int width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMessage.getLayoutParams();
        layoutParams.width = ScreenUtil.dip2px(getContext(), width);
        rlMessage.setLayoutParams(layoutParams);
    }

    /**
     * Passes the created view to the analytics helper so tracking can attach to it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Forwards visibility hints to the analytics helper for the cases where a pager drives this
     * fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
