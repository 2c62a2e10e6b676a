/*
 * Shows the saved group notifications in a list, lets a logged-in user start a new group send, and
 * deletes an entry after a long press. onCreate binds the views, then initData loads the list
 * through getNotifications and creates the adapter. onResume reloads through refreshData, which
 * reuses that adapter. Both loaders store the result in the notifications field, which the inner
 * adapter reads on every call, so replacing that field and then calling notifyDataSetChanged is
 * what updates the rows. Each row is drawn by one of three item-view helpers, picked from the
 * message content.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class FollowupGroupNotificationHistoryActivity extends BaseActivity {
    private RelativeLayout createGroupSending;
    private LinearLayout defaultView;
    private ListView groupNotificationListView;
    private GroupNotificationListAdapter adapter;
    /**
     * Shared with GroupNotificationListAdapter, which reads it directly. It stays null until the
     * first load delivers, and the adapter is only created after that.
     */
    private List<FollowupGroupNotification> notifications;

    private LinearLayout back;

    public static void go(Context context) {
        context.startActivity(new Intent(context, FollowupGroupNotificationHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.followup_group_notification_history);
        // Order matters: initView must look up the views before initData and initListener use
        // them.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first display the list is queried by both
        // initData and this call. On later returns, such as coming back from a new group send,
        // only this reload runs.
        refreshData();
    }

    private void initData() {
        // The loading dialog is dismissed in the onCompleted callback, which getNotifications
        // fires after its single emission.
        ProgressDialogWrapper.showLoading(this);
        addSubscription(getNotifications()
                .subscribe(notifications -> {
                    this.notifications = notifications;
                    if (notifications.isEmpty()) {
                        defaultView.setVisibility(View.VISIBLE);
                        groupNotificationListView.setVisibility(View.GONE);
                    } else {
                        defaultView.setVisibility(View.GONE);
                        groupNotificationListView.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is built for each initData result. It keeps no list of its own
                    // and reads the notifications field set just above.
                    adapter = new GroupNotificationListAdapter();
                    groupNotificationListView.setAdapter(adapter);

                    // Scrolls to the last row. For example, with 5 entries the selection is index
                    // 4, so the end of the stored list is in view.
                    if (adapter.getCount() > 0) {
                        groupNotificationListView.setSelection(adapter.getCount() - 1);
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler(), () -> {
                    ProgressDialogWrapper.dismissLoading();
                }));
    }

    private void refreshData() {
        ProgressDialogWrapper.showLoading(this);
        addSubscription(getNotifications()
                .subscribe(notifications -> {
                    // Replacing the field before notifyDataSetChanged is what makes the existing
                    // adapter count and draw the new rows.
                    this.notifications = notifications;
                    if (notifications.isEmpty()) {
                        defaultView.setVisibility(View.VISIBLE);
                        groupNotificationListView.setVisibility(View.GONE);
                    } else {
                        defaultView.setVisibility(View.GONE);
                        groupNotificationListView.setVisibility(View.VISIBLE);
                    }

                    // adapter is still null if this result arrives before initData has built one.
                    // The field is updated anyway, so the adapter created later reads the new
                    // list.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }, e -> {
                    // Unlike initData, a failed reload shows a load error toast instead of passing
                    // the error to the empty handler.
                    showToast(getString(R.string.load_error));
                }, () -> {
                    ProgressDialogWrapper.dismissLoading();
                }));
    }

    /**
     * Each subscription queries the DAO again.
     */
    private Observable<List<FollowupGroupNotification>> getNotifications() {
        // Runs the DAO query on subscription, emits exactly one list and completes. The
        // isUnsubscribed check skips both calls when the subscriber has already unsubscribed.
        return Observable.create((Subscriber<? super List<FollowupGroupNotification>> subscriber) -> {
            List<FollowupGroupNotification> notifications = FollowupDao.getInstance().loadGroupNotifications();
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(notifications);
                subscriber.onCompleted();
            }
        })
                .compose(RxUtils.applySchedulers());
    }

    private void initListener() {
        createGroupSending.setOnClickListener(view -> {
            // Without a login the button only shows the login dialog. The click is tracked on both
            // paths, so trackViewOnClick comes before the early return.
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(FollowupGroupNotificationHistoryActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            SelectGroupSendPatientActivity.go(this);
            MedChartDataAnalyzer.trackClick("群发通知页", "新建群发");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Returning true consumes the long press, so no normal item click follows it. The pressed
        // notification is fetched from the adapter at position i.
        groupNotificationListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            showDeletePopupWindow(adapterView.getContext(), view, ((FollowupGroupNotification) adapterView.getAdapter().getItem(i)));
            return true;
        });
    }

    /**
     * Builds a fixed-size popup holding one delete action for the pressed notification and places
     * it from the row's screen position.
     */
    private void showDeletePopupWindow(Context context, View parent, final FollowupGroupNotification notification) {
        // Inflated without a parent because the PopupWindow is given an explicit width and height
        // from dimension resources.
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.followup_group_notification_popup, null, true);
        PopupWindow popupWindow = new PopupWindow(contentView,
                context.getResources().getDimensionPixelSize(R.dimen.browse_pp_w1),
                context.getResources().getDimensionPixelSize(R.dimen.popup_window_height));
        TextView content = (TextView) contentView.findViewById(R.id.group_notification_popup_content);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the popup dismiss it. On older platform versions outside-touch dismissal only
        // works once a background is set.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Filled with the row's [x, y] on screen. With TOP|RIGHT gravity these are applied as
        // offsets from the top-right corner.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
                location[0], location[1]);
        popupWindow.update();

        content.setOnClickListener(view -> {
            // The popup closes before the removal starts, so it cannot be tapped twice during the
            // delete.
            popupWindow.dismiss();
            ProgressDialogWrapper.showLoading(context);
            Observable.create((Subscriber<? super Void> subscriber) -> {
                // The removal by UID is wrapped in an Observable so it goes through
                // RxUtils.applySchedulers, the same way the load does.
                FollowupDao.getInstance().removeGroupNotification(notification.getUID());

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            })
                    .compose(RxUtils.applySchedulers())
                    .subscribe((aVoid) -> {
                        ProgressDialogWrapper.dismissLoading();
                        // refreshData queries the DAO again, so the removed entry disappears, and
                        // a list that is now empty switches to the default view.
                        refreshData();
                    });
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initView() {
        initTitleBar();

        createGroupSending = (RelativeLayout) findViewById(R.id.followup_group_sending_new);
        defaultView = (LinearLayout) findViewById(R.id.group_notification_default_area);
        groupNotificationListView = (ListView) findViewById(R.id.group_notification_list);
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText(R.string.group_notification_history_title);
    }

    private class GroupNotificationListAdapter extends BaseAdapter {

        /**
         * These constants are also the view-type indexes used for ListView recycling, so they must
         * stay in the range 0 to getViewTypeCount() - 1.
         */
        public static final int TEXT_ITEM = 0;
        public static final int IMAGE_ITEM = 1;
        public static final int LINK_ITEM = 2;

        @Override
        public int getViewTypeCount() {
            // Must equal the number of type constants. ListView recycles views per type, which
            // keeps the holder cast on convertView's tag in getView valid.
            return 3;
        }

        @Override
        public int getCount() {
            // Reads the activity field directly. It is only called after setAdapter, which happens
            // once the field has been set.
            return notifications.size();
        }

        @Override
        public FollowupGroupNotification getItem(int i) {
            return notifications.get(i);
        }

        @Override
        public int getItemViewType(int position) {
            // Text is tested first, then image, and everything else is a link. For example,
            // content "hi" with one image fails both checks and becomes LINK_ITEM.
            if (isTextItem(getItem(position).getContent())) {
                return TEXT_ITEM;
            } else if (isImageItem(getItem(position).getContent())) {
                return IMAGE_ITEM;
            }

            return LINK_ITEM;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);
            switch (itemType) {
                case TEXT_ITEM:
                    // A non-null convertView is a recycled row of the same type, so it is only
                    // inflated when null.
                    if (convertView == null) {
                        convertView = FollowupGroupNotificationTextItemView.init(parent.getContext());
                    }

                    FollowupGroupNotificationTextItemView.TextViewHolder textHolder = (FollowupGroupNotificationTextItemView.TextViewHolder) convertView.getTag();
                    FollowupGroupNotificationTextItemView.setGroupNotification(parent.getContext(), getItem(position),
                            textHolder);
                    break;
                case IMAGE_ITEM:
                    if (convertView == null) {
                        convertView = FollowupGroupNotificationImageItemView.init(parent.getContext());
                    }
                    FollowupGroupNotificationImageItemView.ImageViewHolder imageHolder = (FollowupGroupNotificationImageItemView.ImageViewHolder) convertView.getTag();
                    FollowupGroupNotificationImageItemView.setGroupNotification(parent.getContext(), getItem(position),
                            imageHolder);
                    break;
                case LINK_ITEM:
                    if (convertView == null) {
                        convertView = FollowupGroupNotificationLinkItemView.init(parent.getContext());
                    }
                    FollowupGroupNotificationLinkItemView.LinkViewHolder linkHolder = (FollowupGroupNotificationLinkItemView.LinkViewHolder) convertView.getTag();
                    FollowupGroupNotificationLinkItemView.setGroupNotification(parent.getContext(), getItem(position),
                            linkHolder);
                    break;
                default:
                    break;
            }

            return convertView;
        }

        /**
         * A text row needs non-blank content and no images and no voice entries.
         */
        private boolean isTextItem(FollowupGroupNotificationMessage content) {
            return StringUtils.isNotBlank(content.getContent())
                    && content.getImages().size() == 0
                    && content.getVoice().size() == 0;
        }

        /**
         * An image row needs null or empty content and at least one image. Whitespace-only content
         * with images fails both this check and isTextItem, so it is shown as a link.
         */
        public boolean isImageItem(FollowupGroupNotificationMessage content) {
            return StringUtils.isNullOrEmpty(content.getContent())
                    && content.getImages().size() > 0;
        }
    }
}
