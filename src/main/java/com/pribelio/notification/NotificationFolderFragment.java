/*
 * Shows the message centre's list of notification folders, with pull-to-refresh, an empty view, a
 * no-network or error panel, and a prompt to turn on push notifications. The fragment acts as the
 * presenter's Viewer: NotificationFolderPresenter loads folders and calls back into refresh,
 * openPush and the network methods, which swap the visible panels and pass the unread total to the
 * host activity through OnFragmentInteractionListener. Setup follows the lifecycle: arguments are
 * read in onCreate, and views, adapter, presenter and a local login/logout receiver are built in
 * onCreateView. The presenter and receiver are torn down again in onDestroyView.
 */
package com.pribelio.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.pribelio.notification.bean.NotificationFolderBean;
import com.pribelio.notification.component.LoadMoreRecyclerView;
import com.pribelio.notification.component.NotificationFolderAdapter;
import com.pribelio.notification.component.WrapContentLinearLayoutManager;
import com.pribelio.notification.service.NotificationServiceUtils;
import com.pribelio.notification.utils.NotificationTrack;
import com.pribelio.notification.utils.PushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心fragment 的Activity需要实现OnFragmentInteractionListener接口<br>
 * 使用newInstance的初始化方法<br>
 * 重写BroadcastReceiver的OnReceiver方法，用于处理登录退出<br>     
 * 可以传参：title_bar_color:消息中心标题背景色，eg:"#363636";<br>
 * title_bar_text_color：消息中心标题字体颜色，eg:"#ffffff";
 */
