/*
 * Tests the settings screens under Robolectric. The method screen must refuse a method whose
 * sensor the phone lacks, must keep a method it accepts, and must clear MainActivity's prompt when
 * it does; its info buttons must open explaining dialogs. The melody screen must recheck the
 * chosen melody when opened again and give it to the ring screen. Every toolbar button must open
 * its target screen without animation and close the current one. setUp resets the static method
 * and prompt, since the screens share them.
 */
package cyvolor.truealarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.hardware.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The melody and method screens, their info buttons and the toolbars. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void setUp() {
        methodSettings.whatmethod = 1;
        // A plain marker, so the tests can see whether the method screen clears the prompt or
        // leaves it.
        MainActivity.metoda = "Choose";
    }

    String dialog() {
        // Each check reads the message of the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMethodIsRefusedWithoutItsSensor() {
        // Only a step detector exists, with no step counter or light sensor, so both methods must
        // be refused.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        methodSettings screen = Robolectric.setupActivity(methodSettings.class);
        screen.findViewById(R.id.rbMethodWalk).performClick();
        assertEquals("No stepcounter in phone. This method will not work. Choose other.", dialog());
        screen.findViewById(R.id.rbMethodLight).performClick();
        assertEquals("No light sensor in phone. This method will not work. Choose other.", dialog());
        // A refused choice leaves the method and the prompt as they were.
        assertEquals(1, methodSettings.whatmethod);
        assertEquals("Choose", MainActivity.metoda);
    }

    @Test
    public void walkIsChosenWithAStepCounterAndComesBack() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        Robolectric.setupActivity(methodSettings.class).findViewById(R.id.rbMethodWalk).performClick();
        assertEquals(2, methodSettings.whatmethod);
        // An accepted method clears the prompt, so the main screen no longer asks for one.
        assertEquals("", MainActivity.metoda);
        methodSettings.whatmethod = 1; // as after the app's process restarts
        // The method screen has to find walk outside the static field, check its button again and
        // restore whatmethod to 2.
        RadioButton walk = (RadioButton) Robolectric.setupActivity(methodSettings.class).findViewById(R.id.rbMethodWalk);
        assertTrue(walk.isChecked());
        assertEquals(2, methodSettings.whatmethod);
    }

    @Test
    public void infoButtonsExplainTheMethods() {
        methodSettings screen = Robolectric.setupActivity(methodSettings.class);
        screen.findViewById(R.id.ibInfo1).performClick();
        assertTrue(dialog().startsWith("Put front side of your phone close to light bulb"));
        screen.findViewById(R.id.ibInfo2).performClick();
        assertTrue(dialog().startsWith("Walk until you will see green text."));
    }

    @Test
    public void theChosenMelodyIsCheckedAgainAndRings() {
        RadioGroup melodies = (RadioGroup) Robolectric.setupActivity(melodySettings.class).findViewById(R.id.rgMelody);
        // The seventh button has index 6, which becomes melody 6 + 1 = 7.
        melodies.getChildAt(6).performClick();
        assertEquals(7, melodySettings.whatsong);
        melodies = (RadioGroup) Robolectric.setupActivity(melodySettings.class).findViewById(R.id.rgMelody);
        // Reopening the screen checks the button of the stored melody.
        assertTrue(((RadioButton) melodies.getChildAt(6)).isChecked());
        // The ring screen loads the melody, and the shadow player needs media info to prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        Robolectric.setupActivity(lightWakeUp.class);
        // Melody 7 is expected to load the epic resource.
        assertEquals(R.raw.epic, shadowOf(melodySettings.mp).getSourceResId());
    }

    @Test
    public void toolbarButtonsSwapScreens() {
        // Each row lists the screen opened, the button clicked and the screen that must start
        // next.
        Object[][] buttons = {
            {MainActivity.class, R.id.bMelodySettings, melodySettings.class},
            {MainActivity.class, R.id.bMethodSettings, methodSettings.class},
            {melodySettings.class, R.id.bAlarmSettings, MainActivity.class},
            {melodySettings.class, R.id.bMethodSettings, methodSettings.class},
            {methodSettings.class, R.id.bAlarmSettings, MainActivity.class},
            {methodSettings.class, R.id.bMelodySettings, melodySettings.class}};
        for (Object[] b : buttons) {
            Activity screen = Robolectric.setupActivity((Class<? extends Activity>) b[0]);
            screen.findViewById((Integer) b[1]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) b[2]).getName(), next.getComponent().getClassName());
            // The flag must be set on the started intent, so screens swap without a transition.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
            // The old screen closes, so swaps do not pile screens on the back stack.
            assertTrue(screen.isFinishing());
        }
    }
}
