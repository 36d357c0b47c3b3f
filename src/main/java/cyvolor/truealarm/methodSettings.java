/*
 * Lets the user choose which task stops a ringing alarm: a light task or a walking task. onCreate
 * looks up the light and step counter sensors and restores the radio button saved in the
 * activity's own preferences. Only after that does it attach the change listener. The listener
 * accepts a choice only when that method's sensor exists, sets the static whatmethod (1 for light,
 * 2 for walk) for other screens to read, and saves the checked button id. The toolbar buttons open
 * the alarm or melody screen and close this one, and the two info buttons explain each method in a
 * dialog.
 */
package cyvolor.truealarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class methodSettings extends AppCompatActivity{  // zoznam aktivity s vypisom metod na vypnutie



    /**
     * Starts as the light method and changes in the listener below, or to the saved choice when
     * this screen opens. It is set only when the required sensor exists.
     */
    public static int whatmethod = 1;
    /**
     * These are static, so they refer to the views from the most recent onCreate of this screen.
     */
    public static RadioButton rbLight;
    public static RadioButton rbWalk;
    Sensor sensor;
    SensorManager sensorManager;
    SensorManager mSensorManager;
    ImageButton bAlarmSettings;
    ImageButton bMelodySettings;
    SharedPreferences prefs;
    private Sensor mStepCounterSensor;
    private Sensor mStepDetectorSensor;
    ImageButton ibInfo1, ibInfo2;


    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_method_settings);

				// toolbar nastavnie

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // It is final so the listener below can use it, and the saved id is looked up inside it.
        final RadioGroup rgMethod = (RadioGroup)findViewById(R.id.rgMethod);

        // Both managers come from the same system service. The step detector is looked up, but
        // only the step counter decides whether the walk method is accepted.
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // This stays null on a device without a light sensor, and the listener checks for that.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);


        rbLight = (RadioButton) findViewById(R.id.rbMethodLight);
        rbWalk = (RadioButton) findViewById(R.id.rbMethodWalk);



									// Pamatanie nastavenej metody

        prefs = getSharedPreferences("myPrefs2", MODE_PRIVATE);
        // This reads getPreferences, the activity's own file, not the myPrefs2 file opened above.
        // The listener writes to the same file, so the two must stay in step. The default 0 means
        // nothing was saved, because generated view ids are positive.
        int id = getPreferences(Context.MODE_PRIVATE).getInt("check",0);
        // The saved check is restored before the listener is attached, so restoring it does not
        // fire the listener; whatmethod is set to it here, as it is lost when the app restarts.
        if (id > 0)
        {
                ((RadioButton) rgMethod.findViewById(id)).setChecked(true);
                // Any saved id other than the walk button counts as light. For example, a saved
                // rbMethodLight id gives 1.
                whatmethod = (id == R.id.rbMethodWalk) ? 2 : 1;
        }

        // This fires only on later user changes, because the restore above has already run.
        rgMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override

            public void onCheckedChanged(RadioGroup group, int checkedId){
                switch (checkedId){

							// metoda Light

                    case R.id.rbMethodLight:
						// If the choice is accepted, the shared metoda text is cleared. If the
						// sensor is missing, a dialog is shown and return skips the save below, so
						// the stored choice stays as it was.
						if (sensor != null) {
                            whatmethod = 1;
                            MainActivity.metoda = "";

                        }else{

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(methodSettings.this);
                            builder1.setMessage("No light sensor in phone. This method will not work. Choose other.");
                            builder1.setCancelable(true);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                            return;
                        }
						break;

							// metoda Walk

                    case R.id.rbMethodWalk:
                        // walkWakeUp needs the step counter.
                        if (mStepCounterSensor != null){
                            whatmethod = 2;
                            MainActivity.metoda = "";
                        }else{

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(methodSettings.this);
                            builder1.setMessage("No stepcounter in phone. This method will not work. Choose other.");
                            builder1.setCancelable(true);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                            return;
                        }
						break;

                }

							// Ulozi nastavenie metody
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                // Only an accepted method is saved, to be restored when this screen opens again.
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes synchronously, so the id is stored before the user can leave the
                // screen.
                editor.putInt("check",checkedId);
                editor.commit();
            }
        });

        //*** TOOLBAR ***//

        bAlarmSettings = (ImageButton)toolbar.findViewById(R.id.bAlarmSettings);
        bAlarmSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toolbar button opens its screen with no transition animation and finishes
                // this one, so moving between screens does not pile up activities.
                Intent alarm = new Intent(getApplicationContext(), MainActivity.class);
                alarm.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(alarm);
                finish();
            }
        });

        bMelodySettings = (ImageButton)toolbar.findViewById(R.id.bMelodySettings);
        bMelodySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent melody = new Intent(getApplicationContext(), melodySettings.class);
                melody.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(melody);
                finish();
            }
        });

        //*** TOOLBAR ***//

					// TLACIDLA INFO
        ibInfo1 =(ImageButton)findViewById(R.id.ibInfo1);
        ibInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialogs can be cancelled, so back or a tap outside closes them. They
                // change no setting.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(methodSettings.this);
                builder1.setMessage("Put front side of your phone close to light bulb turned on. When you will see green text, hit image of light bulb.");
                builder1.setCancelable(true);
                AlertDialog alert11 = builder1.create();
                alert11.show();

            }
        });
        ibInfo2 = (ImageButton)findViewById(R.id.ibInfo2);
        ibInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder1 = new AlertDialog.Builder(methodSettings.this);
                builder1.setMessage("Walk until you will see green text. Than hit walker button. Stepcounter might be delayed a little on some devices.");
                builder1.setCancelable(true);
                AlertDialog alert11 = builder1.create();
                alert11.show();

            }
        });
				// TLACIDLA INFO
    }	//end onCreate
}		//end class
