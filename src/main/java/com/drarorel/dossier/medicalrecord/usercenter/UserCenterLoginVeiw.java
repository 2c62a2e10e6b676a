/*
 * A custom view that shows the signed-in user's name and department, with an icon after the name
 * showing the account's verification status. The constructor inflates the layout into this view
 * and wires the tap handler that opens the user-info screen when a connection is present. Callers
 * call refresh to reload the text and start an asynchronous status lookup, whose callback sets the
 * icon on the main thread. The owner should call onDestroy when discarding the view so a pending
 * lookup stops touching it. The wallet and points fields are only exposed through getters for
 * callers to fill.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.NetworkUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserCenterLoginVeiw extends RelativeLayout {
    private TextView userNameTxt;
    private Activity mActivity;
    /**
     * Holds only the most recent status subscription; each call to showAuthorStatusIcon replaces
     * it, and onDestroy releases the one held.
     */
    private Subscription subscribe;
    private TextView hospital;
    private TextView loyaltyPoints;
    private TextView userWallet;

    /**
     * 初始化
     */
    public UserCenterLoginVeiw(Activity context) {
        super(context);
        // Passing this as the root attaches the layout's children to this view, which must happen
        // before initView looks them up with findViewById.
        inflate(context, R.layout.afdu_usercenter_login_fragment_main, this);
        mActivity = context;
        initView();
    }


    /**
     * 初始化View
     */
    private void initView() {
        userNameTxt = (TextView)findViewById(R.id.usercenter_login_main_txt_username);
        View userInfoLayout = findViewById(R.id.usercenter_login_main_userinfo_layout);
        loyaltyPoints = (TextView) findViewById(R.id.user_loyalty_points);
        hospital = (TextView) findViewById(R.id.hospital_message);
        userWallet = (TextView) findViewById(R.id.user_wallet);
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNet = NetworkUtil.getInstance(mActivity).checkInternet();
                if (isNet) {
                    UserSystemUtil.goToUserInfoManagerActivity(mActivity);
                    TransitionUtility.RightPushInTrans(mActivity);
                } else {
                    Toast.makeText(mActivity, R.string.net_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Name and department are set at once, while the status icon arrives later through the
     * subscription.
     */
    public void refresh() {
        userNameTxt.setText(UserSystemUtil.getFullName());
        hospital.setText(UserSystemUtil.getDepartName());
        showAuthorStatusIcon();
    }

    public void showAuthorStatusIcon() {
        Observable<String> authStatus = UserSystemUtil.getAuthStatus();
        if (authStatus !=  null) {
            // A one-element array lets the anonymous callbacks replace the icon, since they can
            // only capture effectively final locals; the neutral icon stays as the fallback for
            // REDO, unknown statuses and errors.
            final Drawable[] drawable = {getResources().getDrawable(R.drawable.auth_nor_icon)};
            // Results are moved to the main thread because the callbacks change a TextView, which
            // must only be touched from the UI thread.
            subscribe = authStatus.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String status) {
                            switch (status) {
                                case "VALID":
                                    //认证成功
                                    drawable[0] = getResources().getDrawable(R.drawable.auth_v_icon);
                                    break;
                                case "PENDING":
                                    //等待认证
                                    drawable[0] = getResources().getDrawable(R.drawable.auth_wait_icon);
                                    break;
                                case "INVALID":
                                    //认证失败
                                    drawable[0] = getResources().getDrawable(R.drawable.auth_failure_icon);
                                    break;
                                // REDO falls through to the default branch, so it keeps the
                                // neutral icon, just like any unrecognized status.
                                case "REDO":
                                    //重新认证
                                default:
                                    break;
                            }
                            // setCompoundDrawables draws a drawable only within bounds already set
                            // on it, so the bounds are set from its minimum size first.
                            drawable[0].setBounds(0, 0, drawable[0].getMinimumWidth(), drawable[0]
                                    .getMinimumHeight());
                            userNameTxt.setCompoundDrawables(null, null, drawable[0], null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the neutral icon is still shown, so the name never keeps
                            // a stale status icon from an earlier refresh.
                            LogUtil.e(UserCenterLoginVeiw.class.getSimpleName(), "audit error");
                            drawable[0].setBounds(0, 0, drawable[0].getMinimumWidth(), drawable[0]
                                    .getMinimumHeight());
                            userNameTxt.setCompoundDrawables(null, null, drawable[0], null);
                        }
                    });
        }
    }

    /**
     * This class never writes to the wallet or points views; callers fill them through these
     * getters.
     */
    public TextView getUserWallet() {
        return userWallet;
    }

    public TextView getLoyaltyPoints() {
        return loyaltyPoints;
    }

    /**
     * Stops delivery of a pending status result so the callbacks no longer update views after the
     * owner is done with this view.
     */
    public void onDestroy() {
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }
}
