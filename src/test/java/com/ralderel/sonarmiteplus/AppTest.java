package com.ralderel.sonarmiteplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as Robolectric runs it, with the echo sounder as a paired Bluetooth device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BluetoothSocket socket;

    /** Turns Bluetooth on with the echo sounder paired, then starts the app. */
    MainActivity start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice sounder = adapter.getRemoteDevice(ADDRESS);
        shadowOf(sounder).setName("SonarMite");
        shadowOf(adapter).setBondedDevices(Collections.singleton(sounder));
        return launch();
    }

    MainActivity launch() {
        // MainActivity keeps its state in static fields, which outlive a test: the adapter of an
        // earlier test is stale here.
        ReflectionHelpers.setStaticField(MainActivity.class, "blue", BluetoothAdapter.getDefaultAdapter());
        ReflectionHelpers.setStaticField(MainActivity.class, "device", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "sonarFile", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "kmlcount", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "formatnow", 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    void click(int id) {
        shadowOf((android.view.View) activity.findViewById(id)).checkedPerformClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses the echo sounder and connects, waiting until its socket is read. */
    void connect() throws IOException {
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        click(R.id.Button01);
        // feed() and sent() work through this socket's shadow streams. The test relies on them
        // being the streams the app's ConnectedThread reads and writes.
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // A live ConnectedThread exists only after the socket has connected, so this waits out the
        // connect thread.
        await(() -> reader() != null);
    }

    /** The echo sounder sends a line; waits until the terminal shows it. */
    void feed(String line) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(line.getBytes());
        await(() -> text(R.id.textView3).contains(line));
    }

    /** What the app has sent to the echo sounder since the last call. */
    String sent() throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // available() counts only the bytes not yet read, so each call drains the sink. It returns
        // "" when nothing was sent.
        byte[] b = new byte[sink.available()];
        sink.read(b);
        return new String(b);
    }

    static void await(BooleanSupplier done) {
        // 500 rounds of about 10 ms give roughly 5 s before failing. Idling the main looper each
        // round delivers the messages the reader thread posted.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        fail("timed out");
    }

    /**
     * Returns the first live ConnectedThread found among all threads, or null when none runs.
     */
    static Thread reader() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof ConnectedThread && t.isAlive()) return t;
        return null;
    }

    /** The shadow socket's close() leaves its reader blocked in read(). */
    @After
    public void stopReader() throws InterruptedException {
        // Interrupts and waits up to 2 s per round until no reader is alive, so a leftover reader
        // cannot satisfy the next test's reader().
        for (Thread t; (t = reader()) != null; t.join(2000)) t.interrupt();
    }
}
