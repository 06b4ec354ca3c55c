/*
 * Tests the Stack line buffer and the messages ConnectedThread posts for each received line,
 * without starting the activity.
 */
package com.ralderel.sonarmiteplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.Test;

public class RulesTest extends AppTest {
    @Test
    public void stackJoinsAndSplitsLines() {
        // Bytes are kept until a newline arrives, and getline returns one whole line per call.
        Stack stack = new Stack();
        stack.push("X 1.".getBytes(), 4);
        assertFalse(stack.lineready());
        stack.push("5\nY 2\nZ".getBytes(), 7);
        assertEquals("X 1.5\n", stack.getline());
        assertEquals("Y 2\n", stack.getline());
        assertFalse(stack.lineready());
        stack.push("\n".getBytes(), 1);
        assertEquals("Z\n", stack.getline());
    }

    @Test
    public void depthReadings() throws Exception {
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        List<String> got = new ArrayList<>();
        // Each message from the reader thread is recorded as its arg1 and arg2; await idles the
        // main looper so the handler runs.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.arg1 + " " + m.arg2));
        new ConnectedThread(s, handler, 9).start();
        shadowOf(s).getInputStreamFeeder().write(
                "X deep a b c d e f\nX 100.00 a b c d e f\nX 99.5 a b c d e f\nV 1.2\n".getBytes());
        await(() -> got.size() == 4);
        // A line that is not an X line, or whose depth is not a number, gives -1 -1; 99.5 gives
        // 9950, and arg2 counts the X lines with a number.
        assertEquals(List.of("-1 -1", "0 1", "9950 2", "-1 -1"), got);
    }
}
