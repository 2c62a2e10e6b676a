/*
 * Binds a UserInfoResultViewModel as a card with tag, title, description and image. Content is
 * written only for the action "medicalCase", where the description shows the publisher. An empty
 * action clears every view and removes the click listener, while any other action writes nothing
 * but still gets a click listener. A tap on the card container routes the item and its bind-time
 * position through UserInfoRoute.route, then reports the click to Sensors Data tracking.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.util.ImageLoaderUtils;
import com.obleren.userinfoconfig.util.TextViewUtils;
import com.obleren.userinfoconfig.util.UserInfoRoute;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoLeftTextRightImageMedicalBinder extends ItemViewBinder<UserInfoResultViewModel, UserInfoLeftTextRightImageMedicalBinder.ViewHolder> {

    public UserInfoLeftTextRightImageMedicalBinder() {
        super();
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_info_left_text_right_image_medical, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserInfoResultViewModel item) {

        // The click listener installed in setValue captures the adapter position read here.
        holder.setValue(item,getPosition(holder));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        TextView tag;
        TextView description;
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // medical_container, not the whole item view, is what receives clicks.
            container = itemView.findViewById(R.id.medical_container);
            title = itemView.findViewById(R.id.medical_title);
            description = itemView.findViewById(R.id.medical_description);
            imageView = itemView.findViewById(R.id.medical_imageView);
            tag = itemView.findViewById(R.id.medical_text_tag);
        }

        public void setValue(UserInfoResultViewModel userInfoResultBean, int position) {

            // With no action the views are cleared and the click listener is removed.
            if (TextUtils.isEmpty(userInfoResultBean.getAction())) {
                tag.setText(null);
                title.setText(null);
                description.setText(null);
                imageView.setImageDrawable(null);
                container.setOnClickListener(null);
                return;
            }
            // The early return guarantees a non-empty action, so the String switch below cannot
            // throw on null.
            String action = userInfoResultBean.getAction();
            switch (action) {
                //医学案例
                case "medicalCase":
                    TextViewUtils.setTextAndVisibility(tag, userInfoResultBean.getTag());
                    TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getTitle());
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getPublisher());
                    ImageLoaderUtils.displayImageForIv(imageView, userInfoResultBean.getPicUrl());
                    break;
                // Other non-empty actions leave the views as the previous bind left them, but they
                // still get the listener below.
                default:
            }
            // Replaces any listener from an earlier bind, so each tap uses the latest item and
            // position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoRoute.route(v.getContext(), userInfoResultBean,position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