public class NotificationFolderFragment extends Fragment implements
        NotificationFolderPresenter.Viewer {

    /**
     * Bundle keys for the arguments that newInstance writes and onCreate reads back; both sides
     * must use the same keys.
     */
    private static final String TITLE_BAR_COLOR = "titleBarColor";
    private static final String TITLE_BAR_TEXT_COLOR = "titleBarTextColor";
    private static final String TITLE_BAR_TITLE = "titleBarTitle";

    private static final String IS_HIDE_SHADOW = "isHideShadow";
    private static final String IS_HIDE_TITLE = "isHideTitle";

    /**
     * Local broadcast actions that make the list reload; two distinct logout actions are listened
     * for alongside the login action.
     */
    public static final String LOGOUT_REGISTER_ACTION = "xsl.usercenter.logout.DONE";
    public static final String LOGIN_REGISTER_ACTION = "xsl.usercenter.login.DONE";
    public static final String LOGOUT_REGISTER_ACTION1 = "com.Aprocotforest.ACTION_LOGIN_OUT";

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while a view
     * exists.
     */
    private NotificationFolderPresenter notificationFolderPresenter;
    private NotificationFolderAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private LoginRegisterReceiver loginRegisterReceiver;
    private OnFragmentInteractionListener mListener;
    private ViewGroup networkLayout;
    private View listLayout;
    private TextView emptyView;
    private View openPushLayout;

    private String titleBarColor;
    private String titleBarTextColor;
    private String titleBarTitle;
    private boolean isHideShadow;
    private boolean isHideTitle;

    public NotificationFolderFragment() {}

    /**
     * @param titleBarColor     title_bar_color
     * @param titleBarTextColor title_bar_text_color
     * @return A new instance of fragment NotificationFolderFragment.
     */
    public static NotificationFolderFragment newInstance(String titleBarColor,
                                                         String titleBarTextColor,
                                                         boolean isHideShadow,
                                                         boolean isHideTitle) {
        // Leaves the title text unset, so the layout's default title shows unless isHideTitle
        // hides the bar.
        NotificationFolderFragment fragment = new NotificationFolderFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_BAR_COLOR, titleBarColor);
        args.putString(TITLE_BAR_TEXT_COLOR, titleBarTextColor);
        args.putBoolean(IS_HIDE_SHADOW, isHideShadow);
        args.putBoolean(IS_HIDE_TITLE, isHideTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public static NotificationFolderFragment newInstance(String titleBarTitle,
                                                         String titleBarColor,
                                                         String titleBarTextColor,
                                                         boolean isHideShadow) {
        // Always keeps the title bar visible and sets its text; the colours use the same keys as
        // the other overload.
        NotificationFolderFragment fragment = new NotificationFolderFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_BAR_COLOR, titleBarColor);
        args.putString(TITLE_BAR_TEXT_COLOR, titleBarTextColor);
        args.putBoolean(IS_HIDE_SHADOW, isHideShadow);
        args.putBoolean(IS_HIDE_TITLE, false);
        args.putString(TITLE_BAR_TITLE, titleBarTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 绑定事件
     *
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once, because item clicks and tab
        // counts are sent to it without any check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * 获取配色参数
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its default: the strings stay null, which leaves the
        // title text and colours as the layout has them, and the flags stay false.
        if (getArguments() != null) {
            titleBarTitle = getArguments().getString(TITLE_BAR_TITLE);
            titleBarColor = getArguments().getString(TITLE_BAR_COLOR);
            titleBarTextColor = getArguments().getString(TITLE_BAR_TEXT_COLOR);
            isHideShadow = getArguments().getBoolean(IS_HIDE_SHADOW);
            isHideTitle = getArguments().getBoolean(IS_HIDE_TITLE);
        }
    }

    /**
     * 初始化View
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_folder, container, false);
        listLayout = view.findViewById(R.id.list_layout);
        openPushLayout = view.findViewById(R.id.open_push_layout);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.notification_recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        networkLayout = (ViewGroup) view.findViewById(R.id.network_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources()
                .getColor(R.color.xsl_main));
        if (isHideShadow) {
            view.findViewById(R.id.shadow).setVisibility(View.GONE);
        }
        TextView titleBar = (TextView) view.findViewById(R.id.title_bar);
        if (isHideTitle) {
            titleBar.setVisibility(View.GONE);
        }
        // Only a non-empty title replaces the layout's text; null or "" keeps the default.
        if (!TextUtils.isEmpty(titleBarTitle)) {
            titleBar.setText(titleBarTitle);
        }
        // The adapter starts empty and is filled by refresh; each item tap goes to the host and is
        // logged with the folder's name.
        adapter = new NotificationFolderAdapter(new ArrayList<>(), (itemView, notificationFolderBean) -> {
            mListener.notificationItemClick(itemView, notificationFolderBean);
            NotificationTrack.click("消息中心页", notificationFolderBean.getName());
        });
        recyclerView.setAdapter(adapter);
        // Applies the optional colours to the title bar; see setTitleBarColor for missing or bad
        // values.
        setTitleBarColor(view);


        // The presenter is created and started once per view, since onDestroyView stops and drops
        // it; a stopped presenter delivers nothing.
        if (notificationFolderPresenter == null) {
            notificationFolderPresenter = new NotificationFolderPresenter(getContext(), this);
            notificationFolderPresenter.start();
        }


        // Pull-to-refresh and the network panel both reuse the presenter's refresh, which checks
        // connectivity again before loading.
        swipeRefreshLayout.setOnRefreshListener(() -> notificationFolderPresenter.refresh());

        networkLayout.setOnClickListener(v -> {
            // The panel is hidden before reloading so that a new failure can show it again through
            // showNetworkView.
            networkLayout.setVisibility(View.GONE);
            notificationFolderPresenter.refresh();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Registered for each view and unregistered in onDestroyView, matching the lifetime of the
        // presenter it calls.
        registerLoginReceiver();

        return view;
    }


    /**
     * 显示开启推送前提示
     */
    @Override
    public void openPush() {
        // Makes the prompt visible and turns the first five characters of the prompt string into a
        // tappable, orange, non-underlined link.
        openPushLayout.setVisibility(View.VISIBLE);
        TextView openPushText = (TextView) openPushLayout.findViewById(R.id.open_push);

        SpannableString spContent = new SpannableString(getContext().getResources()
                .getString(R.string.notification_open_push_now));
        spContent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Tapping the link opens the system notification settings through PushUtils and
                // hides the prompt; clearing the highlight colour stops the tap from leaving a
                // coloured background.
                if (view instanceof TextView) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                }
                PushUtils.openNotification(getContext());
                openPushLayout.setVisibility(View.GONE);
                NotificationTrack.click("消息中心页", "去开启");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#ff9036"));
                ds.clearShadowLayer();
            }
        }, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span is
        // only drawn. The span is appended, so it follows any text the layout already holds.
        openPushText.setMovementMethod(LinkMovementMethod.getInstance());
        openPushText.append(spContent);
        // The close icon only hides the prompt and logs the choice; push settings are left as they
        // are.
        openPushLayout.findViewById(R.id.open_push_close)
                .setOnClickListener(v -> {
                    openPushLayout.setVisibility(View.GONE);
                    NotificationTrack.click("消息中心页", "关闭");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
    }

    /**
     * 设置无消息
     */
    @Override
    public void setNoNotification() {
        // Stops the spinner, shows the empty view and hides the network panel, and leaves the list
        // layout's visibility unchanged; each change is skipped when the view already has that
        // value.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (View.GONE != networkLayout.getVisibility()) {
            networkLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示无网络提示
     */
    @Override
    public void setNoNetwork() {
        // No connection: shows the no-network picture and hides the tap-to-refresh hint.
        showNetworkView(R.string.notification_no_network,
                com.obleren.xDesign.R.drawable.xsl_pic_no_net,
                false);
    }

    /**
     * 显示网络错误提示
     */
    @Override
    public void setNetworkError() {
        // A failed request: shows the error picture together with the refresh hint, since tapping
        // the panel retries the load.
        showNetworkView(R.string.notification_network_error,
                com.obleren.xDesign.R.drawable.xsl_pic_net_error,
                true);
    }

    /**
     * Stops the spinner, then swaps in the network panel only when the adapter has no folders.
     * When data is already listed, the list stays and no panel appears.
     */
    public void showNetworkView(int networkTipStringRes, int drawable, boolean needRefresh) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (adapter.getDatasource() == null || adapter.getDatasource().size() == 0) {
            if (View.GONE != listLayout.getVisibility()) {
                listLayout.setVisibility(View.GONE);
            }

            // Reached after the list is hidden, so if the panel or context is gone, the call ends
            // with the list hidden and no panel shown.
            if (networkLayout == null || getContext() == null) {
                return;
            }

            if (needRefresh) {
                networkLayout.findViewById(R.id.refresh_text).setVisibility(View.VISIBLE);
            } else {
                networkLayout.findViewById(R.id.refresh_text).setVisibility(View.GONE);
            }

            TextView noNetwork = (TextView) networkLayout.findViewById(R.id.network_text);
            // Text and top drawable both come from the given resource ids, for example
            // notification_no_network with xsl_pic_no_net from setNoNetwork.
            noNetwork.setText(networkTipStringRes);
            noNetwork.setCompoundDrawablesWithIntrinsicBounds(null,
                    getContext().getResources().getDrawable(drawable),
                    null, null);
            if (networkLayout.getVisibility() != View.VISIBLE) {
                networkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新
     */
    @Override
    public void refresh(List<NotificationFolderBean> folderBeans) {
        adapter.refresh(folderBeans);
        // Null and empty lists are both treated as having no messages: the empty view shows and
        // the host's tab count is set to 0. Otherwise the list is shown and the count is computed
        // by NotificationServiceUtils over the new list.
        if (folderBeans == null || folderBeans.size() == 0) {
            setNoNotification();
            mListener.setNotificationTabCount(0);
        } else {
            if (View.GONE != emptyView.getVisibility()) {
                emptyView.setVisibility(View.GONE);
            }
            if (listLayout.getVisibility() != View.VISIBLE) {
                listLayout.setVisibility(View.VISIBLE);
            }
            setTabCount(folderBeans);
        }
        // The spinner is stopped last in both branches, which ends a refresh started by
        // pull-to-refresh.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setTabCount(List<NotificationFolderBean> folderBeans) {
        mListener.setNotificationTabCount(NotificationServiceUtils
                .getNotificationCount(folderBeans));
    }

    @Override
    public void addNotification(NotificationFolderBean folderBean) {
        adapter.addNotification(folderBean);
        // The count is recomputed over the adapter's whole data source after the append, not only
        // over the new folder.
        setTabCount(adapter.getDatasource());
    }

    /**
     * 消息中心fragment 的Activity需要实现OnFragmentInteractionListener接口
     */
    public interface OnFragmentInteractionListener {
        /**
         * 消息中心列表点击事件
         *
         * @param view               View
         * @param notificationFolder NotificationFolder
         */
        void notificationItemClick(View view,
                                   NotificationFolderBean notificationFolder);

        /**
         * Receives the total from NotificationServiceUtils.getNotificationCount, or 0 when the
         * list is null or empty.
         */
        void setNotificationTabCount(int count);
    }

    /**
     * Parses both colour strings with Color.parseColor, for example "#363636". A null or
     * unparseable value throws and the exception is swallowed, so the remaining styling keeps the
     * layout defaults; because the background is applied first, a bad text colour alone still
     * keeps a valid background.
     */
    private void setTitleBarColor(View view) {
        try {
            TextView titleBar = (TextView) view.findViewById(R.id.title_bar);
            titleBar.setBackgroundColor(Color.parseColor(titleBarColor));
            titleBar.setTextColor(Color.parseColor(titleBarTextColor));
        } catch (Exception e) {
        }
    }

    /**
     * Destroy
     */
    @Override
    public void onDestroyView() {
        // The receiver and presenter are released along with the view because both update views
        // that are going away; the presenter is nulled so the next onCreateView builds and starts
        // a fresh one.
        unRegisterLoginReceiver();
        if (notificationFolderPresenter != null) {
            notificationFolderPresenter.stop();
            notificationFolderPresenter = null;
        }
        super.onDestroyView();
    }

    /**
     * 解绑
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment leaves its activity.
        mListener = null;
    }


    /**
     * 处理登录、退出广播
     */
    class LoginRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On login or logout, the network panel is hidden and the adapter is handed null
            // before the presenter reloads for the new session.
            PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
            if (View.GONE != networkLayout.getVisibility()) {
                networkLayout.setVisibility(View.GONE);
            }
            adapter.refresh(null);
            notificationFolderPresenter.refresh();
        }
    }

    private void registerLoginReceiver() {
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOGOUT_REGISTER_ACTION);
        intentFilter.addAction(LOGOUT_REGISTER_ACTION1);
        intentFilter.addAction(LOGIN_REGISTER_ACTION);
        // Uses LocalBroadcastManager, so only broadcasts sent through it within this app process
        // reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginRegisterReceiver, intentFilter);
    }

    private void unRegisterLoginReceiver() {
        // Guarded so that tearing down before any registration does nothing.
        if (loginRegisterReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginRegisterReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the following overrides only add analytics tracking after the normal lifecycle
        // step.
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
}
