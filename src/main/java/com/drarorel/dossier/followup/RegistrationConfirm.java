/*
 * Lets the user accept a registration request by confirming its details and submitting them. The
 * request id, when value, date and display date come from the intent. The location is prefilled
 * from the user's hospital and medical specialities, and the remark is capped at 300 characters
 * with a live counter. Save needs a non-blank location; RegistrationConfirmTask then sends the
 * request on a background thread and, on success, opens MyRegistrationRequestActivity for the same
 * request id.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.Date;

/**
 * 确认加号
 */
public class RegistrationConfirm extends BaseActivity implements View.OnClickListener
{
	private Context mContext;

	private TextView when;
	private EditText remark;
	private TextView remarkNum;
	private EditText where;
	private Button save;
	private Date date;
	private String requestId;
	private String whenStr;
	public static final String WHEN = "when";
	public static final String DATE = "Date";
	public static final String DATE_STR = "DateStr";
	/**
	 * Extra keys shared by go and initData.
	 */
	public static final String REGUEST_ID = "reguestId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_confirm_layout);
		mContext = this;
		initTitleBar();
		initView();
		initData();
		initListener();
	}

	private void initTitleBar()
	{
		findViewById(R.id.back_title_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.back_title_title);
		title.setText("确认加号单");
	}

	private void initView()
	{
		when = (TextView) findViewById(R.id.registration_confirm_when);
		where = (EditText) findViewById(R.id.registration_confirm_where);
		remark = (EditText) findViewById(R.id.registration_confirm_remark);
		save = (Button) findViewById(R.id.registration_confirm_save);
		remarkNum = (TextView) findViewById(R.id.registration_confirm_remark_num);
	}

	private void initData()
	{
		// The location is prefilled as hospital name, a hyphen, then the specialities string, and
		// the user can still edit it.
		requestId = getIntent().getStringExtra(REGUEST_ID);
		// date is sent to the server as yyyy-MM-dd, while DATE_STR is only displayed.
		date = (Date) getIntent().getSerializableExtra(DATE);
		whenStr = getIntent().getStringExtra(WHEN);
		when.setText(getIntent().getStringExtra(DATE_STR));
		where.setText(UserSystemUtil.getHospitalName() + "-" + MediacalspecialityDao.getMedicalSpecialityString(this));
	}

	private void initListener()
	{
		save.setOnClickListener(this);
		remark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Text over 300 characters is cut back to its first 300. That setText fires this
				// watcher again with length 300, which then shows (300/300). Example: pasting up
				// to 305 characters leaves the first 300.
				if (s.length() <= 300)
				{
					remarkNum.setText("(" + s.length() + "/300)");
				}
				else
				{
					remarkNum.setText("(300" + "/300)");
					remark.setText(s.subSequence(0, 300));
				}

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_title_back:
				finish();
				break;
			case R.id.registration_confirm_save:
				String whereS = where.getText().toString();
				String remarkS = remark.getText().toString();
				if (StringUtils.isBlank(whereS))
				{
					ToastWrapper.showText("请填写地点");
					return;
				}
				// The argument order must match doInBackground: request id, date, when value,
				// location, remark.
				new RegistrationConfirmTask().execute(requestId, DateUtil.formatDate(date, "yyyy-MM-dd"), whenStr,
						whereS, remarkS);
				break;
		}
	}

	/**
	 * Starts the confirm screen; dateStr is only shown, while date and when are sent on save.
	 */
	public static void go(Context context, String reguestId, Date date, String when, String dateStr)
	{
		Intent intent = new Intent(context, RegistrationConfirm.class);
		intent.putExtra(REGUEST_ID, reguestId);
		intent.putExtra(WHEN, when);
		intent.putExtra(DATE, date);
		intent.putExtra(DATE_STR, dateStr);
		context.startActivity(intent);
	}

	class RegistrationConfirmTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The loading dialog covers the request, and onPostExecute dismisses it whether or not
			// the request succeeds.
			ProgressDialogWrapper.showLoading(mContext, "提交中");
		}

		@Override
		protected String doInBackground(String... params)
		{
			return HttpServese.passRegistrationRequest(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			ProgressDialogWrapper.dismissLoading();
			if (HttpJsonResult.isSuccessful(s))
			{
				ToastWrapper.showText("已接受加号");
				MyRegistrationRequestActivity.goNewIntent(mContext, requestId);
			}
			else
			{
				// On failure the screen stays open with its input, so the user can save again.
				ToastWrapper.showText("提交失败");
			}
		}

	}
}
