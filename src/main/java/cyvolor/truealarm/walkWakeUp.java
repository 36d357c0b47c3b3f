/*
 * Runs the full-screen ring for the walking method. On creation it wakes and unlocks the screen,
 * starts the melody and reads a saved step baseline. The step counter reports a running total, and
 * onSensorChanged shows how far it is past the baseline, turning the hint green after more than 30
 * steps. The walker button ends the alarm only past that same threshold: it stops the sound,
 * clears notification 0, saves the total as the next baseline and returns to MainActivity. The
 * sensor is heard from onResume to onStop, and onDestroy gives back the wake lock and keyguard.
 */
package cyvolor.truealarm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class walkWakeUp extends Activity implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mStepCounterSensor;
    /**
     * This holds the latest total from the step counter. It is -1 until the first event, so value
     * minus valu stays negative and the button refuses until a reading arrives.
     */
    public int value = -1;
    /**
     * This is the total saved at the last dismissal under SP/VALU, or 0 when nothing is saved, in
     * which case the whole count counts.
     */
    public int valu = 0;
    private TextView textView, textView2;
    ImageButton ibWalk;
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock kl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_wake_up);
        textView = (TextView)findViewById(R.id.textView);
        textView2 = (TextView)findViewById(R.id.textView2);

        SharedPreferences settings = getSharedPreferences("SP",  MODE_PRIVATE);
        valu = settings.getInt("VALU",0);

        // This sets MainActivity's shared textik label to "Set alarm" while the alarm rings.
        MainActivity.textik = "Set alarm";

        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("MyKeyguardLock");
        // The keyguard is disabled so this screen shows without unlocking first, until onDestroy.
        kl.disableKeyguard();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock turns the screen on and keeps it on. It is released by a successful
        // dismissal, or in onDestroy.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),"MyWakeLock");
        wakeLock.acquire();

        // The melody starts here in onCreate, before any step is counted.
        playMelody(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        ibWalk = (ImageButton) findViewById(R.id.ibWalk);
        ibWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test is strictly more than 30. With valu at 1200, a total of 1231 gives 31
                // and dismisses, while 1230 gives 30 and shows the toast. onSensorChanged uses the
                // same rule to colour the hint.
                if ((value - valu) > 30){
                    melodySettings.mp.stop();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                    wakeLock.release();
                    // Storing the current total as the baseline makes the next alarm count only
                    // the steps taken after this dismissal.
                    valu = value;
                    SharedPreferences settings = getSharedPreferences("SP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putInt("VALU",valu);
                    editor.commit();
                    // Calling onStop here unregisters the sensor listener before the screen is
                    // left, and the system calls it again when the activity actually stops.
                    onStop();
                    Intent navrat = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(navrat);
                    finish();
                } else{
                    Toast.makeText(getApplicationContext(), "Not yet, walk more", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts the chosen melody, looping, at full music volume. Both ring screens call it.
     */
    static void playMelody(Context context) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 raises the music stream to its maximum without showing the volume panel.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        melodySettings.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The shared player is released and then replaced, because each branch creates a new
        // looping player for the chosen track.
        melodySettings.mp.release();
        // A whatsong of 1 to 10 picks the track with that number. Any other value falls back in
        // the else branch to the same track as 1.
        if ((melodySettings.whatsong > 0) && (melodySettings.whatsong <11)) {
            switch (melodySettings.whatsong) {

                case 1:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.actionable);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();
                    break;

                case 2:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.badass);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();
                    break;

                case 3:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.country);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();
                    break;

                case 4:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.creepy);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();
                    break;

                case 5:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.cute);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();

                    break;

                case 6:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.dubstep);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();

                    break;

                case 7:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.epic);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();

                    break;

                case 8:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.funny);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();

                    break;

                case 9:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.psychedelic);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();

                    break;

                case 10:
                    melodySettings.mp = MediaPlayer.create(context, R.raw.scifi);
                    melodySettings.mp.setLooping(true);
                    melodySettings.mp.start();

                    break;
            }
        }else{
            melodySettings.mp = MediaPlayer.create(context,R.raw.actionable);
            melodySettings.mp.setLooping(true);
            melodySettings.mp.start();
        }
    }

    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        float[] values = event.values;

        if (values.length > 0) {
            // The step counter reports its running total as a float in values[0], which is
            // truncated to an int here.
            value = (int) values[0];

        }
        // After a reboot the total starts again below the saved baseline: all of it is new steps.
        if (value < valu) {
            // For example, with valu at 1200 and a new total of 15, valu becomes 0 and 15 steps
            // are shown. The stored VALU changes only on dismissal.
            valu = 0;
        }

        // Only step counter events update the count text, and the listener is registered for that
        // sensor alone.
        if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {

            textView.setText("Steps : " + (value - valu));
        }
        // Once the hint turns green it stays green, because nothing here sets it back.
        if ((value - valu) > 30){
            textView2.setText("Push walker");
            textView2.setTextColor(Color.parseColor("#68a566"));
        }

    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    protected void onResume() {
        super.onResume();
        // The listener is registered here at the fastest rate and removed in
        // onStop.
        mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);

    }

    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this, mStepCounterSensor);

    }

    protected void onDestroy() {
        super.onDestroy();
        // A successful dismissal has already released the wake lock, so here it is released only
        // if still held, which avoids a second release.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // This restores the lock screen that onCreate disabled.
        kl.reenableKeyguard();
    }
}
