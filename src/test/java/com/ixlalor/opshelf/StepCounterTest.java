package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.preference.PreferenceManager;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.pedometer.service.StepCounterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {
    @Test
    public void health() {
        HealthApp.installHealthApp();
        ActivityController<MainActivity> c = Phone.launchPastOnboarding();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + d.isShowing() + " " + Screen.texts(c.get()));
        System.out.println("DIALOGTEXT " + ((android.widget.TextView) d.findViewById(android.R.id.message)).getText());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Phone.settle();
        System.out.println(Screen.of(c.get()));
    }

    @Test
    public void explore() {
        SensorManager sm = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(sensor);
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("quick_page_shelf_entry", true).commit();
        ActivityController<MainActivity> c = Phone.launchPastOnboarding();
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        System.out.println("STARTED " + started);
        StepCounterService service = Robolectric.buildService(StepCounterService.class, started).create().startCommand(0, 1).get();
        shadowOf(service.mWorkThread.getLooper()).idle();
        Phone.settle();
        System.out.println(Phone.rows("SELECT * FROM step_data"));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{5000}).setTimestamp(1).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{5120}).setTimestamp(2).build());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(service.mWorkThread.getLooper()).idleFor(Duration.ofSeconds(2));
        Phone.settle();
        System.out.println(Phone.rows("SELECT * FROM step_data"));
        System.out.println(Screen.of(c.get()));
    }
}
