/*
 * Runs the identity verification screen: the launch intent supplies an audit status and reason,
 * the layout shows role-based hints, and the user captures photos and uploads them. The bottom
 * label doubles as screen state, since the photo-area tap, the title bar's left button and the
 * back key all compare its text to decide whether to finish with RESULT_OK, open the capture
 * screen, submit, or ask before leaving. Captured paths arrive in onActivityResult, are kept in
 * savedImages and shown in the grid, and getParams_2 turns them into request bodies for
 * submitPhotoTask, whose success moves the screen to the submitted state.
 */
package com.drarorel.usercenter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.adpters.IdentityAuthItemAdapter;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.CameraUtil;
import com.drarorel.usercenter.utils.ClickUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 实现身份认证流程
 */
public class IdentityAuthActivity extends UserCenterBaseActivity
{
    private GridView showPhotoView;
    /**
     * Extra keys read by initDate and written by the go methods.
     */
    public static final String AUTH_STATUS = "STATUS";
    public static final String AUTH_REASON = "REASON";
	private static final int REQUEST_CODE = 100;
	/**
	 * Request code for the capture screen; onActivityResult acts only on results carrying it.
	 */
	private static final int TAKE_PHOTO_REQUEST_CODE = 104;
	private String authReason;
	private Audit.AuthStatus authStatus;
	private TextView identityAuthFail;
	private TextView identityAuthNotice;
	private RelativeLayout takePhoto;
	private TextView bottomText;
	private TextView explain;
	private ImageView takePhotoIcom;
	private LinearLayout doctorHintArea;
	private LinearLayout studentHintArea;
	private LinearLayout explainArea;
	private Context context;
	/**
	 * Image paths from the capture screen, assigned only in onActivityResult; this class sets the
	 * submit label only when that list is non-empty, so getParams_2 is reached with photos
	 * present.
	 */
	private List<String> savedImages;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        context = this;
        // Status and reason must be read before initAuthStatus uses them, and views must be found
        // in initView before status handling or listeners touch them.
        initDate();
        initView();
        initAuthStatus();
        initListener();
    }

    @Override
    public void setContentView()
    {
        setContentView(R.layout.activity_identity_auth);
    }

    private void initDate()
    {
    	Intent intent = getIntent();
    	String authStatusString = intent.getStringExtra(AUTH_STATUS);
    	// convertStatusValue maps the raw extra to an AuthStatus; initAuthStatus compares the
    	// result only with PENDING and INVALID.
    	authStatus = Audit.AuthStatus.convertStatusValue(authStatusString);
    	authReason = intent.getStringExtra(AUTH_REASON);
    }
    
    private void initView()
    {
    	identityAuthFail = (TextView) findViewById(R.id.identity_auth_fail);
        identityAuthNotice = (TextView) findViewById(R.id.identity_auth_notice);
        showPhotoView = (GridView) findViewById(R.id.identity_auth_show_photo);
        bottomText = (TextView) findViewById(R.id.identity_auth_take_photo);
        takePhoto = (RelativeLayout) findViewById(R.id.identity_auth_take_photo_area);
        titleBar.setTitle(getString(R.string.user_center_identity_auth_title));  
        takePhotoIcom = (ImageView) findViewById(R.id.identity_auth_take_photo_icon);
        doctorHintArea = (LinearLayout) findViewById(R.id.identity_auth_doctor);
        studentHintArea = (LinearLayout) findViewById(R.id.identity_auth_student);
        explainArea = (LinearLayout) findViewById(R.id.auth_explanation_area);
        explain = (TextView) findViewById(R.id.auth_explanation);
    	showIdentityAuthHint();
    }
    
    private void showIdentityAuthHint()
    {
    	explainArea.setVisibility(View.VISIBLE);
    	takePhotoIcom.setVisibility(View.VISIBLE);
    	// Any other role gets the doctor hint area and the general explanation text.
    	if(NewUserInfoSharedPreference.getUserRole(context) == 100)//100学生
    	{
    		doctorHintArea.setVisibility(View.GONE);
    		studentHintArea.setVisibility(View.VISIBLE);
    		explain.setText(R.string.user_center_identity_auth_explanation_student);
    	}
    	else
    	{
    		doctorHintArea.setVisibility(View.VISIBLE);
    		studentHintArea.setVisibility(View.GONE);
    		explain.setText(R.string.user_center_identity_auth_explanation);    		
    	}
    }
    
    /**
     * Counterpart of showIdentityAuthHint, used once photos are shown or the submission is
     * pending.
     */
    private void hideIdentityAuthHint()
    {
    	doctorHintArea.setVisibility(View.GONE);
    	studentHintArea.setVisibility(View.GONE);
    	explainArea.setVisibility(View.GONE);
    	takePhotoIcom.setVisibility(View.GONE);
    }
    
    private void initAuthStatus()
    {
        // A pending audit shows the submitted state, so a tap on the photo area finishes with
        // RESULT_OK instead of capturing again; statuses other than PENDING and INVALID keep the
        // state initView set.
        if (Audit.AuthStatus.PENDING.equals(authStatus))
		{
        	identityAuthNotice.setVisibility(View.VISIBLE);
        	identityAuthNotice.setText(R.string.user_center_identity_auth_notice_success);
		    hideIdentityAuthHint();
		    showPhotoView.setVisibility(View.GONE);
        	bottomText.setText(R.string.user_center_identity_auth_submit_success);
		}
		else if (Audit.AuthStatus.INVALID.equals(authStatus))
		{
		    // The failure reason is shown only when the launch intent carried a non-empty one.
		    if(!TextUtils.isEmpty(authReason))
            {
		        identityAuthFail.setText(authReason);
                identityAuthFail.setVisibility(View.VISIBLE);
            }
		    showIdentityAuthHint();
		    showPhotoView.setVisibility(View.GONE);
		}
    }
    
    private void initListener()
    {
        takePhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Rapid repeat taps are ignored; otherwise the bottom label's current text picks
            	// the action.
            	if (!ClickUtil.isFastDoubleClick())
        		{
            		if(bottomText.getText().toString().trim().equals(getString(R.string.user_center_identity_auth_submit_success)))
                	{
                		setResult(Activity.RESULT_OK);    		
                		finish();
                	}
            		else if(bottomText.getText().toString().trim().equals(getString(R.string.user_center_take_photo)))
            		{
            			// The capture screen opens only when willWarnCameraNotAvailable returns
            			// false.
            			if (!CameraUtil.willWarnCameraNotAvailable(IdentityAuthActivity.this)) {
                            Intent intent = new Intent(IdentityAuthActivity.this, 
                                    ContinuousCapturesActivity.class);
                            startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            		    }            			
            		}
            		else if(bottomText.getText().toString().trim().equals(getString(R.string.user_center_submit)))
            		{
            			submitPhotoTask();
            		}
        		}            	
            }
        });

        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener()
        {
			
			@Override
			public void rightClick()
			{				
			}
			
			@Override
			public void leftClick()
			{
				// With photos captured but not yet submitted, leaving asks for confirmation first;
				// in any other state the screen just closes.
				if(bottomText.getText().toString().trim().equals(getString(R.string.user_center_submit)))
				{
				    showNoticeDialog();
				}
				else
				{
	                finish();
				}				
			}
		});
    }

    private void submitPhotoTask()
    {
    	ProgressDialogWrapper.showLoading(context);
    	// The photo area stays unclickable during the upload so a second submit cannot start; both
    	// the success and the error callbacks make it clickable again.
    	takePhoto.setClickable(false);
    	// The request runs on the io scheduler and its callbacks on the main thread, since they
    	// change views; after the operator the stream emits a Boolean.
    	Subscription subscription = UserCenterHttpClient.getUserAccountServiceInstance(context).authenticateUser(getParams_2())
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean aBoolean)
                    {
                    	ProgressDialogWrapper.dismissLoading();
                    	takePhoto.setClickable(true);
                    	Toast.makeText(IdentityAuthActivity.this, R.string.user_center_upload_image_success, Toast.LENGTH_SHORT).show();
                        updateView();
                    }
                }, new DefaultErrorHandler(context,new DefaultErrorHandler.OnErrorAction()
                {
                    @Override
                    public void onRequestError()
                    {
                    	takePhoto.setClickable(true);
                    }
                }));
    	addSubscription(subscription);
    }
    
    private Map<String, RequestBody> getParams_2() {
        // Every file is sent with the wildcard image media type, whatever its actual format.
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
        Map<String, RequestBody> params = new HashMap<>();
        for (String filePath : savedImages) {
            // Each key is "credential" followed by a quoted filename segment holding the path, so
            // "/sd/a.jpg" gives credential"; filename="/sd/a.jpg and each distinct path gets its
            // own entry, while a repeated path overwrites the earlier one. The file is read when
            // the body is written, so it must still exist at upload time.
            params.put("credential\"; filename=\"" + filePath, RequestBody.create(MEDIA_TYPE_PNG, new File(filePath)));
        }
        return params;
    }
    
	/**
	 * Puts the screen into the same submitted state a PENDING status gives at start, so the next
	 * tap on the photo area finishes with RESULT_OK.
	 */
	private void updateView() {
    	takePhoto.setClickable(true);
    	bottomText.setText(R.string.user_center_identity_auth_submit_success);
    	identityAuthNotice.setVisibility(View.VISIBLE);
    	identityAuthNotice.setText(R.string.user_center_identity_auth_notice_success);
    	hideIdentityAuthHint();
    	showPhotoView.setVisibility(View.GONE);
	}

	/**
	 * Starts this screen for a result under request code 100, with status and reason passed as
	 * strings under the AUTH_STATUS and AUTH_REASON keys.
	 */
	public static void go(Activity activity, String status, String reason)
    {
		Intent intent = new Intent(activity, IdentityAuthActivity.class);
		intent.putExtra(AUTH_STATUS, status);
		intent.putExtra(AUTH_REASON, reason);
		activity.startActivityForResult(intent, REQUEST_CODE);
    }
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Only a successful result from the capture screen is handled; the hints are hidden and
		// the grid shown even when no paths came back.
		if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO_REQUEST_CODE) 
		{
			hideIdentityAuthHint();
	        showPhotoView.setVisibility(View.VISIBLE);
			// The capture screen must return the paths as a serializable List<String> under
			// "PICTURE_URL".
			savedImages = (List<String>) data.getExtras().getSerializable("PICTURE_URL");

			if (savedImages != null && savedImages.size() > 0) 
			{
			    bottomText.setText(R.string.user_center_submit);
			    identityAuthFail.setVisibility(View.GONE);
	            identityAuthNotice.setVisibility(View.VISIBLE);
	            // The notice area reuses the role-specific explanation text set by
	            // showIdentityAuthHint.
	            identityAuthNotice.setText(explain.getText());
	            showPhotoView.setAdapter(new IdentityAuthItemAdapter(this, savedImages));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Only the first down event of the back key is handled, and returning true consumes it so
	    // the default back handling does not also run.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
	    {
    		if(bottomText.getText().toString().trim().equals(getString(R.string.user_center_submit)))
            {
                showNoticeDialog();
            }
    		else
    		{
    		    finish();
    		}
    		return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only the dialog's cancel-button callback closes the screen, leaving the captured photos
	 * unsubmitted.
	 */
	private void showNoticeDialog()
    {
	    UserCenterDialog userCenterDialog = new UserCenterDialog();

        userCenterDialog.showCommonDialog(this, getString(R.string.user_center_dialog_tips),
                getString(R.string.user_center_identity_auth_abandon_submit),
                getString(R.string.user_center_dialog_give_up),
                getString(R.string.user_center_dialog_cancel))
                .setOnCancelButtonClickListener(
                        new UserCenterDialog.OnCancelButtonClickListener()
                        {
                            @Override
                            public void onClick()
                            {
                                finish();
                            }
                        });
    }

	public static void go(Activity context, Audit audit)
    {
	    // A null audit starts nothing; a null status becomes an empty string and the audit message
	    // becomes the reason.
	    if(audit != null)
	    {
	        go(context, audit.getStatus() == null ? "" : audit.getStatus().toString()
	                , audit.getMessage());
	    }
    }
}
