/*
 * Binds one notification to a list row and runs the row's optional action button. setNotification
 * picks read or unread colors, hides empty fields and shows a button only from the first content
 * component. A tap posts to the component URL on an io thread, then calls the read endpoint. On
 * success it stores the component id in readFlag, shows the read label and publishes a
 * FollowUpEvent. RecyclerView reuses holders, so boundNotification records the current item and
 * each async callback checks it before touching the button.
 */
package com.pribelio.notification.component;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import rx.Observable;

public class NotificationSystemViewHolder extends RecyclerView.ViewHolder implements NotificationViewHolderInterface {
    private ImageView imageView;
    private TextView title;
    private ImageView point;
    private TextView subTitle;
    private TextView description;
    private TextView date;
    private Button button;
    /**
     * Set on each non-null bind. Async callbacks compare it by identity with the notification they
     * captured, so a reused row is never changed for an earlier item.
     */
    private NotificationBean boundNotification;

    public NotificationSystemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        point = itemView.findViewById(R.id.point);
        subTitle = itemView.findViewById(R.id.sub_title);
        description = itemView.findViewById(R.id.description);
        date = itemView.findViewById(R.id.date);
        button = itemView.findViewById(R.id.button);
    }

    @Override
    public void setNotification(NotificationBean notification, String pageName) {
        // A null notification returns early, leaving the previous item's views and
        // boundNotification as they were.
        if (null == notification) {
            return;
        }
        boundNotification = notification;
        // readFlag 0: unread
        if (notification.getReadFlag() == 0) {
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_title));
            subTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_sub_title));
            description.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_description));
            date.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_date));
            // showFlag decides the unread dot only here; the read branch always hides it.
            if(notification.isShowFlag()) {
                point.setVisibility(View.VISIBLE);
            }else{
                point.setVisibility(View.GONE);
            }
        } else {
            // Any nonzero readFlag counts as read, including a component id stored after an
            // action.
            setItemRead();
        }
        // The date is set before the content check, so it still shows when content is null.
        date.setText(PushUtils.getDate(notification.getCreatedTimestamp()));
        // With no content, the row keeps only the blank title and the date. Returning here also
        // skips setting a new button listener, but the button is hidden.
        if (null == notification.getContent()) {
            subTitle.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            title.setText("");
            return;
        }
        if(TextUtils.isEmpty(notification.getContent().getImage())){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            // Glide loads the image through GlideRoundTransform with centerCrop. frame takes
            // microseconds, so 1000 * 1000 picks the frame at one second when the source is a
            // video. The default drawable shows while loading and on error.
            XSLGlideUrls.loadImage(imageView.getContext()
                    , notification.getContent().getImage()
                    , RequestOptions.bitmapTransform(new GlideRoundTransform(16, GlideRoundTransform.ScaleType.centerCrop))
                        .frame(1000 * 1000).error(R.drawable.notification_image_default).placeholder(R.drawable.notification_image_default))
                    .into(imageView);
        }
        title.setText(notification.getContent().getTitle());
        if (TextUtils.isEmpty(notification.getContent().getSubTitle())) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(notification.getContent().getSubTitle());
        }
        if (TextUtils.isEmpty(notification.getContent().getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(notification.getContent().getDescription());
        }
        // Only the first component drives the button; any further components are ignored.
        if(notification.getContent().getComponents() == null || notification.getContent().getComponents().size()<=0){
            button.setVisibility(View.GONE);
        }else{
            button.setVisibility(View.VISIBLE);
            NotificationBean.ContentBean.ComponentsBean component = notification.getContent().getComponents().get(0);
            // readFlag doubles as the done marker, since a successful action stores the component
            // id in it. For a component with id 3, readFlag 3 shows the read label disabled, while
            // readFlag 0 shows the action label enabled.
            if(component.getId() == notification.getReadFlag()){
                button.setText(component.getReadLabel());
                button.setEnabled(false);
                // A listener is still set so that a reused row drops the action listener of a
                // previous item; this one only records the click.
                button.setOnClickListener(v->{ SensorsDataAutoTrackHelper.trackViewOnClick(v); });
            }else{
                button.setText(component.getLabel());
                button.setEnabled(true);
                button.setOnClickListener(v->{
                    // doPost blocks on the network, so it runs inside this Observable.
                    // applySchedulers subscribes it on the io scheduler and observes on the main
                    // thread, where the callbacks below update views.
                    Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(NotificationHttpClient.doPost(component.getUrl(), v.getContext()));
                            subscriber.onCompleted();
                        }
                    }).compose(NotificationServiceUtils.applySchedulers()).subscribe(r->{
                       // Only a true result (HTTP 200 or 204) leads to the read call. Errors from
                       // either call are swallowed and leave the button enabled again.
                       if(r){NotificationServiceUtils.readNotification(v.getContext(), notification.getMessageTagId(), notification.getId(), component.getId())
                                    .subscribe(rs->{
                                        // Updating the bean itself makes a later rebind of this
                                        // item take the done branch.
                                        notification.setReadFlag(component.getId());
                                        // The row may now show another notification, so it is only
                                        // updated if it still holds this one.
                                        if (boundNotification == notification) {
                                            button.setText(component.getReadLabel());
                                            button.setEnabled(false);
                                        }
                                        // Posted to the shared bus, where subscribers of
                                        // eventsOfType(FollowUpEvent.class) receive it.
                                        NotificationEventBus.notifyNewNotification(new FollowUpEvent());
                                    },e->{ restoreButton(notification); });}else{ restoreButton(notification); }
                    },e->{ restoreButton(notification); });
                    // Disabled right after subscribing, before any result arrives, so repeated
                    // taps cannot start a second request. restoreButton re-enables it on failure.
                    button.setEnabled(false);
                    NotificationTrack.click(pageName,notification.getId()+"",notification.getContent().getTitle(),component.getId()+"");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v); });
            }
        }
    }

    /**
     * Re-enables the button after a failed action, but only if the holder still shows the
     * notification that failed.
     */
    private void restoreButton(NotificationBean notification) {
        if (boundNotification == notification) {
            button.setEnabled(true);
        }
    }

    /**
     * Applies the read color to all four texts and hides the unread dot; the later title color
     * call overrides the first one.
     */
    public void setItemRead() {
        title.setTextColor(title.getContext().getResources().getColor(R.color.color_notification_dark_gray));
        point.setVisibility(View.GONE);
        title.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
        subTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
        description.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
        date.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
    }
}
