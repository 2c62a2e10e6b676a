/*
 * Shows a pull-to-refresh list of registration records from the server, with one row per record
 * giving the patient, the date, the weekday, the period and the payment state. onViewCreated sets
 * up the views, the adapter and the refresh listener, then starts the first load 500 ms later
 * through a Handler. Pulling down, tapping the empty view or calling refreshList from outside all
 * start the same GetDetailsTask. On success the adapter's rows are replaced, and if the hosting
 * activity names a registration id, the list scrolls to it once. The result handler casts the
 * activity to MyRegistrationRequestActivity, so the fragment must be hosted by that class.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.RegistrationDetailsListItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ReqistrationDetailsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private Context mContext;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GetDetailsTask getDetailsTask;
	private DetailsAdapter detailsAdapter;
	private RelativeLayout emptyView;

	/**
	 * Created in onViewCreated and used both for the delayed first load and for the delayed scroll
	 * in scrollToRegistrationId.
	 */
	private Handler handler;

	public static ReqistrationDetailsFragment newInstance() {
		ReqistrationDetailsFragment fragment = new ReqistrationDetailsFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.registration_details_layout, container, false);
	}
	
	public void refreshList() {
		if(swipeRefreshLayout != null) {
			// Nothing happens until onViewCreated has found the refresh layout, and no new task
			// starts while one is running, so requests never overlap. A finished task is replaced
			// by a new one because an AsyncTask instance executes only once.
			if(getDetailsTask == null || getDetailsTask.getStatus() != AsyncTask.Status.RUNNING) {
				getDetailsTask = new GetDetailsTask();
				getDetailsTask.execute();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();

		initView(view);
		initData();
		initListener();
		handler = new Handler();
		// Posted to the main thread's looper, so refreshList and AsyncTask.execute run on the UI
		// thread.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshList();
			}
		}, 500);
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.registration_details_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.registration_details_srl);
		// 为SwipeRefreshLayout添加列表刷新时的颜色变化
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_pink),
				getResources().getColor(R.color.red_circle_bg),
				getResources().getColor(R.color.followup_solution_preview_bottom_red));
		emptyView = (RelativeLayout) view.findViewById(R.id.empty_view_container);
	}

	private void initData() {
		detailsAdapter = new DetailsAdapter(mContext);
		listView.setAdapter(detailsAdapter);
	}

	private void initListener() {
		swipeRefreshLayout.setOnRefreshListener(this);

	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	private void setEmptyView(ListView listView, int drawable) {
		// Called after every fetch: the default picture marks a successful empty result and the
		// reload picture marks a failure. The view appears only when the adapter has no rows, and
		// tapping it retries.
		listView.setEmptyView(emptyView);
		ImageView emptyViewIv = (ImageView) emptyView.findViewById(R.id.empty_view_iv);
		emptyViewIv.setImageResource(drawable);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
	}

	/*********************************** 适配器 *******************************/
	class DetailsAdapter extends BaseAdapter {
		private List<RegistrationDetailsListItem> orders;
		private Context mContext;
		
		public int getPostionById(String registrationId){
			// The probe holds only the id, so the lookup depends on
			// RegistrationDetailsListItem.equals; -1 means not found.
			RegistrationDetailsListItem r = new RegistrationDetailsListItem();
			r.setId(registrationId);
			return orders.indexOf(r);
		}

		DetailsAdapter(Context context) {
			mContext = context;
			orders = new ArrayList<RegistrationDetailsListItem>();
		}

		public void setData(List<RegistrationDetailsListItem> data) {
			// The items are copied into the adapter's own list rather than the caller's list being
			// kept, and the ListView is then told to redraw.
			orders.clear();
			orders.addAll(data);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public RegistrationDetailsListItem getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Every row is an ItemView, so a recycled convertView can be cast and refilled
			// directly.
			if (convertView == null) {
				itemView = new ItemView(mContext);
			} else {
				itemView = (ItemView) convertView;
			}
			itemView.setData(getItem(position));
			return itemView;
		}
	}

	class ItemView extends LinearLayout {

		private TextView name, phone, pay, date, week, when;

		private LayoutInflater inflater;

		public ItemView(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			init();
		}

		private void init() {
			addView(inflater.inflate(R.layout.registration_details_item_layout, this, false));
			name = (TextView) findViewById(R.id.registration_details_item_name);
			phone = (TextView) findViewById(R.id.registration_details_item_phone);
			pay = (TextView) findViewById(R.id.registration_details_item_pay);
			date = (TextView) findViewById(R.id.registration_details_item_date);
			week = (TextView) findViewById(R.id.registration_details_item_week);
			when = (TextView) findViewById(R.id.registration_details_item_when);
		}

		private void setData(RegistrationDetailsListItem order) {
			if (order == null) {
				return;
			}
			name.setText(order.getPatientName());
			phone.setText(order.getPatientTel());

			// A blank day clears both date texts, because a recycled row would otherwise keep the
			// previous record's date.
			if (StringUtils.isNotBlank(order.getDay())) {
				date.setText(DateUtil.convertToChineseDateFormat(order.getDay()));
				week.setText(DateUtil.getWeekOfDate(DateUtil.parseDate(order.getDay(), "yyyy-MM-dd")));
			} else {
				date.setText("");
				week.setText("");
			}

			when.setText(order.getWhenStr());
			// The colour below is set in every branch because rows are recycled and one record's
			// colour would otherwise carry over to the next.
			pay.setText(order.getPayStr());

			// 支付状态或患者权限为"2"时置灰，支付状态为"1"时显示粉色
			if ("2".equals(order.getPayStatus()) || "2".equals(order.getPatientPermission())) {
				pay.setTextColor(getResources().getColor(R.color.gray));
			} else if ("1".equals(order.getPayStatus())) {
				pay.setTextColor(getResources().getColor(R.color.text_pink));
			} else {
				pay.setTextColor(getResources().getColor(R.color.sub_content));
			}
		}
	}

	/************************* 获取订单列表 ******************************/
	class GetDetailsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpServese.registrationDetailsList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so the spinner also shows for loads that
			// no pull started, such as the delayed first load.
			swipeRefreshLayout.setRefreshing(true);
		}
		
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			swipeRefreshLayout.setRefreshing(false);
			if (HttpJsonResult.isSuccessful(s)) {
				List<RegistrationDetailsListItem> registrationBeans = HttpJsonResult.parse(s,
						new TypeToken<List<RegistrationDetailsListItem>>() {
				}.getType());
				detailsAdapter.setData(registrationBeans);
				setEmptyView(listView, R.drawable.registration_details_default);
				//如果指定了要查看的加号，滚动到该加号所在位置
				String selectedRegistrationId = ((MyRegistrationRequestActivity)mContext).getSelectedRegistrationId();
				// scrollToRegistrationId clears the id after a hit, so later refreshes do not jump
				// again.
				if(StringUtils.isNotBlank(selectedRegistrationId))
					scrollToRegistrationId(selectedRegistrationId);
			} else {
				setEmptyView(listView, R.drawable.reload);
			}
		}
	}
	
	private void scrollToRegistrationId(String registrationId){
		// Example: if the id belongs to the third item, position is 2. The host pager moves to
		// page 1, the stored id is cleared, and 500 ms later the list jumps to row 2, after the
		// page switch has begun. An id not in the list changes nothing and stays stored.
		final int position = detailsAdapter.getPostionById(registrationId);
		if(position!=-1){
			((MyRegistrationRequestActivity)mContext).viewPager.setCurrentItem(1,true);
			((MyRegistrationRequestActivity)mContext).setSelectedRegistrationId("");
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.setSelection(position);
				}
			}, 500);
			
		}
	}
}
