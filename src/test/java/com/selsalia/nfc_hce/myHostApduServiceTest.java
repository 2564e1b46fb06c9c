package com.selsalia.nfc_hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class myHostApduServiceTest {
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07,
            (byte) 0xF0, 0x46, 0x45, 0x52, 0x42, 0x45, 0x52, 0x00};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] KEY = {(byte) 0xFF, (byte) 0xFF, 4, 'K', '1', '2', '3'};
    private static final byte[] UNLINK = {(byte) 0xFE, (byte) 0xFE};

    private final Application app = RuntimeEnvironment.getApplication();
    private myHostApduService service;

    @Before
    public void setUp() throws Exception {
        SwimLog.reset();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SwimLog.ID);
        service = Robolectric.setupService(myHostApduService.class);
        service.Url = SwimLog.url;
    }

    private String storedKey() {
        return app.getSharedPreferences("com.selsalia.nfc_hce.data", Context.MODE_PRIVATE).getString("tagId", null);
    }

    // The start screen, as the service opens it
    private void assertStartScreenOpened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(myStartActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void selectAnswersWithAndroidId() {
        byte[] answer = service.processCommandApdu(SELECT, null);
        assertEquals("\u0090\u0000" + SwimLog.ID, new String(answer, StandardCharsets.ISO_8859_1));
        assertStartScreenOpened();
    }

    @Test
    public void keyDataIsStoredAndShown() {
        myStartActivity screen = myStartActivityTest.launch();
        assertArrayEquals(OK, service.processCommandApdu(KEY, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("K123", storedKey());
        assertStartScreenOpened();
        assertEquals("K123", ((TextView) screen.findViewById(R.id.IdLlave)).getText().toString());
    }

    @Test
    public void keyLengthBeyondTheCommandTakesTheBytesThatAreThere() {
        service.processCommandApdu(new byte[] {(byte) 0xFF, (byte) 0xFF, 9, 'A', 'B'}, null);
        assertEquals("AB", storedKey());
    }

    @Test
    public void unlinkStoresNoKey() {
        assertArrayEquals(OK, service.processCommandApdu(UNLINK, null));
        assertEquals("(Llave no enlazada)", storedKey());
        assertStartScreenOpened();
        Intent notify = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.nfc_hce.action.NOTIFY", notify.getAction());
        assertEquals("(Llave no enlazada)", notify.getStringExtra("data"));
    }

    @Test
    public void otherCommandsAreNotUnderstood() {
        for (byte[] command : new byte[][] {{0x00, (byte) 0xB0}, {(byte) 0xFF}, {}}) {
            assertArrayEquals("Can I help you?".getBytes(), service.processCommandApdu(command, null));
        }
    }

    @Test
    public void keyDataIsReported() throws Exception {
        service.processCommandApdu(KEY, null);
        assertEquals(SwimLog.ID + " K123", String.join("|", SwimLog.lines(1)));
    }

    @Test
    public void unlinkIsReported() throws Exception {
        service.processCommandApdu(UNLINK, null);
        assertEquals(SwimLog.ID + " (Llave no enlazada)", String.join("|", SwimLog.lines(1)));
    }
}
