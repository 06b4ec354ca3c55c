package com.ralderel.sonarmiteplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Spinner s = a.findViewById(R.id.spinner1);
        System.out.println("COUNT " + s.getCount() + " box " + a.gbox.getWidth() + "x" + a.gbox.getHeight());
    }
}
