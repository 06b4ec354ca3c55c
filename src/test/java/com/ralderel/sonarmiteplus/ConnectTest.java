package com.ralderel.sonarmiteplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;

public class ConnectTest extends AppTest {
    @Test
    public void connectAndShowReadings() throws Exception {
        start();
        click(R.id.Button01);
        StartTest.assertAlert("No Paired Device !");
        assertNull(reader());

        connect();
        assertTrue(activity.findViewById(R.id.Button03).isEnabled());
        assertTrue(activity.findViewById(R.id.button4).isEnabled());
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
        assertTrue(activity.findViewById(R.id.button2).isEnabled());
        assertFalse(activity.findViewById(R.id.Button01).isEnabled());

        feed("X 3.47 a b c d e f\r\n");
        TextView depth = activity.findViewById(R.id.textView1);
        assertEquals("Depth  3.47 m (1)", depth.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.green), depth.getCurrentTextColor());
        assertEquals(3.47, MyBox.depth, 1e-9);

        feed("SYS 1\r\n");
        assertTrue(activity.findViewById(R.id.Button04).isEnabled());
        assertTrue(activity.findViewById(R.id.Button02).isEnabled());
        for (int i = 0; i < 12; i++) feed("line " + i + "\r\n");
        assertFalse(activity.findViewById(R.id.Button04).isEnabled());
        assertFalse(text(R.id.textView3).contains("SYS"));
        assertFalse(text(R.id.textView3).contains("line 0\r"));
    }

    @Test
    public void commands() throws Exception {
        start();
        connect();
        click(R.id.button1);
        assertEquals("\u0006", sent());
        feed("X 5.00 a b c d e f\r\n");
        assertEquals(activity.getString(R.string.depth_null), text(R.id.textView1));
        click(R.id.button2);
        assertEquals("\u0016\u0003", sent());
        feed("X 6.00 a b c d e f\r\n");
        assertEquals("Depth  6.00 m (2)", text(R.id.textView1));
        click(R.id.button4);
        assertEquals("\u0016", sent());
        feed("SYS\r\n");
        click(R.id.Button04);
        assertEquals("\u0015", sent());
        click(R.id.Button02);
        assertEquals("\u0004", sent());
    }

    @Test
    public void disconnect() throws Exception {
        start();
        connect();
        assertTrue(socket.isConnected());
        feed("SYS\r\n");
        click(R.id.Button03);
        assertFalse(socket.isConnected());
        assertTrue(activity.findViewById(R.id.Button01).isEnabled());
        assertFalse(activity.findViewById(R.id.Button03).isEnabled());
        assertFalse(activity.findViewById(R.id.button1).isEnabled());
        assertFalse(activity.findViewById(R.id.Button04).isEnabled());
        assertFalse(activity.findViewById(R.id.Button02).isEnabled());
    }
}
