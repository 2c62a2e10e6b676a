/*
 * A LinearLayout that inflates a contacts list into itself. It backs the list with a
 * FollowupPatientContactsAdapter that has mobile calling disabled. Callers swap the contents
 * through setContactsList and attach item taps through setOnListItemClickListener. The adapter and
 * this view hold the same list instance, so changing it and then notifying the adapter refreshes
 * the rows.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;

import java.util.ArrayList;
import java.util.List;

public class FollowupAnonymousCallPatientContactsView extends LinearLayout
{
	private ListView contactsListView;
	/**
	 * The one list instance handed to the adapter; it is never reassigned, only cleared and
	 * refilled.
	 */
	private List<PatientContact> contactsList = new ArrayList<PatientContact>();
	private FollowupPatientContactsAdapter contactsListAdapter;
	private FollowupPatient patientInfo;
	
	
	public FollowupAnonymousCallPatientContactsView(Context context, FollowupPatient patientInfo)
	{
		super(context);
		this.patientInfo = patientInfo;
		initView(context);
		// initView must come first, because initData sets the adapter on the list view that
		// initView looks up.
		initData();
	}

	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context 
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflating with this as the root attaches the layout's views directly under this
		// LinearLayout.
		View root = inflater.inflate(R.layout.followup_anonymous_call_patient_contacts, this);
		
		contactsListView = (ListView)root.findViewById(R.id.followup_patient_contacts_list);
	}
	
	private void initData()
	{
		contactsListAdapter = new FollowupPatientContactsAdapter(contactsList, patientInfo);
		contactsListAdapter.setDisableCallMobile(true);
		contactsListView.setAdapter(contactsListAdapter);
	}
	
	public void setOnListItemClickListener(AdapterView.OnItemClickListener listener)
	{
		contactsListView.setOnItemClickListener(listener);
	}
	
	public void setContactsList(final List<PatientContact> list)
	{
		// The shared instance is refilled in place so the adapter sees the new rows. A null
		// argument empties the list and then makes ArrayList.addAll throw NullPointerException.
		contactsList.clear();
		contactsList.addAll(list);
		contactsListAdapter.notifyDataSetChanged();
	}
}
