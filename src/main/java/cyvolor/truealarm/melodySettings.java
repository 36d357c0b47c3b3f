package cyvolor.truealarm;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Screen for choosing the melody that the ring screens play: 1 to 10 in the order of rgMelody.
 */
public class melodySettings extends AppCompatActivity {

    /** The chosen melody, 1 to 10. */
    public static int whatsong = 1;
    /** The player of the ring screens. Never null: walkWakeUp sets its stream before replacing it. */
    public static MediaPlayer mp = new MediaPlayer();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_melody_settings);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        MainActivity.toolbarButton(this, R.id.bAlarmSettings, MainActivity.class);
        MainActivity.toolbarButton(this, R.id.bMethodSettings, methodSettings.class);

        RadioGroup rgMelody = (RadioGroup)findViewById(R.id.rgMelody);
        // Checked before the listener is attached, so reopening keeps whatsong as it is.
        ((RadioButton)rgMelody.getChildAt(whatsong - 1)).setChecked(true);
        rgMelody.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                whatsong = group.indexOfChild(group.findViewById(checkedId)) + 1;
            }
        });
    }
}
