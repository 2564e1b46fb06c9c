/*
 * Robolectric tests of myStartActivity, started each time through launch, which builds the
 * activity from the package's launcher intent and points its Url at the local swim-log server
 * before setup. They check the shown Android ID and key text, the NFC text and colour as adapter
 * broadcasts arrive, clicks that open NFC settings or show toasts, key NOTIFY broadcasts, and the
 * install report. setUp must run first, because the expected ID comes from the ANDROID_ID it sets.
 */
package com.selsalia.nfc_hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class myStartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // reset waits for the previous test's reports and then empties the log, so lines(1) sees
        // only this test's lines.
        SwimLog.reset();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SwimLog.ID);
    }

    // Starts the app as Android's launcher does
    static myStartActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selsalia.nfc_hce");
        ActivityController<myStartActivity> controller = Robolectric.buildActivity(myStartActivity.class, launcher);
        // Url is set on the not-yet-created instance because setup() runs creation, and the
        // install report it sends must reach the local log.
        controller.get().Url = SwimLog.url;
        return controller.setup().get();
    }

    private static String text(myStartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsAndroidIdAndNoKey() throws Exception {
        myStartActivity activity = launch();
        assertEquals(SwimLog.ID, text(activity, R.id.IdText));
        assertEquals("(Llave no enlazada)", text(activity, R.id.IdLlave));
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void nfcStateFollowsTheAdapter() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        myStartActivity activity = launch();
        TextView nfcText = activity.findViewById(R.id.NfcText);
        assertEquals("NFC On", nfcText.getText().toString());
        assertEquals(app.getColor(R.color.green), nfcText.getCurrentTextColor());

        // The broadcast tells the open screen to read the adapter again; it is delivered only once
        // the main looper idles.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NFC Off", nfcText.getText().toString());
        assertEquals(app.getColor(android.R.color.holo_red_dark), nfcText.getCurrentTextColor());
    }

    @Test
    public void noNfcHardwareShowsNotPresent() throws Exception {
        // With no NFC hardware the screen shows a fixed text instead of an on or off state.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals("NFC NO PRESENTE", text(launch(), R.id.NfcText));
    }

    @Test
    public void tapOnNfcOpensNfcSettings() throws Exception {
        myStartActivity activity = launch();
        activity.findViewById(R.id.NfcImage).performClick();
        // Each click starts one activity, so getNextStartedActivity is read after each to check
        // both views.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.NfcText).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOnKeyTellsHowToLinkOrWhichKeyIsLinked() throws Exception {
        myStartActivity activity = launch();
        activity.findViewById(R.id.TagImage).performClick();
        assertEquals("Dirígete al mostrador de la piscina con la llave físca para enlazarla a este teléfono",
                ShadowToast.getTextOfLatestToast());

        // commit writes the key before the second launch, which reads it to build the toast.
        app.getSharedPreferences("com.selsalia.nfc_hce.data", Context.MODE_PRIVATE).edit().putString("tagId", "K123").commit();
        activity = launch();
        // The key text is clicked here and the key image above, so both views lead to the toast.
        activity.findViewById(R.id.IdLlave).performClick();
        assertEquals("Este teléfono ya esta enlazado a la llave K123 si quieres desenlazarlo ve al mostrador de la piscina",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifiedKeyShowsWhileScreenIsUp() throws Exception {
        myStartActivity activity = launch();
        // The screen updates its key text from the broadcast's data extra while it is open,
        // without reading preferences.
        app.sendBroadcast(new Intent("com.example.nfc_hce.action.NOTIFY").putExtra("data", "K123"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("K123", text(activity, R.id.IdLlave));
    }

    @Test
    public void firstLaunchAloneReportsInstall() throws Exception {
        launch();
        assertEquals(SwimLog.ID + " install", String.join("|", SwimLog.lines(1)));
        // A second launch must not report again: lines(1) would return as soon as one line exists,
        // so the sleep gives any extra report time to land before the log is checked for exactly
        // one line.
        launch();
        Thread.sleep(500);
        assertEquals(SwimLog.ID + " install", String.join("|", SwimLog.lines(1)));
    }
}
