/*
 * Starts voice-to-text conversion on the diagnosis screen when audio permission is granted; denial
 * does nothing.
 */
package com.welveza.medchart.diagnosis;

import com.welveza.utils.PermissionUtils;

class AudioPermissionCallback implements PermissionUtils.PermissionCallback {
  final DiagnosisActivity activity;

  AudioPermissionCallback(DiagnosisActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGranted() {
    activity.startAudioConvert();
  }

  @Override
  public void onDenied() {
  }
}
