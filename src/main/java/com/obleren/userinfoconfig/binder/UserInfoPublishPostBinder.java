/*
 * Binds a UserInfoResultBean as one post in a list. A post shows an optional month header, a
 * title, a "发布于：" line followed by the publisher, an optional image card and a video icon. The
 * header, card and icon are shown or hidden from the data on every bind, so recycled rows do not
 * keep an earlier item's state. A tap wraps the bean in a new UserInfoResultViewModel with a fixed
 * source page and records it through AnalyzerUtils, using UserInfoRoute.getDesc as the page name.
 * It then hands the model to the UserInfoViewListener.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.util.AnalyzerUtils;
import com.obleren.userinfoconfig.util.ImageLoaderUtils;
import com.obleren.userinfoconfig.util.UserInfoRoute;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoPublishPostBinder extends ItemViewBinder<UserInfoResultBean, UserInfoPublishPostBinder.ViewHolder> {

    private UserInfoViewListener viewListener;


    public UserInfoPublishPostBinder(UserInfoViewListener listener) {
        super();
        this.viewListener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_info_publish_child_item, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserInfoResultBean item) {

        holder.setValue(item, getPosition(holder),getAdapter().getItemCount(), viewListener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        LinearLayout publishMonth;
        TextView publishTime;
        TextView publisherTitle;
        ImageView publisherImg;
        TextView publisherDesc;
        ImageView videoIcon;
        CardView cardView;
        public View dashLine;
        ViewHolder(@NonNull View root) {
            super(root);
            // This field shadows RecyclerView.ViewHolder.itemView but is set to the same root
            // view, so both refer to one view.
            this.itemView = root;
            publishMonth = itemView.findViewById(R.id.ll_publish_month);
            publishTime = itemView.findViewById(R.id.tv_publisher_time);
            publisherTitle = itemView.findViewById(R.id.publisher_title);
            publisherImg = itemView.findViewById(R.id.publisher_img);
            publisherDesc = itemView.findViewById(R.id.publisher_description);
            videoIcon = itemView.findViewById(R.id.publisher_img_icon);
            cardView = itemView.findViewById(R.id.cardView);
        }

        public void setValue(UserInfoResultBean userInfoResultBean, int position,int itemCount, UserInfoViewListener viewListener) {

            // A non-empty monthTime shows the month header; a null or empty one hides it.
            publishMonth.setVisibility(TextUtils.isEmpty(userInfoResultBean.getMonthTime()) ? View.GONE : View.VISIBLE);
            publishTime.setText(userInfoResultBean.getMonthTime());
            publisherTitle.setText(userInfoResultBean.getTitle());
            publisherDesc.setText("发布于：" + userInfoResultBean.getPublisher());
            // The image card is hidden when picUrl is null or empty, but the image load is still
            // requested either way.
            cardView.setVisibility(TextUtils.isEmpty(userInfoResultBean.getPicUrl()) ? View.GONE : View.VISIBLE);
            ImageLoaderUtils.displayImageForIv(publisherImg, userInfoResultBean.getPicUrl());
            // Checking for empty first keeps equals from being called on a null action; only
            // "video" shows the icon.
            if (TextUtils.isEmpty(userInfoResultBean.getAction())) {
                videoIcon.setVisibility(View.GONE);
            } else {
                videoIcon.setVisibility(userInfoResultBean.getAction().equals("video") ? View.VISIBLE : View.GONE);
            }

            itemView.setOnClickListener(v -> {

                // A fresh view model is built from the bound bean on each tap. Its source page is
                // set to a fixed value before the model is used for the page name, tracking and
                // the listener.
                UserInfoResultViewModel modelCompat=new UserInfoResultViewModel(userInfoResultBean);
                modelCompat.setSourcePage("发布列表页");

                // Unlike the circle binder's check for "discuss", the page name here comes from
                // UserInfoRoute.getDesc for this model.
                String pageName = UserInfoRoute.getDesc(modelCompat);
                AnalyzerUtils.trackClickPageDetail(modelCompat.getSourcePage(), pageName, modelCompat.getId(), modelCompat.getTitle());
                viewListener.userInfoItemClick(itemView.getContext(), modelCompat, position);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        }
    }
}
