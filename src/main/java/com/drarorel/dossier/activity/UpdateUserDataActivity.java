/*
 * Runs a one-off copy of user data into the database behind a screen that Back cannot close, then
 * reports completion. checkUserData keeps the caller's listener in a static field. It opens this
 * screen when UserDataBaseUpdateTool.checkUnLoginDataToUpdateData returns true, and otherwise
 * calls the listener at once. On creation, start waits one second on the io scheduler and copies
 * the data there. Back on the main thread it shows completion, calls the stored listener and
 * closes.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OnSubscribeTimerOnce;
import rx.schedulers.Schedulers;

/**
 * 升级数据库界面（用户数据）
 */
public class UpdateUserDataActivity extends BaseActivity
{
	@BindView(R.id.updateUserData_progress)
	ProgressBar updateUserData_Progress;
	@BindView(R.id.updateUserData_tv)
	TextView updateUserData_Tv;
	/**
	 * Static so the listener set in checkUserData reaches the new activity instance; each later
	 * checkUserData call replaces it.
	 */
	private static UserDataBaseUpdateTool.onUpdatedDataListener onUpdatedDataListener;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_update_user_data );
		ButterKnife.bind( this );
		
		start();
		
	}
	
	public static void go(Context context) {
		Intent intent = new Intent(context, UpdateUserDataActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * check local data, and update data
	 */
	public static void checkUserData(Context context, UserDataBaseUpdateTool.onUpdatedDataListener onUpdatedData) {
		onUpdatedDataListener = onUpdatedData;
		if(UserDataBaseUpdateTool.checkUnLoginDataToUpdateData())
		{
			UpdateUserDataActivity.go(context);
		}
		else
		{
			onUpdatedDataListener.onUpdatedData();
		}
	}

	public void start()
	{
		addSubscription(Observable.create(new OnSubscribeTimerOnce(1000, TimeUnit.MILLISECONDS, Schedulers.io()))
				.lift(new Observable.Operator<Long, Long>()
				{
					@Override
					public Subscriber<? super Long> call( final Subscriber<? super Long> subscriber )
					{
						return new Subscriber<Long>()
						{
							@Override
							public void onCompleted()
							{
							}

							@Override
							public void onError( Throwable e )
							{
							}

							// Runs on the io thread after the 1000 ms timer. A failed copy only
							// shows a toast and the value is still forwarded, so the listener runs
							// and the screen closes either way.
							@Override
							public void onNext( Long aLong )
							{
								try
								{
									UserDataBaseUpdateTool.copyNewDatabaseData( XSLApplicationLike.getInstance() );
								}
								catch (Exception e)
								{
									e.printStackTrace();
									ToastWrapper.showText(getString(R.string.update_failed_tip));
								}

								subscriber.onNext( aLong );
							}
						};
					}
				} ).observeOn( AndroidSchedulers.mainThread() )
				.subscribe((val) -> {
					updateUserData_Tv.setText( R.string.complete_100 );
					onUpdatedDataListener.onUpdatedData();
					finish();
				}, (e) -> {
					e.printStackTrace();
				}));
	}

	@Override
	public void onBackPressed()
	{
		
	}
	
}
