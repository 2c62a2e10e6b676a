/*
 * Shows the logged-in user's header in the user center: avatar, name, profile text and an
 * authentication badge beside the name. Only the Activity constructor inflates the layout and
 * binds the views, so refresh and showAuthorStatusIcon need an instance built that way. refresh
 * reloads avatar and text from the user system. showAuthorStatusIcon subscribes to the
 * authentication status and sets the badge on the main thread. The owner calls onDestroy to cancel
 * that subscription.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XSLGlideUrls;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.activities.UpdateAvatarActivity;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 *
 * 用户登陆后中心页面
 */
public class UserCenterLoginView extends RelativeLayout
{
    private ImageView userAvatar;
    private TextView userNameTxt;
    private TextView loyaltyPoints;
    private Activity activity;

    private TextView hospital;
    /**
     * Holds the latest status subscription; a second showAuthorStatusIcon call replaces it, so
     * onDestroy cancels only the newest one.
     */
    private Subscription subscribe;

    /**
     * Builds an empty layout with no inflation, no bound views and no activity.
     */
    public UserCenterLoginView(Context context)
    {
        super(context);
    }

    public UserCenterLoginView(Activity activity)
    {
        super(activity);
        inflate(activity, R.layout.afdu_usercenter_login_fragment_main, this);
        this.activity = activity;
        initView();
    }

    private void initView()
    {
        userNameTxt = findViewById(R.id.usercenter_login_main_txt_username);
        View userInfoLayout = findViewById(R.id.usercenter_login_main_userinfo_layout);
        loyaltyPoints = findViewById(R.id.user_loyalty_points);
        // Hidden by default; callers reach it through getLoyaltyPoints to show or fill it.
        loyaltyPoints.setVisibility(View.GONE);
        userAvatar = findViewById(R.id.usercenter_login_main_avatar);
        hospital = findViewById(R.id.hospital_message);

        userInfoLayout.setOnClickListener(v ->
        {
            // Editing user info needs a network, otherwise only a toast is shown; the avatar click
            // below opens its screen without this check.
            if (NetworkUtil.getInstance(activity).checkInternet())
            {
                UserSystem.goToUserInfoEditActivity(activity);
                TransitionUtility.RightPushInTrans(activity);
            }
            else
            {
                ToastWrapper.showText(R.string.net_empty);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        userAvatar.setOnClickListener(v ->
        {
            UpdateAvatarActivity.go(getContext());
            TransitionUtility.RightPushInTrans(activity);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void refresh()
    {
        String avatar = UserSystem.getAvatar(getContext());

        // Loads the stored avatar into the avatar view with a circle crop.
        XSLGlideUrls.loadImage(getContext(), avatar, new RequestOptions()
                .transform(new CircleCrop()))
                .into(userAvatar);

        userNameTxt.setText(UserSystemUtil.getFullName());
        // The hospital view shows the user profile text.
        hospital.setText(UserSystemUtil.getUserProfile());
    }

    /**
     * 显示用户认证中、失败、成功的状态
     */
    public void showAuthorStatusIcon()
    {
        Observable<String> observable = UserSystemUtil.getAuthStatus();
        // A null status source leaves the current badge unchanged.
        if (observable == null)
        {
            return;
        }
        subscribe = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userStatus -> {
                    int userStatusIcon;
                    // VALID, PENDING and INVALID each get their own badge; any other value, like
                    // an error, shows the neutral one.
                    switch (userStatus)
                    {
                        case "VALID":
                            userStatusIcon = R.drawable.xsl_user_auth_v;
                            break;
                        case "PENDING":
                            userStatusIcon = R.drawable.xsl_user_auth_wait;
                            break;
                        case "INVALID":
                            userStatusIcon = R.drawable.xsl_user_auth_failure;
                            break;
                        default:
                            userStatusIcon = R.drawable.xsl_user_auth_nor;
                    }
                    Drawable drawable = this.getResources().getDrawable(userStatusIcon);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first or the badge would have no size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    userNameTxt.setCompoundDrawables(null, null, drawable, null);
                }, error -> {
                    LogUtil.e(UserCenterLoginView.class.getSimpleName(), "audit error");
                    Drawable drawable = this.getResources().getDrawable(R.drawable.xsl_user_auth_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    userNameTxt.setCompoundDrawables(null, null, drawable, null);
                });
    }

    public TextView getLoyaltyPoints()
    {
        return loyaltyPoints;
    }

    public void onDestroy()
    {
        // Does nothing if showAuthorStatusIcon never subscribed.
        if (subscribe != null)
        {
            subscribe.unsubscribe();
        }
    }
}
