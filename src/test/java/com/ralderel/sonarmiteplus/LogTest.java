/*
 * Tests the depth and position log that the app writes to sonarmite.txt under DCIM, and the KML
 * export built from it. The store helper presses Store and one of the three buttons of its dialog.
 * The locate helper feeds a simulated GPS fix and runs the main looper so the app sees it. Each
 * test reads the log file back from disk to check its markers and its D and P lines. The log path
 * is set before each test.
 */
package com.ralderel.sonarmiteplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LogTest extends AppTest {
    /**
     * The log that the Store dialog names in its title, under the public DCIM folder.
     */
    File log;

    @Before
    public void mount() {
        // External storage reads as mounted in every test here, so the DCIM path is the one the
        // app writes to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sonarmite.txt");
    }

    /** Presses Store, checks the dialog's title and presses one of its buttons. */
    void store(int button) {
        click(R.id.Button05);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Path:" + log.getPath(), shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String logText() throws Exception {
        return new String(Files.readAllBytes(log.toPath()));
    }

    void locate(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logFile() throws Exception {
        start();
        CheckBox logging = activity.findViewById(R.id.checkBox2);
        // The negative button creates no file and leaves the label at Log.
        store(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(log.exists());
        assertEquals("Log", text(R.id.Button05));

        store(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Close", text(R.id.Button05));
        assertTrue(logging.isChecked());
        connect();
        feed("X 3.47 a b c d e f\r\n");
        // Once the log is open, the positive button closes it, and the depth fed above appears as
        // a D line between the Opened and Closed markers.
        store(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Log", text(R.id.Button05));
        assertFalse(logging.isChecked());
        String first = logText();
        assertTrue(first, first.matches("(?s)\\* Opened :.*\nD   3\\.47 \\d+\n\\* Closed :.*"));

        // The neutral button reopens the log and appends to it, so the earlier text stays at the
        // front.
        store(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(logging.isChecked());
        click(R.id.button5);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Recreating the activity leaves the old text in place, and a Closed marker follows the
        // last Opened one.
        activity = controller.recreate().get();
        assertTrue(logText().startsWith(first + "* Opened :"));
        assertTrue(logText().lastIndexOf("* Closed :") > logText().lastIndexOf("* Opened :"));

        // This positive press leaves no D line in the file, and the neutral press after it deletes
        // the file and clears both the label and the checkbox.
        store(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, logText().indexOf("D "));
        store(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(log.exists());
        assertEquals("Log", text(R.id.Button05));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());
    }

    @Test
    public void gps() throws Exception {
        // With no active network, only the simulated GPS fixes reach the app.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        locate(48.85, 2.35);
        // Degrees are shown as degrees, minutes and seconds: 48.85 gives 48 and 0.85 × 60 = 51
        // minutes, and 2.35 gives 2 and 21.
        assertEquals("La:48:51:0 Lo:2:21:0", text(R.id.TextView02));
        CheckBox gpsOn = activity.findViewById(R.id.CheckBox01);
        click(R.id.button3);
        assertTrue(gpsOn.isChecked());
        click(R.id.button3);
        assertFalse(gpsOn.isChecked());

        store(DialogInterface.BUTTON_POSITIVE);
        click(R.id.button3);
        // Five fixes leave the export button disabled; the sixth enables it.
        for (int i = 0; i < 5; i++) locate(48.85, 2.35);
        assertFalse(activity.findViewById(R.id.button5).isEnabled());
        locate(-33.86, 151.21);
        assertTrue(activity.findViewById(R.id.button5).isEnabled());
        store(DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, logText().split("\nP ").length - 1);
        // P lines put longitude before latitude, with eight decimals.
        assertTrue(logText().matches("(?s).*\nP 151\\.21000000 -33\\.86000000     0\\.0 \\d+\n.*"));
    }

    @Test
    public void kmlExport() throws Exception {
        start();
        store(DialogInterface.BUTTON_POSITIVE);
        click(R.id.button3);
        double[][] track = {{48.85, 2.35}, {37.77, -122.42}, {-33.86, 151.21}};
        for (int i = 0; i < 5; i++) locate(track[i % 3][0], track[i % 3][1]);
        File kml = new File(log.getParent(), "sonarmite.kml");
        // performClick reaches the handler of the disabled button, which click() would refuse, and
        // no file or viewer results.
        activity.findViewById(R.id.button5).performClick();
        assertFalse(kml.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        locate(-33.86, 151.21);
        click(R.id.button5);
        assertEquals("6 KML values", ShadowToast.getTextOfLatestToast());
        String doc = new String(Files.readAllBytes(kml.toPath()));
        assertTrue(doc, doc.contains("<Point><coordinates>151.21000000,-33.86000000</coordinates>"));
        String line = "2.35000000,48.85000000\n-122.42000000,37.77000000\n151.21000000,-33.86000000\n";
        assertTrue(doc, doc.contains("<coordinates>\n" + line + line + "</coordinates></LineString>"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(kml), view.getData());
        store(DialogInterface.BUTTON_POSITIVE);
        // Splitting on the marker gives three pieces, so the log holds two Opened markers.
        assertEquals(3, logText().split("\\* Opened :").length);

        File other = new File(log.getParent(), "track");
        Files.write(other.toPath(), "* Opened :\nP 1.5 2.5 0.0 9\n".getBytes());
        // Exporting a file by its path reads its one P line, leaves the source unchanged and
        // writes the KML next to it.
        PositionFile pfile = new PositionFile(other.getPath(), 0, 0);
        assertEquals(1, pfile.ExportKML());
        pfile.closefile();
        assertEquals("* Opened :\nP 1.5 2.5 0.0 9\n", new String(Files.readAllBytes(other.toPath())));
        assertTrue(new File(other.getPath() + ".kml").exists());
    }

    /** The DCIM folder is gone: logging and export write nothing, and the app keeps running. */
    @Test
    public void missingFolder() throws Exception {
        // Clears the static streams so that files opened by an earlier test do not carry over.
        ReflectionHelpers.setStaticField(SonarFile.class, "fout", null);
        ReflectionHelpers.setStaticField(PositionFile.class, "fout", null);
        ReflectionHelpers.setStaticField(PositionFile.class, "fin", null);
        PositionFile.myfileout = null;
        start();
        assertTrue(log.getParentFile().delete());
        store(DialogInterface.BUTTON_NEUTRAL);
        click(R.id.button3);
        locate(48.85, 2.35);
        click(R.id.button5);
        assertEquals("0 KML values", ShadowToast.getTextOfLatestToast());
        store(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Log", text(R.id.Button05));
        assertFalse(log.exists());
    }
}
