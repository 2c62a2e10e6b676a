/*
 * Binds a UserInfoResultViewModel into a two-text row. The holder looks up the title and count
 * views once, and each bind writes the item's name and its count, converted with String.valueOf,
 * through TextViewUtils. The presenter given to the constructor is kept in a field. A click on the
 * row is only reported to Sensors Data tracking, and a long click is consumed without any other
 * action.
 */
package com.obleren.userinfoconfig.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.presenter.UserInfoCollectContract;
import com.obleren.userinfoconfig.util.TextViewUtils;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoCollectDrugBinder extends ItemViewBinder<UserInfoResultViewModel, UserInfoCollectDrugBinder.ViewHolder> {


    private UserInfoCollectContract.Presenter mPresenter;

    public UserInfoCollectDrugBinder(UserInfoCollectContract.Presenter presenter) {
        super();
        this.mPresenter = presenter;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        View root = inflater.inflate(R.layout.userinfo_collect_drug_item, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserInfoResultViewModel item) {
        holder.setValue(item, getPosition(holder));
        // Listeners are set anew on every bind, replacing those left by the item this recycled
        // holder showed before.
        holder.itemView.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Returning true reports the long click as consumed, so it is not passed on for further
        // handling.
        holder.itemView.setOnLongClickListener(v -> {
            return true;
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            count = itemView.findViewById(R.id.tv_count);
        }

        public void setValue(UserInfoResultViewModel userInfoResultBean, int position) {

            TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getName());
            TextViewUtils.setTextAndVisibility(count, String.valueOf(userInfoResultBean.getCount()));

        }
    }
}
