/*
 * Shows a project's QR code on the same layout as the follow-up screen, with the QR image URL,
 * project name, share page and share image all supplied as intent extras by go. loadQrCode
 * displays the "qrcode" extra through XSLImageLoader, stores the URL in MySharedPreferences under
 * the current user, and keeps each loaded bitmap so onDestroy can recycle it. Sharing makes no
 * server call and builds the share straight from the extras. Saving reloads the QR from the stored
 * URL on a worker thread, writes it with BaseImageUtil, and SaveProjectQrCodeCallback reports back
 * through updateUi.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.socialize.media.UMImage;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslimagelib.util.BaseImageUtil;

import java.util.ArrayList;
import java.util.List;

public class AddProjectPatientActivity extends BaseActivity
{
    private static final String PIC_URL = "picurl";

    private static final String OBJ = "obj";

    private XSLImageDisplayOptions options;

    private Context context;

    private List<Bitmap> bitmaps = new ArrayList<>();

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
     * The keys "qrcode", "projectName", "qrcodePage" and "icon" are read back by loadQrCode,
     * initTitleBar and the share handler, so a key renamed here must be renamed there as well.
     */
    public static void go(Context cxt, String qrcodeUrl, String projectName, String sharePage, String shareImage)
    {
        Intent intent = new Intent(cxt, AddProjectPatientActivity.class);
        intent.putExtra("qrcode", qrcodeUrl);
        intent.putExtra("projectName", projectName);
        intent.putExtra("qrcodePage", sharePage);
        intent.putExtra("icon", shareImage);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the follow-up layout, so the view ids looked up in initView are the same on both
        // screens.
        setContentView(R.layout.code_add_followup_patient);
        // initView comes first because initTitleBar reads the projectName extra into the title;
        // init must precede loadQrCode, which passes context to the preference write.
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
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        shareToWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, this returns early after the toast and tracking, so no share is
                // started.
                if(NetworkUtils.noNetworkConnection()) {
                    showToast(getString(R.string.no_network));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                SecurityUtil.setStartNewActivity(true);
                // The title is formatted with both the doctor's full name and projectName; the
                // qrcode extra goes in the next argument and the qrcodePage extra in the one
                // after, while the thumbnail is built from the icon extra.
                String projectName = getIntent().getStringExtra("projectName");
                String shareImage = getIntent().getStringExtra("icon");
                UMImage umImage = new UMImage(AddProjectPatientActivity.this, shareImage);
                ShareUtils.doUmengWeiXinShare(AddProjectPatientActivity.this,
                        String.format(getString(R.string.project_patient_share), UserSystemUtil.getFullName(), projectName),
                        getIntent().getStringExtra("qrcode"),
                        getIntent().getStringExtra("qrcodePage"), umImage, new ShareListener());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        saveToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened on the UI thread before the worker starts, and updateUi
                // closes it when the save reports back.
                ProgressDialogWrapper.showDialog(AddProjectPatientActivity.this, StringUtils.EMPTY_STRING, getResources().getString(R.string.saving));

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The URL is read from preferences under the current user id rather than
                        // from the intent extra.
                        String qrcodeUrl = MySharedPreferences.getQrCodeUrl(context, UserSystemUtil.getCurrentUserId());
                        // loadImageSync blocks until the image is fetched, which is why this runs
                        // on the worker thread rather than the UI thread.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(qrcodeUrl);
                        BaseImageUtil.saveImageUp29(AddProjectPatientActivity.this, bitmap, new SaveProjectQrCodeCallback(AddProjectPatientActivity.this));
                    }
                }).start();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Called by SaveProjectQrCodeCallback from any thread; it posts to the UI thread, dismisses
     * the dialog in both cases and then picks the toast.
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
        if (NetworkUtil.getInstance(this).checkInternet()) {
            UserSystemUtil.goToUserInfoManagerActivity(this);
            TransitionUtility.RightPushInTrans(this);
        } else {
            ToastWrapper.showText(getString(R.string.net_empty));
        }
    }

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
            doctorName.setText(getResources().getString(R.string.no_name));
        }
    }

    private void init()
    {
        context = this;
    }

    /**
     * Unlike the follow-up screen, there is no server refresh here; the image comes only from the
     * intent extra.
     */
    private void loadQrCode()
    {
        setDisplayImageOptions();
        showQrCode(getIntent().getStringExtra("qrcode"));

        // Offline only hides the spinner and shows a toast; a load already started by showQrCode
        // is left to its listener.
        if (NetworkUtils.noNetworkConnection())
        {
            progressBar.setVisibility(View.INVISIBLE);
            ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
        }
    }

    private void showQrCode(String url) {
        // A missing or blank extra hides the spinner, shows the load-failure toast and skips both
        // the cache write and the image load.
        if (StringUtils.isBlank(url)) {
            progressBar.setVisibility(View.GONE);
            ToastWrapper.showText(R.string.notice_qr_code_fail);
            return;
        }
        MySharedPreferences.saveFollowupQrCodeUrl(context, UserSystemUtil.getCurrentUserId(), url);
        // The listener drives the spinner: visible on start and hidden on failure or completion;
        // cancellation leaves it unchanged.
        XSLImageLoader.getInstance().displayImage(qrCode, url, options, new XSLImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, Throwable e) {
                progressBar.setVisibility(View.INVISIBLE);
                ToastWrapper.showText(getResources().getString(R.string.notice_qr_code_fail));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.INVISIBLE);
                // Each loaded bitmap is kept so that onDestroy can recycle it.
                bitmaps.add(bitmap);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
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
        // The QR code stays out of the memory cache, because onDestroy recycles it.
        options =
                new XSLImageDisplayOptions.Builder().cacheInMemory(false).build();
    }

    private void initTitleBar()
    {
        topBarView = (TopBarView)findViewById(R.id.followup_code_add_patient_top_bar);
        // The title is the projectName extra, which go supplied.
        topBarView.setTitle(getIntent().getStringExtra("projectName"));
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
        // Recycling happens after super.onDestroy; each non-null bitmap that is not yet recycled
        // is freed, then the list is cleared.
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
