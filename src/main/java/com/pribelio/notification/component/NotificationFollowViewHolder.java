/*
 * Binds a follow-template notification row and runs its action button. setNotification fills the
 * title, time, an optional round icon, subtitle and description, sets the title's width, and shows
 * the first component as a button. A tap posts to the component URL through applySchedulers. A
 * true result then reports the item read with the component id, updates bean and button, and posts
 * a FollowUpEvent. boundBean holds the last bound bean, so async callbacks touch the button only
 * while the holder still shows that bean.
 */
package com.pribelio.notification.component;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.pribelio.notification.R;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.eventBus.FollowUpEvent;
import com.pribelio.notification.eventBus.NotificationEventBus;
import com.pribelio.notification.service.NotificationHttpClient;
import com.pribelio.notification.service.NotificationServiceUtils;
import com.pribelio.notification.utils.NotificationTrack;
import com.pribelio.notification.utils.PushUtils;
import com.pribelio.notification.utils.XSLGlideUrls;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * <p>描述：关注联动的模板</p>
 */
public class NotificationFollowViewHolder extends RecyclerView.ViewHolder implements NotificationViewHolderInterface {

    private final ImageView icon;
    private final TextView title;
    private final TextView subTitle;
    private final TextView description;
    private final TextView time;
    private final TextView button;
    /**
     * Compared by identity in the async callbacks.
     */
    private NotificationBean boundBean;

    public NotificationFollowViewHolder(View view) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.sub_title);
        description = (TextView) view.findViewById(R.id.description);
        time = (TextView) view.findViewById(R.id.time);
        button = (TextView) view.findViewById(R.id.button);
    }

    @Override
    public void setNotification(final NotificationBean notificationBean, String notificationTagName) {
        // Stored before the null checks, so after a rebind, even to null, callbacks from an
        // earlier bean leave the button alone.
        boundBean = notificationBean;
        // A null bean leaves every view unchanged; null content only clears the title.
        if (notificationBean == null) {
            return;
        }
        if (notificationBean.getContent() == null) {
            title.setText("");
            return;
        }
        time.setText(PushUtils.getDate(notificationBean.getCreatedTimestamp()));
        title.setText(notificationBean.getContent().getTitle());

        if (!TextUtils.isEmpty(notificationBean.getContent().getIcon())) {
            icon.setVisibility(View.VISIBLE);
            // Circle-cropped, with the default icon shown while loading and on error.
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(new CircleCrop())
                    .frame(1000000L)
                    .error(R.drawable.notification_icon_default)
                    .placeholder(R.drawable.notification_icon_default);
            XSLGlideUrls.loadImage(icon.getContext(), notificationBean.getContent().getIcon(), requestOptions)
                    .into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Title width in ems: 30 without a subtitle, 6 with a subtitle and a visible icon, 9 with
        // a subtitle and no icon.
        if (TextUtils.isEmpty(notificationBean.getContent().getSubTitle())) {
            subTitle.setVisibility(View.GONE);
            title.setMaxEms(30);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(notificationBean.getContent().getSubTitle());
            title.setMaxEms(icon.getVisibility() == View.VISIBLE ? 6 : 9);
        }

        if (TextUtils.isEmpty(notificationBean.getContent().getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(notificationBean.getContent().getDescription());
        }

        if (notificationBean.getContent().getComponents() == null ||
                notificationBean.getContent().getComponents().size() <= 0) {
            button.setVisibility(View.GONE);
            // Adds 4 only when the subtitle is shown, since otherwise the title is already at 30;
            // a subtitle, an icon and no components give 6 + 4 = 10.
            if (subTitle.getVisibility() == View.VISIBLE) {
                title.setMaxEms(title.getMaxEms() + 4);
            }
            return;
        }

        button.setVisibility(View.VISIBLE);
        List<NotificationBean.ContentBean.ComponentsBean> componentsList = notificationBean.getContent().getComponents();
        // Only the first component is used.
        final NotificationBean.ContentBean.ComponentsBean component = componentsList.get(0);

        // The read flag holds the id of the component already acted on (set below), so a match
        // shows the read label disabled; setting a new listener drops any action listener left on
        // this recycled view.
        if (component.getId() == notificationBean.getReadFlag()) {
            button.setText(component.getReadLabel());
            button.setEnabled(false);
            button.setOnClickListener(view -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            return;
        }

        button.setText(component.getLabel());
        button.setEnabled(true);
        button.setOnClickListener(view -> {

            // The POST runs when the observable is subscribed, on the scheduler applySchedulers
            // sets, and its boolean result goes to the subscriber.
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    // Skips the request if the subscriber has already gone.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(NotificationHttpClient.doPost(component.getUrl(), view.getContext()));
                        subscriber.onCompleted();
                    }
                }
            })
                    .compose(NotificationServiceUtils.applySchedulers())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // Only a true result from the post leads to the read call that carries
                            // the component id. The bean, the button and the event bus are updated
                            // only after that call succeeds. If either step fails, the button
                            // is enabled again, so it can be pressed again.
                            if (aBoolean) {
                                NotificationServiceUtils.readNotification(view.getContext(), notificationBean.getMessageTagId(), notificationBean.getId(), component.getId())
                                        .subscribe(baseResponse -> {
                                            // Storing the component id makes the next bind take
                                            // the read branch of the match check above.
                                            notificationBean.setReadFlag(component.getId());
                                            // The holder may have been bound to another bean
                                            // during the requests; the bean and the event are
                                            // updated in any case.
                                            if (boundBean == notificationBean) {
                                                button.setText(component.getReadLabel());
                                                button.setEnabled(false);
                                            }
                                            NotificationEventBus.notifyNewNotification(new FollowUpEvent());
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // 修改设置已读失败了。
                                                // 没办法了
                                                restoreButton(notificationBean);
                                            }
                                        });
                            } else {
                                restoreButton(notificationBean);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // 请求关注接口失败了
                            // 没办法了
                            restoreButton(notificationBean);
                        }
                    });
            // Disabled while the requests run, so further taps send no second POST.
            button.setEnabled(false);
            // Tracking records the tap when the request starts, not its result, with the component
            // id as the last field.
            NotificationTrack.click(notificationTagName, "" + notificationBean.getId(), notificationBean.getContent().getTitle(), "" + component.getId());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Re-enables only while the same bean is bound, so a failed request for an old item can't
     * enable another item's button.
     */
    private void restoreButton(NotificationBean notificationBean) {
        if (boundBean == notificationBean) {
            button.setEnabled(true);
        }
    }

    @Override
    public void setItemRead() {

    }
}
