/*
 * Lets the user pick a day, starting tomorrow, and a morning, afternoon or evening period, and
 * shows how many people are already registered for each period of the chosen day. A background
 * fetch loads the counts, which are matched against the selected date when the fetch completes and
 * again on each date pick. Tapping a period saves it as a preference, ticks its icon and opens
 * RegistrationConfirm with the request id from the launching intent, the date, a period code and a
 * readable label.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.customview.CalendarViewPager;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.RegistrationNum;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.DateUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择加号日期和时段的页面
 * */
public class RegistrationWhenAndWhere extends BaseActivity implements
		View.OnClickListener, CalendarViewPager.OnDateSelectedListener {

	public static final String REQUEST_ID = "requestId";

	/**
	 * 本地上下文环境
	 */
	private Context mContext;
	/**
	 * 用于放置上下午的勾选图片
	 */
	private ArrayList<ImageView> viewContainer;

	/**
	 * 
	 * 月份箭头与上下午图片
	 * */
	private ImageView premonth, nextmonth, forenoonIv, afternoonIv, eveningIv;
	/**
	 * Now plus 24 hours, set once in onCreate; it is both the calendar's preselected day and the
	 * starting value of date.
	 */
	private Date tomorrow;

	private TextView forenoonTv, afternoonTv, eveningTv, totalTv;

	private LinearLayout forenoon, afternoon, evening;

	private CalendarViewPager calendar;

	private Date date;
	/**
	 * Filled only by a successful fetch; while it is null or empty, setNumAccordingToDate shows
	 * zero for every period.
	 */
	private List<RegistrationNum> registrationNumList;
	private String requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);

		mContext = this;

		// The selectable range runs from tomorrow (lastYear) to one month plus one day from today
		// (nextYear).
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.MONTH, 1);
		nextYear.add(Calendar.DAY_OF_MONTH, 1);

		// 24 hours is 86,400,000 ms, which fits in an int, so the product does not overflow before
		// it is added to the long timestamp.
		tomorrow = new Date(new Date().getTime() + 1000 * 60 * 60 * 24);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.DAY_OF_MONTH, 1);
		calendar = (CalendarViewPager) findViewById(R.id.calendar_view);
		calendar.init(lastYear.getTime(), nextYear.getTime()).inMode(CalendarViewPager.SelectionMode.SINGLE).withSelectedDate(tomorrow);

		calendar.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// This listener is attached before initView runs, so the check keeps a page event
				// that arrives before the arrows exist from reaching selected().
				if (premonth != null)
					selected(position);
			}
		});

		initTitleBar();
		initView();
		initData();
		initListener();
	}

	private void initView() {
		premonth = (ImageView) findViewById(R.id.registration_premonth);
		nextmonth = (ImageView) findViewById(R.id.registration_nextmonth);
		forenoon = (LinearLayout) findViewById(R.id.registration_forenoon);
		afternoon = (LinearLayout) findViewById(R.id.registration_afternoon);
		evening = (LinearLayout) findViewById(R.id.registration_evening);
		forenoonIv = (ImageView) findViewById(R.id.registration_forenoon_iv);
		afternoonIv = (ImageView) findViewById(R.id.registration_afternoon_iv);
		eveningIv = (ImageView) findViewById(R.id.registration_evening_iv);

		forenoonTv = (TextView) findViewById(R.id.registration_forenoon_tv);
		afternoonTv = (TextView) findViewById(R.id.registration_afternoon_tv);
		eveningTv = (TextView) findViewById(R.id.registration_evening_tv);
		totalTv = (TextView) findViewById(R.id.registration_total);

	}

	private void initData() {
		// Copied from tomorrow so that a period tapped before any date is picked uses the
		// calendar's preselected day.
		date = new Date(tomorrow.getTime());
		viewContainer = new ArrayList<ImageView>();
		viewContainer.add(forenoonIv);
		viewContainer.add(afternoonIv);
		viewContainer.add(eveningIv);

		// Restores the last period chosen here; a stored value other than 0, 1 or 2 matches no
		// case, and the icons keep whatever the layout sets.
		switch (MySharedPreferences.getRegistrationPeriod()) {
		case 0:
			checkView(forenoonIv);
			break;
		case 1:
			checkView(afternoonIv);
			break;
		case 2:
			checkView(eveningIv);
			break;
		}

		// The result reaches onPostExecute later on the UI thread, so the counts stay as the
		// layout shows them until then.
		new GetNumListAsyncTask().execute();
		premonth.setImageResource(R.drawable.pre_month_gray);
		nextmonth.setImageResource(R.drawable.next_month);

		requestId = getIntent().getStringExtra(REQUEST_ID);

	}

	private void initListener() {
		findViewById(R.id.back_title_back).setOnClickListener(this);
		nextmonth.setOnClickListener(this);
		premonth.setOnClickListener(this);
		calendar.setOnDateSelectedListener(this);
		forenoon.setOnClickListener(this);
		afternoon.setOnClickListener(this);
		evening.setOnClickListener(this);

	}

	private void initTitleBar() {
		TextView textView = (TextView) findViewById(R.id.back_title_title);
		textView.setText("加号");
	}

	public static void go(Context context, String requestId) {
		Intent intent = new Intent(context, RegistrationWhenAndWhere.class);
		intent.putExtra(REQUEST_ID, requestId);
		context.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_title_back:
			finish();
			break;
		case R.id.registration_premonth:
			selected(0);
			break;
		case R.id.registration_nextmonth:
			selected(1);
			break;
		// Each period branch saves its index (forenoon 0, afternoon 1, evening 2) and passes the
		// same index as a string code, with a label built from the formatted date, the weekday and
		// the period name.
		case R.id.registration_forenoon:
			MySharedPreferences.setRegistrationPeriod(0);
			checkView(forenoonIv);
			RegistrationConfirm.go(mContext, requestId, date, "0",
					DateUtil.formatDate(date, "yyyy年MM月dd日") + " "
							+ DateUtil.getWeekOfDate(date) + " 上午");
			break;
		case R.id.registration_afternoon:
			MySharedPreferences.setRegistrationPeriod(1);
			checkView(afternoonIv);
			RegistrationConfirm.go(mContext, requestId, date, "1",
					DateUtil.formatDate(date, "yyyy年MM月dd日") + " "
							+ DateUtil.getWeekOfDate(date) + " 下午");
			break;
		case R.id.registration_evening:
			MySharedPreferences.setRegistrationPeriod(2);
			checkView(eveningIv);
			RegistrationConfirm.go(mContext, requestId, date, "2",
					DateUtil.formatDate(date, "yyyy年MM月dd日") + " "
							+ DateUtil.getWeekOfDate(date) + " 晚上");
			break;

		}
	}

	/**
	 * 勾选上下午
	 * */
	public void checkView(ImageView checkView) {
		// Icons are compared by reference; the matching one gets the tick, and resource 0 clears
		// the others, so at most one period is ticked.
		for (ImageView v : viewContainer) {
			if (v == checkView) {
				checkView.setImageResource(R.drawable.verification_check);
			} else {
				v.setImageResource(0);
			}
		}

	}

	/**
	 * 箭头操作
	 * */
	public void selected(int page) {
		// Arrow clicks and page swipes both arrive here. Switching the pager fires onPageSelected,
		// which calls this again with the same page; the current-item check then skips a second
		// scroll, and only the arrow icons are set again. Any page other than 0 is treated as page
		// 1.
		if (page == 0) {
			premonth.setImageResource(R.drawable.pre_month_gray);
			nextmonth.setImageResource(R.drawable.next_month);
			if (calendar.getCurrentItem() != 0) {
				calendar.setCurrentItem(0, true);
			}
		} else {
			premonth.setImageResource(R.drawable.pre_month);
			nextmonth.setImageResource(R.drawable.next_month_gray);
			if (calendar.getCurrentItem() != 1) {
				calendar.setCurrentItem(1, true);
			}
		}
	}

	@Override
	public void onDateSelected(Date date) {
		this.date = date;
		setNumAccordingToDate();
	}

	public void setNumAccordingToDate() {
		// The probe holds only the date string and is found with indexOf, so whether it matches
		// depends on RegistrationNum.equals; no match shows zero everywhere.
		if (registrationNumList != null && !registrationNumList.isEmpty()) {
			RegistrationNum rn = new RegistrationNum();
			rn.setDate(DateUtil.formatDate(date, "yyy-MM-dd"));
			int p = registrationNumList.indexOf(rn);
			if (p == -1) {
				setNum(null);
			} else {
				RegistrationNum registrationSelected = registrationNumList.get(p);
				setNum(registrationSelected);
			}
		} else {
			setNum(null);
		}
	}

	public void setNum(RegistrationNum registrationNum) {
		if (registrationNum == null) {
			forenoonTv.setText("0人");
			afternoonTv.setText("0人");
			eveningTv.setText("0人");
			totalTv.setText("0人");
		} else {
			forenoonTv.setText(registrationNum.getForenoonNum() + "人");
			afternoonTv.setText(registrationNum.getAfternoonNum() + "人");
			eveningTv.setText(registrationNum.getEveningNum() + "人");
			totalTv.setText(registrationNum.getTotal() + "人");
		}
	}

	@Override
	public void onDateUnselected(Date date) {

	}

	class GetNumListAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpServese.getRegistrationNumList();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// On failure the previous list stays and only a toast appears; on success the counts
			// are computed for whatever date is selected at that moment, not the date selected
			// when the fetch began.
			if (HttpJsonResult.isSuccessful(s)) {
				registrationNumList = HttpJsonResult.parse(s,
						new TypeToken<List<RegistrationNum>>() {
						}.getType());
				setNumAccordingToDate();
			} else {
				ToastWrapper.showText("获取加号人数失败");
			}
		}

	}

}
