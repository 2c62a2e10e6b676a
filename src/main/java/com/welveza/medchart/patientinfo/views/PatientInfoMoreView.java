/*
 * Groups seven input rows for a patient's extra details and ties them to PatientInfoPresenter. The
 * constructor inflates the layout, binds the rows and sets their labels, hints, length limits and
 * multi-line mode. setPresenter stores the presenter and registers this view with it. setInitValue
 * fills the rows from a PatientInfoViewModel, and initListener sends each later edit to the
 * matching presenter update method.
 */
package com.welveza.medchart.patientinfo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.welveza.medchart.patientinfo.PatientInfoPresenter;
import com.welveza.medchart.patientinfo.model.PatientInfoViewModel;

/**
 * Description:更多按钮的view
 */
public class PatientInfoMoreView extends LinearLayout implements PatientInfoPresenter.PatientInfoMoreView {
    @BindView(R.id.patient_telephone)
    PatientInfoInputView patientTelephone;

    @BindView(R.id.patient_email)
    PatientInfoInputView patientEmail;

    @BindView(R.id.patient_address)
    PatientInfoInputView patientAddress;

    @BindView(R.id.patient_job)
    PatientInfoInputView patientJob;

    @BindView(R.id.patient_contact)
    PatientInfoInputView patientContact;

    @BindView(R.id.patient_introduce)
    PatientInfoInputView patientIntroduce;

    @BindView(R.id.note)
    PatientInfoInputView note;

    /**
     * Read inside every text-change subscriber, so it must be set through setPresenter before any
     * edit arrives.
     */
    private PatientInfoPresenter presenter;
    private Context context;

    public PatientInfoMoreView(Context context) {
        this(context, null);
    }

    public PatientInfoMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatientInfoMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    @Override
    public void initListener() {
        patientTelephone.textChanged().subscribe((sequence) -> {
            presenter.updateTelephone(sequence.toString());
        });

        patientEmail.textChanged().subscribe((sequence) -> {
            presenter.updateEmail(sequence.toString());
        });

        patientAddress.textChanged().subscribe((sequence) -> {
            presenter.updateAddress(sequence.toString());
        });

        patientJob.textChanged().subscribe((sequence) -> {
            presenter.updateJob(sequence.toString());
        });

        patientContact.textChanged().subscribe((sequence) -> {
            presenter.updateContact(sequence.toString());
        });

        patientIntroduce.textChanged().subscribe((sequence) -> {
            presenter.updateIntroduce(sequence.toString());
        });

        note.textChanged().subscribe((sequence) -> {
            presenter.updateNote(sequence.toString());
        });
    }

    public void setPresenter(PatientInfoPresenter presenter) {
        this.presenter = presenter;
        // Registers this view with the presenter as its more-view.
        presenter.setMoreView(this);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.patient_info_more_view, this);
        ButterKnife.bind(this, view);

        initFieldView(patientTelephone, R.string.patient_info_telephone, R.string.patient_info_telephone_hint);
        initFieldView(patientEmail, R.string.patient_info_email, R.string.patient_info_email_hint);
        initFieldView(patientAddress, R.string.patient_info_address, R.string.patient_info_address_hint);
        initFieldView(patientJob, R.string.patient_info_job, R.string.patient_info_job_hint);
        initFieldView(patientContact, R.string.patient_info_contact, R.string.patient_info_contact_hint);
        initFieldView(patientIntroduce, R.string.patient_info_introduce, R.string.patient_info_introduce_hint);

        // The note row gets a label but no hint, unlike the six rows set up through initFieldView.
        note.setName(context.getString(R.string.patient_info_note));

        // Limits are in characters: telephone 16, email 128, address 128 and note 100; job,
        // contact and introduction keep whatever the layout gives them.
        patientTelephone.setMaxLength(16);
        patientEmail.setMaxLength(128);
        patientAddress.setMaxLength(128);
        note.setMaxLength(100);

        // Only the address and note rows wrap onto several lines.
        patientAddress.setMultipleLines();
        note.setMultipleLines();
    }

    /**
     * Resolves both string resources through the stored context, the first as the row label and
     * the second as its hint.
     */
    private void initFieldView(PatientInfoInputView inputView, int fieldNameResId, int fieldValueResId) {
        inputView.setName(context.getString(fieldNameResId));
        inputView.setValueHint(context.getString(fieldValueResId));
    }

    @Override
    public void setInitValue(PatientInfoViewModel initValue) {
        patientTelephone.setValue(initValue.getTelephone());
        patientAddress.setValue(initValue.getAddress());
        patientEmail.setValue(initValue.getEmail());
        patientJob.setValue(initValue.getPatientOccupation());
        patientContact.setValue(initValue.getContactPersonName());
        patientIntroduce.setValue(initValue.getIntroduce());
        note.setValue(initValue.getNote());
    }
}
