/*
 * Shows and updates a small square dialog that reports the state of a voice recording.
 * showRecordingDialog builds a new dialog and caches its label, mic icon and voice-level views.
 * recording, wantToCancel, tooShort and updateVoiceLevel then repaint those views, and
 * dismissDialog closes the dialog. Each update method does nothing unless a dialog exists and is
 * still showing, so calls made before show or after dismiss are ignored.
 */
package com.obleren.xDesign.customview.audioRecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

public class RecordDialogManager {
    private AlertDialog dialog;
    private TextView dialogContent;
    private ImageView mic;
    private LinearLayout voiceLevelLayout;
    private ImageView voiceLevel;

    private Context mContext;

    public RecordDialogManager(Context context) {
        this.mContext = context;
    }

    public void showRecordingDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cl_followup_record_dialog_view, null);
        dialog = new AlertDialog.Builder(mContext,R.style.common_dialog).create();
        dialog.show();
        // The content view and size are applied after show(), and the child views are cached only
        // when a window exists. Both sides are set to 130 dp.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(view);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = ScreenUtil.dip2px(mContext, 130);
            lp.width = ScreenUtil.dip2px(mContext, 130);
            dialog.getWindow().setAttributes(lp);
            dialogContent = view.findViewById(R.id.recorder_dialog_label);
            mic = view.findViewById(R.id.record_dialog_mic_icon);
            voiceLevelLayout = view.findViewById(R.id.record_dialog_voice_level_layout);
            voiceLevel = view.findViewById(R.id.record_dialog_voice_level);
        }

    }

    /**
     * Recording state shows the level meter and the normal label, and clears the label background
     * by passing resource 0.
     */
    public void recording() {
        if (dialog != null && dialog.isShowing()) {
            voiceLevelLayout.setVisibility(View.VISIBLE);
            dialogContent.setText(R.string.followup_record_dialog_normal_send);
            dialogContent.setBackgroundResource(0);
            mic.setBackgroundResource(R.drawable.xsl_mic_icon);
        }
    }

    /**
     * Cancel state hides the meter, tints the label with the cancel background colour and swaps in
     * the cancel icon.
     */
    public void wantToCancel() {
        if (dialog != null && dialog.isShowing()) {
            voiceLevelLayout.setVisibility(View.GONE);
            dialogContent.setText(R.string.followup_record_dialog_cancel_send);
            dialogContent.setBackgroundResource(R.color.followup_record_dialog_cancel_background);
            mic.setBackgroundResource(R.drawable.xsl_cancel_send_icon);
        }
    }

    /**
     * Too-short state hides the meter, clears the label background and shows the too-short icon.
     */
    public void tooShort() {
        if (dialog != null && dialog.isShowing()) {
            voiceLevelLayout.setVisibility(View.GONE);
            dialogContent.setBackgroundResource(0);
            dialogContent.setText(R.string.followup_record_dialog_too_short);
            mic.setBackgroundResource(R.drawable.xsl_record_too_short_icon);

        }
    }

    /**
     * Clearing the field makes later updates no-ops, and the next showRecordingDialog builds a new
     * dialog.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Levels 1 to 4 each select their own drawable; any other value, such as 0 or 5, leaves the
     * current image unchanged.
     */
    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            switch (level) {
                case 1:
                    voiceLevel.setBackgroundResource(R.drawable.xsl_voice_level_1);
                    break;
                case 2:
                    voiceLevel.setBackgroundResource(R.drawable.xsl_voice_level_2);
                    break;
                case 3:
                    voiceLevel.setBackgroundResource(R.drawable.xsl_voice_level_3);
                    break;
                case 4:
                    voiceLevel.setBackgroundResource(R.drawable.xsl_voice_level_4);
                    break;
            }
        }
    }
}
