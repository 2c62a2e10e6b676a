/*
 * A list row for one follow-up patient. setData fills in the name, last-message time, a
 * last-message preview, the unread badge and the avatar. Tapping the row zeroes the unread count
 * and refreshes the badge, then opens the chat screen for that patient and records a page-view
 * event.
 */
package com.welveza.followup.conversationlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.R;

import java.util.HashMap;

public class PatientItemView extends RecyclerView.ViewHolder {

    /**
     * ButterKnife fills these fields in the constructor through the generated
     * PatientItemView_ViewBinding. They are package-private so that class can assign them, and the
     * ids come from two different R classes.
     */
    @BindView(R.id.root_view)
    RelativeLayout rootView;
    @BindView(com.drarorel.dossier.R.id.patient_icon)
    ImageView patientIcon;
    @BindView(com.drarorel.dossier.R.id.patient_name)
    TextView patientName;
    @BindView(R.id.message)
    TextView message;
    @BindView(com.drarorel.dossier.R.id.patient_no_read_msg_count)
    TextView patientNoReadMsgCount;
    @BindView(com.drarorel.dossier.R.id.message_time)
    TextView messageTime;

    /**
     * Used as the launching context when opening the chat screen.
     */
    private Context activity;

    /**
     * Set by setData so the click handler acts on the patient this row currently shows.
     */
    private FollowupPatient followupPatient;

    public PatientItemView(Context activity, View view) {
        super(view);
        ButterKnife.bind(this, view);
        this.activity = activity;
    }

    public void setData(FollowupPatient followupPatient) {
        this.followupPatient = followupPatient;
        patientName.setText(followupPatient.getPatientName());
        messageTime.setText(followupPatient.getLastDateTimeText());

        // A prepared transformed message wins; otherwise the preview is built from the message
        // type by getLastMessage.
        if (followupPatient.getTransformedLastMessage() == null) {
            message.setText(getLastMessage(followupPatient));
        } else {
            message.setText(followupPatient.getTransformedLastMessage());
        }

        setNoReadMessage(patientNoReadMsgCount, followupPatient);

        ImageUtil.setPortraitView(patientIcon, followupPatient.getHeadImgUrl(), followupPatient.getPatientName());
    }

    /**
     * The unread count is zeroed on the model and the badge refreshed before navigating, so the
     * row no longer shows unread messages.
     */
    @OnClick(R.id.root_view)
    void goChatActivity() {
        followupPatient.setNoReadMsgCount(0);
        setNoReadMessage(patientNoReadMsgCount, followupPatient);
        FollowupChatActivity.go(activity, followupPatient, PatientsFragment.class.getSimpleName());
        // An anonymous HashMap subclass whose instance initializer fills the event: page label,
        // source label and the patient id.
        MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>() {
            {
                put("page", "医患对话页");
                put("source", "随访患者列表页");
                put("patient_id", followupPatient.getId());
            }
        });
    }

    /**
     * Visibility depends on the string count being blank, while the text depends on the numeric
     * count. At 150 the capped "max" string resource shows; at 5 the string count shows.
     */
    private void setNoReadMessage(TextView noReadMsgCountTv, FollowupPatient followupPatient) {
        if (StringUtils.isBlank(followupPatient.getPatientNoReadMessageCount())) {
            noReadMsgCountTv.setVisibility(View.GONE);
        } else {
            noReadMsgCountTv.setVisibility(View.VISIBLE);
        }

        if (followupPatient.getNoReadMsgCount() > 99) {
            noReadMsgCountTv.setText(XSLApplicationLike.getInstance().getText(com.drarorel.dossier.R.string.followup_no_read_message_count_max));
        } else {
            noReadMsgCountTv.setText(followupPatient.getPatientNoReadMessageCount());
        }
    }


    /**
     * Preview priority is text content, then a voice label, then an image label; a message with
     * none of these yields the empty string.
     */
    private String getLastMessage(FollowupPatient patient) {
        if (patient.hasText()) {
            return patient.getContent();
        } else if (patient.hasVoice()) {
            return XSLApplicationLike.getInstance().getString(com.drarorel.dossier.R.string.voice);
        } else if (patient.hasImage()) {
            return XSLApplicationLike.getInstance().getString(com.drarorel.dossier.R.string.image);
        }
        return StringUtils.EMPTY_STRING;
    }
}
