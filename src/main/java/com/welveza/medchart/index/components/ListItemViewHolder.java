/*
 * Binds one medical record to a list row: setRecord stores the record and then fills each row view
 * from it, taking the time text from the query params. The diagnosis line is filled in two steps,
 * first from the shared DiagnosisCache keyed by record uid, then from the record's diagnoses
 * stream, whose first entry replaces the text and is written back to the cache. Views are bound by
 * ButterKnife in the constructor, and updateUI reads those fields, so binding must come before
 * setRecord.
 */
package com.welveza.medchart.index.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.medchart.index.DiagnosisCache;
import com.welveza.medchart.index.QueryParams;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;

public class ListItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_patient_name)
    protected TextView patientName;
    @BindView(R.id.item_patient_sex)
    protected ImageView patientSex;
    @BindView(R.id.item_patient_age)
    protected TextView patientAge;
    @BindView(R.id.item_patient_no)
    protected TextView patientNo;
    @BindView(R.id.item_diagnosis)
    protected TextView diagnosis;
    @BindView(R.id.item_encounter_time)
    protected TextView displayedTime;
    @BindView(R.id.item_source)
    protected TextView source;
    @BindView(R.id.item_collaboration)
    protected ImageView collaboration;
    @BindView(R.id.item_uploading)
    protected ImageView uploading;
    /**
     * Record currently shown by this row; it is reassigned on each rebind and compared in the
     * diagnoses callback so that results for an earlier record are dropped.
     */
    private MedicalRecord record;
    public ListItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void setRecord(MedicalRecord record, QueryParams params) {
        // Must be assigned before updateUI runs, because every helper reads this field rather than
        // taking the record as a parameter.
        this.record = record;
        updateUI(params);
    }

    private void updateUI(QueryParams params) {
        // The no_name string is passed as the fallback for the record's display name.
        patientName.setText(record.getPatientNameForDisplay(itemView.getResources().getString(R.string.no_name)));
        setGender(patientSex);
        patientAge.setText(record.getAgeForDisplay());
        patientNo.setText(record.getCaseCodeForDisplay());
        displayedTime.setText(params.getDisplayTime(record));
        collaboration.setVisibility(record.isFromCollaboration() ? View.VISIBLE : View.GONE);
        setSource(source);
        // The uploading icon is visible while isUploaded is false and hidden once it is true.
        uploading.setVisibility(record.isUploaded() ? View.GONE : View.VISIBLE);
        // Cached text shows at once; otherwise the row is cleared so a recycled row does not keep
        // the previous record's diagnosis while the stream loads.
        if (DiagnosisCache.getInstance().get(record.getUid()) != null) {
            diagnosis.setText(DiagnosisCache.getInstance().get(record.getUid()));
        } else {
            diagnosis.setText(StringUtils.EMPTY_STRING);
        }
        // Copy of the record at bind time, because the field can change if the row is rebound
        // before the stream emits.
        final MedicalRecord bound = record;
        record.diagnoses().compose(RxUtils.applySchedulers()).subscribe(
            diagnoses -> {
                // A null result, or a holder since rebound to another record, leaves the text as is.
                if(diagnoses == null || record != bound){
                    return;
                }
                // An empty list shows the no_diagnosis text but is not cached, so the next bind of
                // this record starts blank until the stream emits again.
                if (diagnoses.isEmpty()) {
                    diagnosis.setText(R.string.no_diagnosis);
                } else {
                    diagnosis.setText(diagnoses.get(0).getDiagnose());
                    DiagnosisCache.getInstance().put(record.getUid(), diagnoses.get(0).getDiagnose());
                }
            }, EmptyErrorHandler.getEmptyErrorHandler()
        );
    }

    /**
     * The source row appears only when the transfer text is non-blank, formatted into the
     * record_source string; otherwise it is removed from layout with GONE.
     */
    private void setSource(TextView sourceView) {
        String source = record.getTransferInfoForDisplay();
        if (StringUtils.isNotBlank(source)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(itemView.getResources().getString(R.string.record_source, source));
        } else {
            sourceView.setVisibility(View.GONE);
        }
    }

    /**
     * A blank gender hides the icon; any other value shows the male drawable when isMale is true
     * and the female drawable otherwise.
     */
    private void setGender(ImageView imageView) {
        if (StringUtils.isBlank(record.getGender())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), getGenderResourceId()));
        }
    }

    private int getGenderResourceId() {
        return record.isMale() ? R.drawable.male : R.drawable.female;
    }

    public MedicalRecord getRecord() {
        return record;
    }
}
