/*
 * Tests startup: the chart view and its timer, the options menu, the alert shown for each
 * Bluetooth state, and the link checkbox that follows ACL broadcasts. Each launch call builds a
 * new activity against the same shadow adapter after that adapter has been changed.
 */
package com.ralderel.sonarmiteplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.Spinner;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class StartTest extends AppTest {
    @Test
    public void mainScreenChartAndMenu() throws Exception {
        start();
        assertTrue(activity.findViewById(R.id.view1) instanceof MyBox);
        assertEquals("Log", text(R.id.Button05));
        assertEquals(200, activity.gbox.bmp2.getWidth());
        // The chart's count rises while the activity runs and stops rising once it is destroyed,
        // measured across two 600 ms sleeps.
        int ticks = activity.gbox.count;
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.gbox.count > ticks);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ticks = activity.gbox.count;
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, activity.gbox.count);
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void bluetoothAtStart() {
        start();
        Spinner paired = activity.findViewById(R.id.spinner1);
        // The spinner holds a placeholder entry followed by one entry per bonded device, written
        // as the name, two spaces, an arrow and the address.
        assertEquals(2, paired.getCount());
        assertEquals("no device", paired.getItemAtPosition(0));
        assertEquals("SonarMite  ->" + ADDRESS, paired.getItemAtPosition(1));
        assertTrue(activity.findViewById(R.id.Button01).isEnabled());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no bonded device the app alerts and disables Button01, and the test then checks the
        // disabled-adapter and unsupported cases in turn.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        launch();
        assertAlert("No Paired Device !");
        assertFalse(activity.findViewById(R.id.Button01).isEnabled());

        shadowOf(adapter).setEnabled(false);
        launch();
        assertAlert("Bluetooth is disabled !");

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        assertAlert("No Bluetooth device available !");
    }

    /**
     * Also used by ConnectTest; it reads the message of the most recent alert dialog.
     */
    static void assertAlert(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void linkIndicator() {
        start();
        CheckBox link = activity.findViewById(R.id.checkBox1);
        // ACL connected and disconnected broadcasts check and uncheck the link box once the looper
        // has run.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(link.isChecked());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(link.isChecked());
    }
}
