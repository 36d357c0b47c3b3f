package cyvolor.truealarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/** Alarm screen and launcher: sets the alarm that opens the chosen method's ring screen. */
public class MainActivity extends AppCompatActivity {

    /** What this screen shows of the alarm: "Set alarm" while none is set, else its time. */
    public static String textik = "Set alarm";
    /** Asks to choose the method; methodSettings clears it once a working one is chosen. */
    public static String metoda = "Choose in Method how the alarm is switched off.";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarButton(this, R.id.bMelodySettings, melodySettings.class);
        toolbarButton(this, R.id.bMethodSettings, methodSettings.class);

        final TimePicker timePicker = (TimePicker)findViewById(R.id.timePicker);
        final TextView tvAlarm = (TextView)findViewById(R.id.tvAlarm);
        tvAlarm.setText(textik);
        ((TextView)findViewById(R.id.tvMethod)).setText(metoda);

        findViewById(R.id.bSetAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                Calendar alarm = (Calendar)now.clone();
                alarm.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                alarm.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                alarm.set(Calendar.SECOND, 0);
                alarm.set(Calendar.MILLISECOND, 0);
                // A time that has already come today rings tomorrow.
                if (!alarm.after(now)) {
                    alarm.add(Calendar.DAY_OF_YEAR, 1);
                }

                AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // One alarm at a time: one set before, with either method, is replaced.
                alarmManager.cancel(ringing(lightWakeUp.class));
                alarmManager.cancel(ringing(walkWakeUp.class));
                // The ring screen is chosen now, as whatmethod is not kept if the app is ended overnight.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(),
                        ringing(methodSettings.whatmethod == 1 ? lightWakeUp.class : walkWakeUp.class));

                textik = String.format("%02d:%02d", alarm.get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.MINUTE));
                tvAlarm.setText(textik);
                // Notification 0 stays until a ring screen switches the alarm off.
                Notification notification = new Notification.Builder(MainActivity.this)
                        .setSmallIcon(R.drawable.alarm)
                        .setContentTitle("Alarm set")
                        .setContentText(textik)
                        .build();
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);
            }
        });
    }

    /** What the alarm sends to open a ring screen; the same for every alarm of that screen. */
    PendingIntent ringing(Class<?> screen) {
        Intent ring = new Intent(getApplicationContext(), screen);
        ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, ring, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** A toolbar button, as in methodSettings. */
    static void toolbarButton(final Activity from, int id, final Class<?> to) {
        from.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screen = new Intent(from.getApplicationContext(), to);
                screen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                from.startActivity(screen);
                from.finish();
            }
        });
    }
}
