/*
 * Tests the whole alarm path under Robolectric. setAlarm drives the launcher screen's time picker
 * and returns how long until the scheduled alarm is due. ring fires that alarm, opens the ring
 * screen it names and checks the melody, volume, wake lock and label. switchOff then checks the
 * refusal, the green prompt and the full teardown. Static fields of the app carry the method and
 * melody between screens, so each test sets them before it relies on them.
 */
package cyvolor.truealarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.media.AudioManager;
import android.widget.*;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Setting the alarm, and its ringing switched off by walking or by light. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    Context app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void setUp() {
        // Without media info for a data source, the shadow player cannot prepare; this supplies
        // default info for any source the ring screens load.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // whatsong is static, so it is reset here and a melody chosen by another test does not
        // carry over.
        melodySettings.whatsong = 1;
    }

    /** Sets the alarm on the launcher's screen for now plus the given minutes; returns the time until it rings. */
    long setAlarm(int minutes) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry really opens MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.MINUTE, minutes);
        TimePicker picker = (TimePicker) main.findViewById(R.id.timePicker);
        picker.setCurrentHour(picked.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(picked.get(Calendar.MINUTE));
        // Read after picked, whose seconds are dropped once the time is in the picker, so the
        // delay falls a little short of minutes whole minutes.
        long now = System.currentTimeMillis();
        main.findViewById(R.id.bSetAlarm).performClick();
        assertEquals(String.format("%02d:%02d", picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)),
                ((TextView) main.findViewById(R.id.tvAlarm)).getText().toString());
        return alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
    }

    @Test
    public void alarmIsDueAtThePickedTimesNextComing() {
        methodSettings.whatmethod = 1;
        long today = setAlarm(2);
        // Example: picked at 10:00:59.9 gives 10:02:00, and if now reads 10:01:00.1 the delay is
        // 59.9 s; hence the one-second slack below 60000, while 120000 is the most it can reach.
        assertTrue(today > 60000 - 1000 && today <= 120000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().getType());
        assertNotNull(shadowOf(notifications).getNotification(0));
        methodSettings.whatmethod = 2;
        // Two minutes ago has already passed today, so the alarm moves a day ahead.
        long tomorrow = setAlarm(-2);
        // Only one alarm is left, so the earlier light alarm was cancelled even though this one
        // opens the walk screen.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 24 h minus 2 min minus up to 60 s of dropped seconds, with one more second of slack:
        // between 24 h - 181 s and 24 h - 120 s.
        assertTrue(tomorrow > 24 * 3600000L - 181000 && tomorrow <= 24 * 3600000L - 120000);
    }

    /** Sets an alarm with the given method, lets it ring and returns the ring screen it opens. */
    <T extends Activity> ActivityController<T> ring(int method, Class<T> screen, int sensorType) {
        // Gives the shadow sensor manager a sensor of this type, so the ring screen's
        // getDefaultSensor finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(sensorType));
        methodSettings.whatmethod = method;
        setAlarm(5);
        // Firing sends the alarm's PendingIntent, which starts the ring screen on the application.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent due = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(screen.getName(), due.getComponent().getClassName());
        ActivityController<T> ringing = Robolectric.buildActivity(screen, due).setup();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The melody is expected to play at the highest music volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(melodySettings.mp.isPlaying() && melodySettings.mp.isLooping());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("Set alarm", MainActivity.textik);
        return ringing;
    }

    /**
     * Builds one event from the default sensor of that type and delivers it to every listener
     * registered at that moment.
     */
    void send(int sensorType, float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(sensorType)).setValues(new float[] {value}).build());
    }

    /** Clicks the switch-off button too early, then once allowed, and checks that the alarm is off. */
    void switchOff(Activity ringing, int button, String refusal, String prompt) {
        ringing.findViewById(button).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertTrue(melodySettings.mp.isPlaying());
        // 1231 is 31 steps past the walk test's baseline of 1200, and over 1000 lx.
        send(ringing instanceof walkWakeUp ? Sensor.TYPE_STEP_COUNTER : Sensor.TYPE_LIGHT, 1231);
        TextView green = ringing.findViewById(R.id.textView2);
        assertEquals(prompt, green.getText().toString());
        // The same colour as #68a566, written with full opacity.
        assertEquals(0xff68a566, green.getCurrentTextColor());
        ringing.findViewById(button).performClick();
        assertFalse(melodySettings.mp.isPlaying());
        assertNull(shadowOf(notifications).getNotification(0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(ringing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void walkingMoreThan30StepsSwitchesTheAlarmOff() {
        // 1200 is stored as the step baseline; the test reads it back after the alarm is off to
        // see it updated.
        app.getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putInt("VALU", 1200).commit();
        walkWakeUp ringing = ring(2, walkWakeUp.class, Sensor.TYPE_STEP_COUNTER).get();
        // 1230 - 1200 = 30 steps, one short of the number needed, so the first click in switchOff
        // is refused.
        send(Sensor.TYPE_STEP_COUNTER, 1230);
        assertEquals("Steps : 30", ((TextView) ringing.findViewById(R.id.textView)).getText().toString());
        switchOff(ringing, R.id.ibWalk, "Not yet, walk more", "Push walker");
        // The reading that ended the alarm, 1231, becomes the baseline for the next alarm.
        assertEquals(1231, app.getSharedPreferences("SP", Context.MODE_PRIVATE).getInt("VALU", 0));
        // After a reboot the counter restarts below the baseline; leaving lets the phone sleep and lock.
        ActivityController<walkWakeUp> again = ring(2, walkWakeUp.class, Sensor.TYPE_STEP_COUNTER);
        // 31 is below the stored 1231, yet the prompt turns green, so a counter that starts again
        // from zero still counts.
        send(Sensor.TYPE_STEP_COUNTER, 31);
        assertEquals("Push walker", ((TextView) again.get().findViewById(R.id.textView2)).getText().toString());
        // Leaving the screen without the button must still release the wake lock and re-enable the
        // lock screen.
        again.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Shadow.<ShadowKeyguardManager.ShadowKeyguardLock>extract(again.get().kl).isEnabled());
    }

    @Test
    public void lightAbove1000LuxSwitchesTheAlarmOff() {
        lightWakeUp ringing = ring(1, lightWakeUp.class, Sensor.TYPE_LIGHT).get();
        // Exactly 1000 lx is shown but does not meet the bar, so the first click in switchOff is
        // refused.
        send(Sensor.TYPE_LIGHT, 1000);
        assertEquals("Light : 1000.0 lx", ((TextView) ringing.findViewById(R.id.textView)).getText().toString());
        switchOff(ringing, R.id.ibLight, "Not yet, more light needed", "Push bulb");
    }
}
