/*
 * Shows the signed-in doctor's follow-up QR code alongside their name, department and job title,
 * and lets them share a link to it or save the image to the device. onCreate binds the views and
 * wires the click handlers, then loadQrCode shows the URL cached in MySharedPreferences for the
 * current user and, when online, asks the server for a fresh one. showQrCode writes each non-blank
 * URL back into that cache before loading it into the image view. Saving first asks for storage
 * permission; StoragePermissionCallback then calls saveCodeToPhone, and SaveQrCodeCallback reports
 * the outcome through updateUi. Doctor details are read again in onResume, so they refresh each
 * time the screen returns to the front, including after the profile editor opened from
 * editPersonalInformation.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.pribelio.notification.utils.XSLGlideUrls;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.socialize.media.UMImage;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslimagelib.util.BaseImageUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class AddFollowUpPatientActivity extends BaseActivity
{
    private static final String PIC_URL = "picurl";

    private static final String OBJ = "obj";

    private XSLImageDisplayOptions options;

    private Context context;

    /**
     * Bitmaps owned by this screen; onDestroy recycles each non-null one that is not already
     * recycled and then empties the list.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    private Object sync = new Object();
    private TopBarView topBarView;

    private TextView doctorName;
    private TextView doctorDepartment;
    private  TextView jobTitle;
    private ImageView qrCode;
    private ProgressBar progressBar;
    private TextView editPersonalInformation;
    private ImageView shareToWeChat;
    private ImageView saveToPhone;

    /**
     * Starts this screen from any Context and tags the intent with the caller's source_page string
     * under the key "source_page".
     */
    public static void go(Context cxt, String source_page)
    {
        Intent intent = new Intent(cxt, AddFollowUpPatientActivity.class);
        intent.putExtra("source_page", source_page);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_add_followup_patient);
        // Views are looked up first because the listeners and loadQrCode dereference them; init
        // must run before loadQrCode, which passes context to the preference lookup.
        initView();
        init();
        initClickListener();
        loadQrCode();
    }

    private void initClickListener()
    {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {
            }

            @Override
            public void leftClick()
            {
                finish();
            }
        });

      editPersonalInformation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          goToUserInfoManagerActivity();
          // Click tracking runs after the handler on every path, including the early offline
          // return in the share handler below.
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });

        shareToWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline check returns before any loading dialog is shown, so no dialog is
                // left open when there is no connection.
                if(NetworkUtils.noNetworkConnection()) {
                    showToast(getString(R.string.no_network));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // This dialog stays up until the error handler or the completion handler dismisses
                // it.
                ProgressDialogWrapper.showLoading(context, getString(R.string.data_loading));
                // Fetches a viewable QR page URL for the current user id;
                // MedChartHttpResponseOperator turns the response into the String that the share
                // callback receives.
                addSubscription(MedChartHttpClient.getServiceInstance()
                        .getQrCodeViewUrl(UserSystemUtil.getCurrentUserId())
                        .compose(RxUtils.applySchedulers())
                        .lift(new MedChartHttpResponseOperator<String>())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String qscodeViewUrl) {
                                SecurityUtil.setStartNewActivity(true);
                                // The share uses a bundled drawable as its thumbnail, a title
                                // formatted with the doctor's full name, and the URL the server
                                // just returned as its link.
                                UMImage umImage = new UMImage(AddFollowUpPatientActivity.this,
                                        ((BitmapDrawable) getResources().getDrawable(R.drawable.share_content_image)).getBitmap());
                                ShareUtils.doUmengWeiXinShare(AddFollowUpPatientActivity.this,
                                        String.format(getString(R.string.followup_add_patient_share_title), UserSystemUtil.getFullName()),
                                        getString(R.string.followup_add_patient_share_content),
                                        qscodeViewUrl, umImage, new ShareListener());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On the error path the dialog is closed here and the send-failure
                                // toast follows; on success the completion handler closes it
                                // instead.
                                ProgressDialogWrapper.dismissLoading();
                                showFailure();
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                ProgressDialogWrapper.dismissLoading();
                            }
                        }));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        saveToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs storage permission; on grant the callback runs saveCodeToPhone, and
                // on denial nothing further happens.
                XPermissionUtils.checkAndRequestStoragePermission(AddFollowUpPatientActivity.this,
                        new StoragePermissionCallback(AddFollowUpPatientActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Package-private so StoragePermissionCallback can call it; it runs on the UI thread because
     * it reads the view's drawing cache.
     */
    final void saveCodeToPhone() {
        ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, getResources().getString(R.string.saving));

        // The drawing cache must be enabled before getDrawingCache so the view has a bitmap to
        // hand over. A copy is taken here and the cache is switched off before the save runs.
        qrCode.setDrawingCacheEnabled(true);
        Bitmap cache = qrCode.getDrawingCache();
        // If the view yields no cache, null is passed to the save call as is.
        final Bitmap bitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        qrCode.setDrawingCacheEnabled(false);

        // The write runs on a worker thread, so the callback may fire off the UI thread; that is
        // why updateUi posts to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BaseImageUtil.saveImageUp29(AddFollowUpPatientActivity.this, bitmap, new SaveQrCodeCallback(AddFollowUpPatientActivity.this));
            }
        }).start();
    }

    /**
     * Called by SaveQrCodeCallback from any thread; both branches dismiss the dialog and differ
     * only in the toast shown.
     */
    final void updateUi(final boolean saveSuccess) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (saveSuccess) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(R.string.save_success);
                } else {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(R.string.save_fail);
                }
            }
        });
    }

    private void goToUserInfoManagerActivity() {
        // The profile editor opens only when connected, followed by the right-push transition;
        // otherwise a no-network toast is shown.
        if (NetworkUtil.getInstance(this).checkInternet()) {
            UserSystemUtil.goToUserInfoManagerActivity(this);
            TransitionUtility.RightPushInTrans(this);
        } else {
            ToastWrapper.showText(getString(R.string.net_empty));
        }
    }

    /**
     * Each setter shows the stored value, or a placeholder string when StringUtils.isBlank reports
     * it blank.
     */
    private void setDoctorInformation() {
        setDoctorName();
        setDoctorDepartment();
        setDoctorJobTitle();
    }

    private void setDoctorJobTitle() {
        String jobTitleString = UserSystemUtil.getDocotorTitle();
        if (!StringUtils.isBlank(jobTitleString)) {
            jobTitle.setText(jobTitleString);
        } else {
            jobTitle.setText(getResources().getString(R.string.no_job_title));
        }
    }

    private void setDoctorDepartment() {
        String departmentName = UserSystemUtil.getDoctorDepartmentName();
        if(!StringUtils.isBlank(departmentName)) {
            doctorDepartment.setText(departmentName);
        } else {
            doctorDepartment.setText(getResources().getString(R.string.no_department));
        }
    }

    private void setDoctorName()
    {
        if (StringUtils.isNotBlank(UserSystemUtil.getFullName()))
        {
            doctorName.setText(UserSystemUtil.getFullName());
        }
        else if (StringUtils.isNotBlank(UserSystemUtil.getFullName()))
        {
            doctorName.setText(UserSystemUtil.getFullName());
        }
        else
        {
            // Reached when the full name is blank; shows the no_name placeholder.
            doctorName.setText(getResources().getString(R.string.no_name));
        }
    }

    private void init()
    {
        context = this;
    }

    /**
     * The cached URL is shown first, so an image can appear before the network reply or with no
     * network at all.
     */
    private void loadQrCode()
    {
        setDisplayImageOptions();
        // The cache is keyed by the current user id, so each account has its own stored URL.
        String qrcodeUrl = MySharedPreferences.getQrCodeUrl(context, UserSystemUtil.getCurrentUserId());

        showQrCode(qrcodeUrl);

        // When offline, only the spinner is hidden and a toast is shown; any image already loaded
        // from the cache stays on screen.
        if (NetworkUtils.noNetworkConnection())
        {
            progressBar.setVisibility(View.INVISIBLE);
            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
        } else {
            updateQrCode();
        }
    }

    /**
     * Requests the QR URL with the user token; errors go to the empty handler, which leaves the
     * cached image in place.
     */
    private void updateQrCode() {
        addSubscription(MedChartHttpClient.getServiceInstance()
                .getQrCode(UserSystemUtil.getUserToken())
                .compose(RxUtils.applySchedulers())
                .lift(new MedChartHttpResponseOperator<String>())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String qrCode) {
                        showQrCode(qrCode);
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    private void showQrCode(String url) {
        // A blank URL hides the spinner and returns before the cache write, so a blank value never
        // replaces the stored URL.
        if (StringUtils.isBlank(url)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Storing the URL first means the next visit can show this one straight away via
        // loadQrCode.
        MySharedPreferences.saveFollowupQrCodeUrl(context, UserSystemUtil.getCurrentUserId(), url);
        XSLGlideUrls.loadImage(this, url)
                .into(qrCode);
    }

    private void showFailure()
    {
        ToastWrapper.showText(context.getResources().getString(R.string.notice_qr_code_send_fail));
    }

    private void showSuccess()
    {
        ToastWrapper.showText(context.getResources().getString(R.string.notice_qr_code_send_to_patient));
    }

    private void setDisplayImageOptions()
    {
        options =
                new XSLImageDisplayOptions.Builder().cacheInMemory(true).build();
    }

    private void initTitleBar()
    {
        topBarView = (TopBarView)findViewById(R.id.followup_code_add_patient_top_bar);
        topBarView.setTitle(getString(R.string.add_patient_title));
    }

    private void initView()
    {
        initTitleBar();

        doctorName = (TextView) findViewById(R.id.doctorName);
        doctorDepartment = (TextView) findViewById(R.id.doctor_department);
        jobTitle = (TextView) findViewById(R.id.doctor_job_title);
        qrCode = (ImageView) findViewById(R.id.code);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        editPersonalInformation =(TextView)findViewById(R.id.edit_personal_information);

        shareToWeChat = (ImageView)findViewById(R.id.share_to_weChat);
        saveToPhone = (ImageView) findViewById(R.id.save_to_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDoctorInformation();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs after super.onDestroy; the null and isRecycled checks keep recycle from being
        // called on a missing or already-freed bitmap.
        for (Bitmap bitmap : bitmaps)
        {
            if (bitmap != null)
            {
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        bitmaps.clear();
    }

}
