/*
 * Shows the doctor's follow-up solutions received through the launching intent, and marks the row
 * whose UID matches the patient's current solution. Tapping a row opens ImproveInformationActivity
 * for a result, carrying the current solution, the chosen UID and name, the patient id and the
 * solution count. When that screen returns with this request code, this activity finishes too.
 * onCreate reads the extras before any adapter exists, and the adapter is built in onResume, so
 * rows always read fields that are already filled.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.DoctorSolutionInfo;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.util.StringUtils;

import java.util.List;

public class ChooseFollowupSolutionsActivity extends Activity
{
	private Context context;
	private ListView followupSolutionsListView;
	private ImageView back;
	private List<DoctorSolutionInfo> doctorSolutions;
	private SolutionInfo solutionInfo;
	private String patientId;
	
	/**
	 * Read with a default of 0 when the extra is absent, and passed on unchanged to the next
	 * screen.
	 */
	public static final String KEY_SOLUTION_NUMBERS = "solutionNumbers";
	private static final String KEY_PATIENT_ID = "patientId";
	private static final String KEY_SOLUTION_INFO = "solutionInfo";
	private static final String KEY_DOCTOR_SOLUTIONS = "doctorSolutions";
	private static final String KEY_SOLUTION_NAME = "solutionName";
	private static final String KEY_SOLUTION_UID = "solutionUid";
	/**
	 * Used both to start ImproveInformationActivity and, in onActivityResult, to decide whether to
	 * close this screen.
	 */
	public static final int REQUEST_CODE = 16;
	private int solutionNumbers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_followup_solutions);
		// context must be set before any row is bound, because getView inflates and builds intents
		// with it.
		init();
		getTransferInfo();
		initView();
		initClickListener();
	}
	
	private void getTransferInfo()
	{
		patientId = getIntent().getStringExtra(KEY_PATIENT_ID);
		solutionInfo = (SolutionInfo)getIntent().getParcelableExtra(KEY_SOLUTION_INFO);
		// Unchecked cast of the serializable extra; the adapter treats this list as its only data
		// source.
		doctorSolutions = (List<DoctorSolutionInfo>)getIntent().getSerializableExtra(KEY_DOCTOR_SOLUTIONS);
		solutionNumbers = getIntent().getIntExtra(KEY_SOLUTION_NUMBERS, 0);
	}

	private void initClickListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void setData()
	{
		// A new adapter is set each time this runs, once per onResume, so the list is rebuilt from
		// the current fields whenever the screen comes back.
		followupSolutionsListView.setAdapter(new FollowupSolutionsAdapter());
	}

	private void init()
	{
		context = this;
	}
	
	private void initView()
	{
		followupSolutionsListView = (ListView)findViewById(R.id.followup_solutions_listView);
		back = (ImageView)findViewById(R.id.back_img);
	}
	
	/**
	 * Caches a row's two text views on the row view through setTag, so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder
	{
		TextView followupSolutionsName;
		TextView usingSolution;
	}
	
	public class FollowupSolutionsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return doctorSolutions.size();
		}

		@Override
		public Object getItem(int i)
		{
			return doctorSolutions.get(i);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are just positions, since the list entries carry no numeric id here.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup)
		{
			ViewHolder viewHolder;
			
			if(null == view)
			{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.choose_followup_solutions_item, null);
				viewHolder.followupSolutionsName = (TextView)view.findViewById(R.id.followup_solution_name);
				viewHolder.usingSolution = (TextView)view.findViewById(R.id.using_solution);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)view.getTag();
			}

			// Runs on fresh and recycled rows alike, so the name and badge visibility are reset
			// for the new position.
			showSolutionContent(position, viewHolder);
			
			// The anonymous listener below needs this final copy to read the row's name text when
			// it is clicked.
			final ViewHolder finalViewHolder = viewHolder;
			
			// The listener is set again on every bind, so a recycled row opens the solution at its
			// current position, not an older one.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CountlyAgent.onEvent(context, "UMcvp-choosevisitplan", "选择随访方案");
					Intent intent = new Intent(context, ImproveInformationActivity.class);
					intent.putExtra(KEY_SOLUTION_INFO, solutionInfo);
					intent.putExtra(KEY_SOLUTION_UID, doctorSolutions.get(position).getSolutionUID());
					// The name is read back from the row's text, which showSolutionContent set
					// from the list entry's getName.
					intent.putExtra(KEY_SOLUTION_NAME, finalViewHolder.followupSolutionsName.getText().toString());
					intent.putExtra(KEY_PATIENT_ID, patientId);
					intent.putExtra(KEY_SOLUTION_NUMBERS, solutionNumbers);
					startActivityForResult(intent, REQUEST_CODE);
				}
			});
			
			return view;
		}
	}
	
	private void showSolutionContent(int position, ViewHolder viewHolder)
	{
		viewHolder.followupSolutionsName.setText(doctorSolutions.get(position).getName());
		// The current UID goes through StringUtils.nullSafeTrim and the row's UID is compared as
		// is. For a current UID "u1" and rows "u0" and "u1", only the second row shows the badge.
		if(StringUtils.nullSafeTrim(solutionInfo.getSolutionUID()).equals(doctorSolutions.get(position).getSolutionUID()))
		{
			viewHolder.usingSolution.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, and set explicitly, so a recycled row that showed the
			// badge loses it.
			viewHolder.usingSolution.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not checked, so a cancelled child screen also closes this one.
		if(requestCode==REQUEST_CODE)
		{
			finish();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setData();
	}
	
}
