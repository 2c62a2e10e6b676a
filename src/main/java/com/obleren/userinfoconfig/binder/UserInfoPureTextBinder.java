/*
 * Binds a UserInfoResultViewModel into a text-only list row with a title, a tag, one description
 * line, optional view and comment counts, and a reward marker. The binder inflates the layout,
 * then passes the item, its adapter position and the listener from its constructor to the holder,
 * which fills the views. The description depends on the action: the publisher alone for
 * calculator, drug, prescription, chineseMedicine, medicalCase and test, and time followed by
 * publisher for any other action. A click logs an analytics event, calls the listener with the
 * item and position, and then reports the click to the auto-track helper.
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

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.util.AnalyzerUtils;
import com.obleren.userinfoconfig.util.NumUtils;
import com.obleren.userinfoconfig.util.TextViewUtils;
import com.obleren.userinfoconfig.util.UserInfoRoute;
import com.obleren.userinfoconfig.views.UserInfoViewListener;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoPureTextBinder extends ItemViewBinder<UserInfoResultViewModel, UserInfoPureTextBinder.ViewHolder> {

    /**
     * Set once in the constructor and handed to the holder on every bind, so each row's click
     * calls this same listener.
     */
    private UserInfoViewListener viewListener;

    public UserInfoPureTextBinder(UserInfoViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.user_info_pure_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final UserInfoResultViewModel userInfoResultBean) {
        // The position is read at bind time and captured by the click handler, so a click reports
        // the position from the row's last bind.
        final int position = getPosition(holder);
        holder.setValue(userInfoResultBean, position, viewListener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once in the constructor, so binds do not search the view
         * hierarchy again.
         */
        RelativeLayout container;
        TextView title;
        TextView description;
        TextView tag;
        LinearLayout statisView;
        TextView browse;
        TextView reply;
        ImageView redView;

        ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.pure_text_container);
            title = (TextView) itemView.findViewById(R.id.pure_title);
            description = (TextView) itemView.findViewById(R.id.pure_description1);
            tag = (TextView) itemView.findViewById(R.id.pure_text_tag);
            statisView = (LinearLayout) itemView.findViewById(R.id.ll_group_statis);
            browse = (TextView) itemView.findViewById(R.id.group_browse);
            reply = (TextView) itemView.findViewById(R.id.group_reply);
            redView = (ImageView) itemView.findViewById(R.id.img_red);
        }

        /**
         * All parameters are final because the click listener created below captures them.
         */
        public void setValue(final UserInfoResultViewModel userInfoResultBean, final int position,
                             final UserInfoViewListener viewListener) {
            // A null or empty action hides the row's content and clears the click listener before
            // returning. It also keeps the string switch below from throwing NullPointerException on
            // a null action.
            if (TextUtils.isEmpty(userInfoResultBean.getAction())) {
                title.setVisibility(View.GONE);
                tag.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                statisView.setVisibility(View.GONE);
                redView.setVisibility(View.GONE);
                container.setOnClickListener(null);
                return;
            }
            TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getTitle());
            TextViewUtils.setTextAndVisibility(tag, userInfoResultBean.getTag());
            // Row visibility is decided for every action, and the counts are written whenever the
            // row is shown.
            statisView.setVisibility(userInfoResultBean.getStatistics() == null ? View.GONE : View.VISIBLE);
            if (userInfoResultBean.getStatistics() != null) {
                // The browse view shows the view count and the reply view shows the comment count,
                // both passed through NumUtils.formatNum.
                browse.setText(NumUtils.formatNum(userInfoResultBean.getStatistics().getViewCount()));
                reply.setText(NumUtils.formatNum(userInfoResultBean.getStatistics().getCommentCount()));
            }
            // The reward marker is shown only when isReward() is true and is hidden otherwise, so
            // a recycled row does not keep a stale marker.
            redView.setVisibility(userInfoResultBean.isReward() ? View.VISIBLE : View.GONE);
            switch (userInfoResultBean.getAction()) {
                // These five actions and "test" show only the publisher, with no time.
                case "calculator":
                case "drug":
                case "prescription":
                case "chineseMedicine":
                case "medicalCase":
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getPublisher());
                    break;
                case "guide":
                case "literature":
                    // Time and publisher are joined with one space; for time "T" and publisher "P"
                    // the line reads "T P". A null part becomes the text "null" under Java string
                    // concatenation.
                    String passTime = userInfoResultBean.getTime() + " " + userInfoResultBean.getPublisher();
                    TextViewUtils.setTextAndVisibility(description, passTime);
                    break;
                case "test":
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getPublisher());
                    break;
                default:
                    // Any action not named above is formatted the same way as guide and
                    // literature.
                    String passTime2 = userInfoResultBean.getTime() + " " + userInfoResultBean.getPublisher();
                    TextViewUtils.setTextAndVisibility(description, passTime2);
                    break;
            }
            // A fresh listener replaces the old one on every bind, so a recycled row never opens
            // the item it showed before.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The route description is computed first because the analytics call needs it.
                    // The listener runs after tracking, and the auto-track report comes last.
                    String desc = UserInfoRoute.getDesc(userInfoResultBean);
                    AnalyzerUtils.trackClickPageDetail(userInfoResultBean.getSourcePage(), desc,
                            userInfoResultBean.getId(), userInfoResultBean.getTitle());
                    viewListener.userInfoItemClick(view.getContext(), userInfoResultBean, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
