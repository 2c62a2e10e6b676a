/*
 * Drives the square popup shown while a voice message is being recorded. showRecordingDialog
 * builds and shows a fresh dialog and binds its views. recording, wantToCancel and tooShort switch
 * the icon, label and level indicator between three states, and updateVoiceLevel swaps the level
 * image. Each update method first checks that the dialog exists and is showing, so calls made
 * before showing or after dismissDialog do nothing.
 */
package com.drarorel.dossier.followup.patientchatsendvoice;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.DensityUtil;

/**
 * 录音弹窗管理
 */
public class RecordDialogManager
{
    private AlertDialog dialog;
    private TextView dialogContent;
    private ImageView mic;
    private LinearLayout voiceLevelLayout;
    private ImageView voiceLevel;
    private Context mContext;
    
    public RecordDialogManager(Context context)
    {
        mContext = context;
    }
    
    public void showRecordingDialog()
    {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.followup_record_dialog_view, null);
        // Each call builds a new dialog and overwrites the reference, so later updates and
        // dismissDialog act only on the newest dialog.
        dialog = new AlertDialog.Builder(mContext, R.style.common_dialog).create();
        dialog.show();
        if (dialog.getWindow() != null)
        {
            // The content view is set after show(), once the window exists; the view fields below
            // are bound only when a window is present.
            dialog.getWindow().setContentView(dialogView);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // 130 dp in each direction, converted to pixels for the screen density, gives the
            // dialog its fixed square size.
            params.height = DensityUtil.dip2px(mContext, 130);
            params.width = DensityUtil.dip2px(mContext, 130);
            dialog.getWindow().setAttributes(params);
            
            // 赋值
            dialogContent = (TextView)dialogView.findViewById(R.id.recorder_dialog_label);
            mic = (ImageView)dialogView.findViewById(R.id.record_dialog_mic_icon);
            voiceLevelLayout = (LinearLayout)dialogView.findViewById(R.id.record_dialog_voice_level_layout);
            voiceLevel = (ImageView)dialogView.findViewById(R.id.record_dialog_voice_level);
        }
    }
    
    public void recording()
    {
        if (dialog != null && dialog.isShowing())
        {
            voiceLevelLayout.setVisibility(View.VISIBLE);
            dialogContent.setText(R.string.followup_record_dialog_normal_send);
            // Resource 0 clears any tinted background that wantToCancel may have left on the
            // label.
            dialogContent.setBackgroundResource(0);
            mic.setBackgroundResource(R.drawable.mic_icon);
        }
    }
    
    public void wantToCancel()
    {
        if (dialog != null && dialog.isShowing())
        {
            voiceLevelLayout.setVisibility(View.GONE);
            dialogContent.setText(R.string.followup_record_dialog_cancel_send);
            // The tinted label background marks the cancel state; recording and tooShort clear it
            // again.
            dialogContent.setBackgroundResource(R.color.followup_record_dialog_cancel_background);
            mic.setBackgroundResource(R.drawable.cancel_send_icon);
        }
    }
    
    public void tooShort()
    {
        if (dialog != null && dialog.isShowing())
        {
            voiceLevelLayout.setVisibility(View.GONE);
            dialogContent.setBackgroundResource(0);
            dialogContent.setText(R.string.followup_record_dialog_too_short);
            mic.setBackgroundResource(R.drawable.record_too_short_icon);
        }
    }
    
    public void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            // Clearing the reference turns later update calls into no-ops until
            // showRecordingDialog runs again.
            dialog = null;
        }
    }
    
    public void updateVoiceLevel(int level)
    {
        if (dialog != null && dialog.isShowing())
        {
            // Levels 1 to 4 each pick their own image; any other value, such as 0 or 5, leaves the
            // current image in place.
            switch (level){
                case 1:
                    voiceLevel.setBackgroundResource(R.drawable.voice_level_1);
                    break;
                case 2:
                    voiceLevel.setBackgroundResource(R.drawable.voice_level_2);
                    break;
                case 3:
                    voiceLevel.setBackgroundResource(R.drawable.voice_level_3);
                    break;
                case 4:
                    voiceLevel.setBackgroundResource(R.drawable.voice_level_4);
                    break;
                default:
                    break;
            }
        }
    }
    
}
