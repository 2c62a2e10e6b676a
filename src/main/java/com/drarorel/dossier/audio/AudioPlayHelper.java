/*
 * Switches audio between normal playback and call mode using a proximity sensor, and turns the
 * screen off while something is near. A caller builds it from a Context, may set a listener and
 * the preferred mode, then calls start to register for sensor events and stop or relase to
 * unregister and drop the wake lock. Each sensor event may change the AudioManager mode, notifies
 * the listener whether something is near, and acquires or releases the wake lock.
 */
package com.drarorel.dossier.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import com.drarorel.dossier.util.LogUtil;

public class AudioPlayHelper implements SensorEventListener {
    private static final String TAG = "AudioPlayHelper";

    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor sensor;

    private PowerManager localPowerManager;
    private PowerManager.WakeLock localWakeLock;
    /**
     * Preferred mode from setAudioMode; only when true do sensor events switch the manager's mode.
     */
    private boolean isNormalMode = true;
    private onSensorChangeListener onSensorChangeListener;


    public AudioPlayHelper(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        this.localPowerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while it is held and the sensor
        // reports something near.
        this.localWakeLock = this.localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
    }

    public AudioPlayHelper setOnSensorChangeListener(onSensorChangeListener onSensorChangeListener) {
        this.onSensorChangeListener = onSensorChangeListener;
        return this;
    }

    public void setAudioMode(boolean isNormalMode) {
        this.isNormalMode = isNormalMode;
        // Mode 0 is MODE_NORMAL, so the manager changes only on a real switch: to call mode when
        // it is normal and false is requested, back to normal when it is not normal and true is
        // requested.
        if (this.audioManager.getMode() == 0) {
            if (!isNormalMode) {
                setAudioModeToManager(isNormalMode);
            }
            return;
        }
        if (isNormalMode) {
            setAudioModeToManager(isNormalMode);
        }
    }

    private void setAudioModeToManager(boolean isNormalMode) {
        // Call mode is MODE_IN_CALL before API 21 and MODE_IN_COMMUNICATION from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.audioManager.setMode(isNormalMode ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
        } else {
            this.audioManager.setMode(isNormalMode ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        }
        LogUtil.d(TAG, String.valueOf(isNormalMode));
    }

    public boolean hasSensor() {
        return sensor != null;
    }

    public void start() {
        if (sensor != null) {
            // Unregistering first keeps repeated start calls from leaving duplicate registrations;
            // rate 0 is SENSOR_DELAY_FASTEST.
            this.sensorManager.unregisterListener(this);
            this.sensorManager.registerListener(this, this.sensor, 0);
        }
    }

    public void stop() {
        if (this.sensorManager != null) {
            if (this.localWakeLock.isHeld()) {
                // With reference counting off, one release drops the lock however many times
                // acquire ran.
                this.localWakeLock.setReferenceCounted(false);
                this.localWakeLock.release();
            }
            this.sensorManager.unregisterListener(this);
        }
    }

    public void relase(){
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // A reading equal to the maximum range means nothing is near; any smaller value counts as
        // near.
        if (event.values[0] == this.sensor.getMaximumRange()) {
            if (this.isNormalMode) {
                setAudioModeToManager(true);
            }
            if (onSensorChangeListener != null)
                onSensorChangeListener.onChange(true, this.isNormalMode);

            LogUtil.d(TAG, "hands moved in calling activity");

            if (!this.localWakeLock.isHeld())
                return;

            this.localWakeLock.setReferenceCounted(false);
            this.localWakeLock.release();
        } else {
            // Near: in normal mode switch to call mode, then hold the wake lock so the screen goes
            // dark, unless it is already held.
            if (this.isNormalMode) {
                setAudioModeToManager(false);
            }

            if (onSensorChangeListener != null)
                onSensorChangeListener.onChange(false, this.isNormalMode);

            LogUtil.d(TAG, "hands up in calling activity");

            if (this.localWakeLock.isHeld())
                return;
            this.localWakeLock.acquire();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public interface onSensorChangeListener {
        void onChange(boolean isNear, boolean isNormalMode);
    }
}
