/*
 * Adapter feeding the follow-up patient list. refresh replaces the whole data set and redraws;
 * each row becomes a PatientItemView that is filled from the patient at its position.
 */
package com.welveza.followup.conversationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class PatientsAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps its own list; refresh copies entries in, so later changes to the caller's
     * list are not seen until the next refresh.
     */
    private List<FollowupPatient> patients = Lists.newArrayList();


    public void refresh(List<FollowupPatient> patients) {
        this.patients.clear();
        this.patients.addAll(patients);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the row's root are not applied from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_item, null);
        return new PatientItemView(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a position past the end of the list.
        if (patients != null && position <= patients.size() - 1) {
            // A patient with a null or empty medical record UID is skipped, leaving the holder's
            // views as they were.
            if (StringUtils.isNullOrEmpty(patients.get(position).getMedicalRecordUID()))
                return;
            ((PatientItemView) holder).setData(patients.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }


}
