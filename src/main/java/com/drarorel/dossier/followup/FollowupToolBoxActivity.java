/*
 * A hub screen of follow-up tools where each tile opens another screen, and a badge shows how many
 * registration requests are pending on the server. onCreate inflates the layout, binds the views
 * in initView and then wires the click handlers in initListener. The personal-site and
 * registration tiles open their screens only after a login check. Each onResume calls refreshNum,
 * which fetches the count on a background thread and then updates the badge on the main thread.
 * Only one fetch runs at a time, because the task is kept in a shared field.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.RegistrationRequestNum;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.manage.VisitsTimeActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteActivity;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * 随访管理
 */
public class FollowupToolBoxActivity extends BaseActivity
{
	private RelativeLayout followupSolution;
	private RelativeLayout patientEducation;
	private LinearLayout goBack;
	private RelativeLayout groupNotification;
	private TextView registrationNum;
	private RelativeLayout registration;
	private RelativeLayout visitTime;

	/**
	 * Holds the latest count task so refreshNum can tell whether a fetch is still running before
	 * starting another.
	 */
	private GetRegistrationRequestNum getRegistrationRequestNum;
	private RelativeLayout personalSite;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, because findViewById only finds views in
		// the inflated layout.
		setContentView(R.layout.followup_tool_box);
		initView();
		// initListener uses the fields that initView assigns, so swapping these two calls would
		// throw a NullPointerException on the first setOnClickListener.
		initListener();
	}

	private void initListener()
	{
		goBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		personalSite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a logged-in user, a login dialog is shown and the personal site is not
				// opened.
				if(!UserSystemUtil.hasUserLogin())
				{
					UserSystemUtil.showLoginDialog(FollowupToolBoxActivity.this);
				}
				else
				{
					FollowupPersonalSiteActivity.go(v.getContext());
				}
			}
		});

		followupSolution.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CountlyAgent.onEvent("UMfu-myplan", "我的随访方案");
				Intent intent = new Intent(v.getContext(), FollowupSolutionListActivity.class);
				// Tells the plan list which screen opened it, using this class's simple name.
				intent.putExtra("source_page", FollowupToolBoxActivity.class.getSimpleName());
				startActivity(intent);
			}
		});
		patientEducation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the education list in View mode rather than in a picking or editing mode.
				FollowupPatientEducationListActivity.goPatientEducation(v.getContext(),
						FollowupResourcePreviewActivity.OperationType.View);
			}
		});

		groupNotification.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CountlyAgent.onEvent("UMGroupNotification", "群发通知");
				FollowupGroupNotificationHistoryActivity.go(v.getContext());
			}
		});

		visitTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CountlyAgent.onEvent("UMfum-timetable", "随访管理-出诊时间");
				Intent intent = new Intent(v.getContext(), VisitsTimeActivity.class);
				startActivity(intent);
			}
		});

		registration.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same login gate as the personal site: no user means a login dialog and no
				// navigation.
				if(!UserSystemUtil.hasUserLogin())
				{
					UserSystemUtil.showLoginDialog(FollowupToolBoxActivity.this);
				}
				else
				{
					MyRegistrationRequestActivity.go(FollowupToolBoxActivity.this);
				}
			}
		});
	}

	private void initView()
	{
		personalSite = (RelativeLayout) findViewById(R.id.personal_site);
		followupSolution = (RelativeLayout) findViewById(R.id.followup_solution);
		patientEducation = (RelativeLayout) findViewById(R.id.education);
		groupNotification = (RelativeLayout) findViewById(R.id.group_notification);
		registrationNum = (TextView) findViewById(R.id.patient_registration_num);
		visitTime = (RelativeLayout) findViewById(R.id.visit_time);
		registration = (RelativeLayout) findViewById(R.id.registration);
		goBack = (LinearLayout) findViewById(R.id.back_title_back);
		// The title bar is the shared back-title bar, whose title view is filled from a string
		// resource.
		setTextViewText(R.id.back_title_title, getString(R.string.followup_tool_box));

	}

	public void refreshNum()
	{
		// A fresh task is created unless the current one is RUNNING, because an AsyncTask instance
		// can be executed only once. A finished or never-started task is therefore replaced rather
		// than re-executed.
		if (getRegistrationRequestNum == null || getRegistrationRequestNum.getStatus() != AsyncTask.Status.RUNNING)
		{
			getRegistrationRequestNum = new GetRegistrationRequestNum();
			getRegistrationRequestNum.execute();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refetching on every resume updates the badge each time the screen comes back to the
		// foreground, including on return from a screen opened here.
		refreshNum();
	}

	class GetRegistrationRequestNum extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			// Runs off the main thread and returns the raw response text, which is parsed in
			// onPostExecute.
			return HttpServese.registrationRequestNum();
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			// Wraps the raw text in a result object; when isResult is false, the badge keeps
			// whatever state it had before.
			HttpJsonResult<RegistrationRequestNum> resultBean = new HttpJsonResult<RegistrationRequestNum>(s)
			{
			};
			if (resultBean.isResult())
			{
				RegistrationRequestNum registrationRequestNum = resultBean.getObj();
				// The count is compared as a string: a missing object or "0" hides the badge,
				// while "3" shows it with the text "3".
				if (registrationRequestNum == null || "0".equals(registrationRequestNum.getNum()))
				{
					FollowupToolBoxActivity.this.registrationNum.setVisibility(View.GONE);
				}
				else
				{
					FollowupToolBoxActivity.this.registrationNum.setVisibility(View.VISIBLE);
					FollowupToolBoxActivity.this.registrationNum.setText(registrationRequestNum.getNum());
				}
			}
		}
	}

	/**
	 * Starts this screen from any Context without extras.
	 */
	public static void go(Context context)
	{
		Intent intent = new Intent(context, FollowupToolBoxActivity.class);
		context.startActivity(intent);
	}
}
