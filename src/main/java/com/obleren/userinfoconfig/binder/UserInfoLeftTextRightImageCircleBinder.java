/*
 * Binds a UserInfoResultViewModel as a card with title, tag, image, view and comment counts, a
 * reward marker, a description and a duration label. The common fields are set first for every
 * item. The action then decides the description and whether the duration label shows, and an empty
 * action hides both and removes the click listener. A tap records a page description through
 * AnalyzerUtils and passes the item and its bind-time position to the UserInfoViewListener given
 * to the constructor. It then reports the click to Sensors Data tracking.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.util.AnalyzerUtils;
import com.obleren.userinfoconfig.util.ImageLoaderUtils;
import com.obleren.userinfoconfig.util.NumUtils;
import com.obleren.userinfoconfig.util.TextViewUtils;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoLeftTextRightImageCircleBinder extends ItemViewBinder<UserInfoResultViewModel, UserInfoLeftTextRightImageCircleBinder.ViewHolder> {



    /**
     * Passed to every holder on bind and called by its click listener without a null check, so it
     * must be non-null for items that have an action.
     */
    private UserInfoViewListener viewListener;

    public UserInfoLeftTextRightImageCircleBinder(UserInfoViewListener listener) {
        super();
        this.viewListener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_info_left_text_right_image_group, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserInfoResultViewModel item) {

        holder.setValue(item,getPosition(holder),viewListener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        TextView tag;
        TextView description;
        ImageView imageView;
        TextView videoPlay;
        LinearLayout statisView;
        TextView browse,reply;
        ImageView redView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.group_container);
            title = itemView.findViewById(R.id.group_title);
            browse = itemView.findViewById(R.id.group_browse);
            reply = itemView.findViewById(R.id.group_reply);
            description = itemView.findViewById(R.id.group_description);
            imageView = itemView.findViewById(R.id.group_imageView);
            tag = itemView.findViewById(R.id.group_text_tag);
            statisView = itemView.findViewById(R.id.ll_group_statis);
            videoPlay = itemView.findViewById(R.id.tv_video_play);
            redView = itemView.findViewById(R.id.img_red);
        }

        public void setValue(UserInfoResultViewModel userInfoResultBean, int position, UserInfoViewListener viewListener) {

            TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getTitle());
            TextViewUtils.setTextAndVisibility(tag, userInfoResultBean.getTag());
            ImageLoaderUtils.displayImageForIv(imageView, userInfoResultBean.getPicUrl());

            // A missing statistics object hides the whole counts row. Otherwise both counts are
            // formatted by NumUtils.formatNum and the row is made visible again, which a recycled
            // holder needs if it was hidden before.
            if (userInfoResultBean.getStatistics() == null) {
                statisView.setVisibility(View.GONE);
            } else {
                TextViewUtils.setTextAndVisibility(browse, NumUtils.formatNum(userInfoResultBean.getStatistics().getViewCount()));
                TextViewUtils.setTextAndVisibility(reply, NumUtils.formatNum(userInfoResultBean.getStatistics().getCommentCount()));
                statisView.setVisibility(View.VISIBLE);
            }

            // Set on every bind in both directions, so a recycled holder never keeps the reward
            // marker of an earlier item.
            redView.setVisibility(userInfoResultBean.isReward() ? View.VISIBLE : View.GONE);
            // An empty action binds the common fields above but gets no description, duration
            // label or click handling.
            if (TextUtils.isEmpty(userInfoResultBean.getAction())) {
                videoPlay.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                container.setOnClickListener(null);
                return;
            }
            String action = userInfoResultBean.getAction();
            // A switch on a null String throws, and the early return above makes sure the action
            // here is non-empty.
            switch (action) {
                case "video":
                    videoPlay.setVisibility(View.VISIBLE);
                    videoPlay.setText(userInfoResultBean.getVideoConsumeTime());
                    // The description joins time and publisher with one space; for example, time
                    // "10:30" and publisher "P" give "10:30 P".
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getTime() + " " + userInfoResultBean.getPublisher());

                    break;
                case "medicalCase":
                    // For medical cases the description is the publisher alone, and tag, title and
                    // image are written again with the same getters used above.
                    videoPlay.setVisibility(View.GONE);
                    TextViewUtils.setTextAndVisibility(tag, userInfoResultBean.getTag());
                    TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getTitle());
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getPublisher());
                    ImageLoaderUtils.displayImageForIv(imageView, userInfoResultBean.getPicUrl());
                    break;
                default:
                    // Any other action, including "discuss", hides the duration label and uses the
                    // same time-and-publisher description as video.
                    videoPlay.setVisibility(View.GONE);
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getTime() + " " + userInfoResultBean.getPublisher());
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the action "discuss" is labelled 讨论帖 for tracking; every other action,
                    // including video and medicalCase, is labelled 云课堂.
                    String pageDesc = userInfoResultBean.getAction().equals("discuss") ? "讨论帖" : "云课堂";
                    AnalyzerUtils.trackClickPageDetail(userInfoResultBean.getSourcePage(), pageDesc, userInfoResultBean.getId(), userInfoResultBean.getTitle());
                    // Navigation is left to the listener, unlike the book and medical binders,
                    // which route directly through UserInfoRoute.
                    viewListener.userInfoItemClick(v.getContext(), userInfoResultBean, position);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
