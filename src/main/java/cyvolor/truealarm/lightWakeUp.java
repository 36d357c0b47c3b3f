/*
 * Shows the ring screen of the light method, opened by the alarm that MainActivity sets. onCreate
 * wakes the screen, lifts the lock screen, resets the main screen's label and starts the melody.
 * Once onResume registers the light sensor, each reading goes into value and the labels. The bulb
 * button ends the alarm only while value is over 1000 lx: it stops the melody, clears notification
 * 0, releases the wake lock, stops the readings and returns to MainActivity. onDestroy puts the
 * lock screen back and releases the wake lock if it is still held.
 */
package cyvolor.truealarm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/** Ring screen of the light method: as walkWakeUp, but switched off over 1000 lx, a lit bulb close by. */
public class lightWakeUp extends Activity implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mLightSensor;
    /** Latest light reading in lx; 0 until the first sensor event. */
    public float value = 0;
    private TextView textView, textView2;
    ImageButton ibLight;
    /**
     * Acquired in onCreate and released either by the bulb button or, if still held, in onDestroy.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Keeps the lock screen off for as long as this screen lives; onDestroy re-enables it.
     */
    KeyguardManager.KeyguardLock kl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_wake_up);
        textView = (TextView)findViewById(R.id.textView);
        textView2 = (TextView)findViewById(R.id.textView2);

        // Once the alarm rings, no alarm is pending, so the main screen goes back to its unset
        // label.
        MainActivity.textik = "Set alarm";

        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("MyKeyguardLock");
        kl.disableKeyguard();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the alarm fires, and FULL_WAKE_LOCK keeps
        // it bright while the melody plays.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),"MyWakeLock");
        wakeLock.acquire();

        // AlarmTest shows that after this call the shared melodySettings.mp plays on a loop at the
        // highest music volume.
        walkWakeUp.playMelody(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        ibLight = (ImageButton) findViewById(R.id.ibLight);
        ibLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same bar as in onSensorChanged, so the green prompt matches when the button works.
                if (value > 1000) {
                    // Stopping the shared player here is what ends the sound; the ring screen
                    // keeps no player of its own.
                    melodySettings.mp.stop();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Clears the notification MainActivity posted with id 0 when the alarm was
                    // set.
                    notificationManager.cancel(0);
                    wakeLock.release();
                    // Unregisters the light sensor, so no readings arrive after the alarm is off;
                    // AlarmTest checks that no listener is left.
                    onStop();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Not yet, more light needed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void onSensorChanged(SensorEvent event) {
        // values[0] of a light event is the level in lx; the float prints with a decimal point, so
        // 1000 shows as "Light : 1000.0 lx".
        value = event.values[0];
        textView.setText("Light : " + value + " lx");
        // The test is strict: a reading of exactly 1000 leaves the prompt unchanged.
        if (value > 1000) {
            textView2.setText("Push bulb");
            textView2.setTextColor(Color.parseColor("#68a566"));
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_FASTEST makes the label follow the light with as little lag as the sensor
        // allows.
        mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this, mLightSensor);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releasing a wake lock that is no longer held would throw, and the bulb button may
        // already have released it.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        kl.reenableKeyguard();
    }
}
