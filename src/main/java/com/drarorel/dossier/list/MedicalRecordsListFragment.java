/*
 * Shows medical records in a PinnedSectionListView whose section rows stay pinned. onCreateView
 * inflates the layout, builds twenty sample models in memory and hands them to the nested adapter.
 * The adapter asks each model for its own row view and marks section rows as pinned. The slider
 * menu listener passed to setSlidingMenuSwitchInterface is kept in a field.
 */
package com.drarorel.dossier.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.slider.SlidermenuSwitchInterface;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecordsListFragment extends Fragment {

    private SlidermenuSwitchInterface switchInterface;

    public MedicalRecordsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached to the container and the list
        // does the attaching.
        View v = inflater.inflate(R.layout.medical_recrods_list, null);
        PinnedSectionListView list = (PinnedSectionListView) v.findViewById(R.id.medical_records_list);

        ArrayList<MedicalRecordListModel> medicalRecordListModels = getMedicalRecordListModels();
        list.setAdapter(new ListAdapter(medicalRecordListModels, getActivity()));
        return v;
    }

    /**
     * Rows whose index is divisible by ten become sections, so of the twenty models, indices 0 and
     * 10 are headers and the other eighteen are items. Each model carries a group with count "10".
     * The age "20" plus the index gives values such as "205" for index 5.
     */
    private ArrayList<MedicalRecordListModel> getMedicalRecordListModels() {
        ArrayList<MedicalRecordListModel> result = new ArrayList<MedicalRecordListModel>();

        for (int i = 0; i < 20; i++) {
            MedicalRecordListModel medicalRecordListModel = new MedicalRecordListModel();
            medicalRecordListModel.setType(MedicalRecordListModel.ITEM);

            if ((i % 10) == 0) {
                medicalRecordListModel.setType(MedicalRecordListModel.SECTION);
            }

            MedicalRecord medicalRecord = new MedicalRecord();
            // the row's diagnosis lookup keys its cache by the record's uid
            medicalRecord.setUid("sample" + i);
            medicalRecord.setPatientnametag("测试");
            medicalRecord.setPatientName("姓名" + i);
            medicalRecord.setAge("20" + i);
            medicalRecord.setAgeunit("岁");
            medicalRecord.setDiagnosetag("诊断");
            // The encounter time is exactly ten characters, so with the type set below, a row
            // shows "2015-02-04" followed by the type label.
            medicalRecord.setEncounterTime("2015-02-04");
            medicalRecord.setGender("男");
            medicalRecord.setCaseCodeType("");
            medicalRecord.setType("就诊");
            medicalRecordListModel.setMedicalRecord(medicalRecord);

            MedicalRecordGroup medicalRecordGroup = new MedicalRecordGroup();
            medicalRecordGroup.setPatientnametag("测试");
            medicalRecordGroup.setCount("10");
            medicalRecordListModel.setMedicalRecordGroup(medicalRecordGroup);

            result.add(medicalRecordListModel);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean closePopWindow() {
        return false;
    }

    public void setSlidingMenuSwitchInterface(SlidermenuSwitchInterface listener) {
        this.switchInterface = listener;
    }

    public void SynchronoussendMessage(String message) {
    }

    public void SetGroupNmae() {
    }

    /**
     * Adapts a fixed model list. A row's view type is its model's type, and only SECTION rows are
     * pinned.
     */
    private static class ListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private Context context;

        private List<MedicalRecordListModel> modelList;

        public ListAdapter(List<MedicalRecordListModel> modelList, Context context) {
            super();
            this.modelList = modelList;
            this.context = context;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == MedicalRecordListModel.SECTION;
        }

        @Override
        public int getViewTypeCount() {
            // Declares two view types, 0 and 1, so every value returned by getItemViewType must be
            // below 2.
            return MedicalRecordListModel.SECTION + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return modelList.get(position).getType();
        }

        @Override
        public int getCount() {
            return modelList.size();
        }

        @Override
        public MedicalRecordListModel getItem(int position) {
            return modelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id follows the position and not the model if the list
            // changes.
            return position;
        }

        /**
         * Delegates row creation to the model using the parent's context. The view then gets
         * AbsListView params with full width and a height that wraps its content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MedicalRecordListModel medicalRecordListModel = getItem(position);
            View view = medicalRecordListModel.getView(parent.getContext(), convertView);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }
}
