/*
 * Lets a user switch to the doctor role (role id 200) by filling in hospital, department and title
 * in a doctor fragment. initView restores or adds that fragment. The submit listener reads its
 * data, shows its error if there is one, and calls updateUserInfo only when the fragment reports
 * changes. updateUserInfo saves the role and the hospital together, reloads profile and hospital
 * info, caches them locally and finishes with RESULT_OK. Leaving through the title bar asks for
 * confirmation only when there are unsaved changes.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.update.HospitalInfo;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.functions.CombineNewBaseJsonResultFunction;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.drarorel.usercenter.views.UserManagerDoctorFragment;

import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 切换到医生身份
 */
public class TurnToDoctorActivity extends UserCenterBaseActivity {

    private TextView submit;

    private Context context;

    private UserManagerDoctorFragment doctorFragment;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initListener();
    }

    private void initListener() {
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( final View v ) {
                if (doctorFragment != null) {
                    Bundle data = doctorFragment.getDoctorInfo();
                    // Bundle.getString gives null when there is no "error" key, and isNotBlank
                    // treats that as no error.
                    String error = data.getString("error");
                    if (StringUtil.isNotBlank(error)) {
                        new UserCenterDialog().showWarningDialog(v.getContext(), error);
                    }
                    else {
                        // With valid but unchanged data the button does nothing: no request, no
                        // message and no finish.
                        if (doctorFragment.isDataChanged()) {
                            updateUserInfo(data);
                        }
                    }
                }
            }
        });

        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {

            @Override
            public void rightClick() {}

            @Override
            public void leftClick() {
                // Unchanged data closes at once; changed data closes only when the dialog's OK
                // button is pressed.
                if (doctorFragment != null && doctorFragment.isDataChanged()) {
                    UserCenterDialog userCenterDialog = new UserCenterDialog();
                    userCenterDialog.showCommonDialog(TurnToDoctorActivity.this.context,
                            TurnToDoctorActivity.this.getString(R.string.user_center_dialog_tips),
                            TurnToDoctorActivity.this.getString(R.string.user_center_user_info_manager_cancel_warning),
                            TurnToDoctorActivity.this.getString(R.string.user_center_dialog_cancel),
                            TurnToDoctorActivity.this.getString(R.string.user_center_dialog_confirm));

                    userCenterDialog.setOnOkButtonClickListener(new UserCenterDialog.OnOkButtonClickListener() {

                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
                }
                else {
                    finish();
                }
            }
        });
    }

    private void updateUserInfo( Bundle data ) {
        ProgressDialogWrapper.showLoading(context);
        // Both requests are built here but only sent when the combined stream below is subscribed.
        Observable<NewBaseJsonResult> updateRoleTask = UserCenterHttpClient.getUserAccountServiceInstance(context)
                .updateUserProfile(getProfile());
        Observable<NewBaseJsonResult> updateHospital = UserCenterHttpClient.getUserAccountServiceInstance(context)
                .updateHospitalInfo(Arrays.asList(getHospitalInfo(data)));

        // combineLatest waits for a result from both the role update and the hospital update
        // before the response operator runs; its Boolean only triggers the reload and is not
        // otherwise read.
        Subscription subscription = Observable.combineLatest(updateRoleTask, updateHospital, new CombineNewBaseJsonResultFunction())
                .subscribeOn(Schedulers.io())
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .flatMap(new Func1<Boolean, Observable<NewBaseJsonResult<UserInfo>>>() {

                    @Override
                    public Observable<NewBaseJsonResult<UserInfo>> call( final Boolean aBoolean ) {
                        // Reloads the same two types that were just updated, so the cached profile
                        // and hospital list match the server.
                        return UserCenterHttpClient.getUserAccountServiceInstance(context).getUserInfoByTypes(getRequestType());
                    }
                })
                .lift(new UserCenterHttpRequestOperator<UserInfo>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {

                    @Override
                    public void call( final UserInfo userInfo ) {
                        ProgressDialogWrapper.dismissLoading();
                        // Nothing is cached when the operator passes a null UserInfo, but the
                        // success toast, result and finish still follow.
                        if (userInfo != null) {
                            NewUserInfoSharedPreference.saveProfile(context, userInfo.getProfile());
                            NewUserInfoSharedPreference.saveHospital(context, userInfo.getHospitals());
                        }

                        Toast.makeText(
                                context,
                                getString(R.string.user_center_user_info_manager_update_success),
                                Toast.LENGTH_SHORT)
                                .show();

                        // RESULT_OK lets the calling screen know that the role change was saved.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new DefaultErrorHandler(context));
        addSubscription(subscription);
    }

    @NonNull
    private String getRequestType() {
        // Gives "_profile,_hospital", the comma-separated type list the user-info request expects.
        return "_profile" + "," + "_hospital";
    }

    @NonNull
    private Profile getProfile() {
        // Only the role id is set, so no name is sent with this profile update.
        Profile profile = new Profile();
        // 医生身份
        profile.setRoleId(200);
        return profile;
    }

    private HospitalInfo getHospitalInfo( Bundle data ) {
        // Keys match those UserManagerDoctorFragment.getDoctorInfo fills in; any missing key
        // becomes 0.
        return new HospitalInfo(data.getInt("HospitalId"),
                data.getInt("DepartmentId"),
                data.getInt("TitleId"));
    }

    private void initView() {
        submit = (TextView) findViewById(R.id.user_center_turn_to_doctor_submit);

        // Restored or created once here, so the null checks in the listeners never fail after onCreate.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // findFragmentById returns the fragment restored from saved state after recreation, so a
        // second copy is not added on top of it.
        doctorFragment = (UserManagerDoctorFragment) fragmentManager
                .findFragmentById(R.id.user_center_turn_to_doctor_frame_layout);
        titleBar.setTitle(getString(R.string.user_center_turn_to_doctor_title));

        if (doctorFragment == null) {
            doctorFragment = new UserManagerDoctorFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.user_center_turn_to_doctor_frame_layout, doctorFragment)
                    .commit();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.user_center_turn_to_doctor);
    }
}
