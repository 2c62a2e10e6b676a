/*
 * A base fragment that owns one CompositeSubscription, created in the constructor. Subclasses
 * register their Rx subscriptions with addSubscription, and onDestroy unsubscribes all of them.
 * getNetErrorAction1 supplies an error callback that shows a network-error toast.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import androidx.fragment.app.Fragment;
import android.widget.Toast;

import com.drarorel.usercenter.R;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 用户中心 base fragment
 */

public class UserCenterBaseFragment extends Fragment
{
    // 方便所有请求在退出界面时统一结束订阅
    private CompositeSubscription compositeSubscription;

    public UserCenterBaseFragment()
    {
        compositeSubscription = new CompositeSubscription();
    }

    public Action1<Throwable> getNetErrorAction1(final Context context)
    {
        return new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                // getString uses the fragment's resources, so the fragment must still be attached
                // when the error arrives.
                Toast.makeText(context, getString(R.string.user_center_network_error_warning), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void addSubscription(Subscription subscription)
    {
        compositeSubscription.add(subscription);
    }

    /**
     * After this call the composite stays unsubscribed, and any subscription added later is
     * unsubscribed immediately by CompositeSubscription.add.
     */
    public void unSubscriptionAll()
    {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unSubscriptionAll();
    }
}
