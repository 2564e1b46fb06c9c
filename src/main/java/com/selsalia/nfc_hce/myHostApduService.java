/*
 * Emulates an NFC card over ISO-DEP: the system hands each reader command to processCommandApdu. A
 * SELECT of the fixed AID is answered with the device's ANDROID_ID, and commands starting with FF
 * FF or FE FE link or unlink a key. Link and unlink both store the key text under "tagId" in the
 * private preferences file that myStartActivity reads, launch the app, and broadcast the text on
 * the NOTIFY action the activity listens for. They also report it through HttpGet together with
 * the ANDROID_ID cached in onCreate. The shared A_OKAY2 buffer is rewritten on every SELECT before
 * it is returned.
 */
package com.selsalia.nfc_hce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

// Servicio que responde a las APDUs de la aplicación

public class myHostApduService extends HostApduService {

    private static final String TAG = "HostApduService";

    // ISO-DEP command HEADER for selecting an AID.
    private static final byte [] APDU_SELECT = {
            (byte)0x00, // CLA Class
            (byte)0xA4, // INS Instruction
            (byte)0x04, // P1  Parameter 1
            (byte)0x00, // P2  Parameter 2
            (byte)0x07, // Length
            (byte)0xF0, (byte)0x46, (byte)0x45, (byte)0x52, (byte)0x42, (byte)0x45,(byte)0x52,  // AID F0464552424552
            (byte)0x00  // Le  Max length of data expected in response
    };
    /**
     * Two-byte prefix of a reader command that links a key; a length byte and the key text follow
     * it.
     */
    private static final byte[] DATA_RECEIVED = { (byte) 0xFF, (byte) 0xFF};
    /**
     * Two-byte prefix of a reader command that clears the link; nothing after it is read.
     */
    private static final byte[] UNLINK = { (byte) 0xFE, (byte) 0xFE};
    // "OK" status word (0x9000)
    private static final byte[] A_OKAY = {(byte)0x90, (byte)0x00};
    /**
     * SELECT response holding the status word followed by sixteen bytes; those sixteen bytes are
     * overwritten with ANDROID_ID characters before each return, so their initial values are never
     * sent.
     */
    private static final byte[] A_OKAY2 = {(byte)0x90, (byte)0x00,
                                            (byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08,(byte)0x09,(byte)0x10,(byte)0x11,(byte)0x12,(byte)0x13,(byte)0x14,(byte)0x15,(byte)0x16};

    /**
     * Base of the log request; callers append the ANDROID_ID, a space and the event text, and
     * HttpGet turns the space into %20.
     */
    String Url = "https://www.swim-log.example/app/log.php?text=";
    String Id = "";


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Cached once per service instance for the log requests; the SELECT branch reads the id
        // again itself.
        Id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    } // fin onCreate



    // Se llama por cada APDU recibida del lector.
    // A APDU_SELECT responde con el ANDROID_ID; con DATA_RECEIVED o UNLINK
    // guarda el TagID en preferencias y lo envia al activity

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        Log.i(TAG, "processCommandApdu() | incoming commandApdu: " + utils.bytesToHex(commandApdu));

        if (utils.isEqual(APDU_SELECT, commandApdu)) {
            // Padding to at least 16 characters with trailing spaces keeps charAt(0..15) in range
            // for a shorter id; a longer id is sent only up to its 16th character, and each (byte)
            // cast keeps the low 8 bits of the char.
            String Android_id = String.format("%-16s", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            Log.i(TAG, "AndoidId = " + Android_id);
            A_OKAY2[2] = (byte) Android_id.charAt(0);
            A_OKAY2[3] = (byte) Android_id.charAt(1);
            A_OKAY2[4] = (byte) Android_id.charAt(2);
            A_OKAY2[5] = (byte) Android_id.charAt(3);
            A_OKAY2[6] = (byte) Android_id.charAt(4);
            A_OKAY2[7] = (byte) Android_id.charAt(5);
            A_OKAY2[8] = (byte) Android_id.charAt(6);
            A_OKAY2[9] = (byte) Android_id.charAt(7);
            A_OKAY2[10] = (byte) Android_id.charAt(8);
            A_OKAY2[11] = (byte) Android_id.charAt(9);
            A_OKAY2[12] = (byte) Android_id.charAt(10);
            A_OKAY2[13] = (byte) Android_id.charAt(11);
            A_OKAY2[14] = (byte) Android_id.charAt(12);
            A_OKAY2[15] = (byte) Android_id.charAt(13);
            A_OKAY2[16] = (byte) Android_id.charAt(14);
            A_OKAY2[17] = (byte) Android_id.charAt(15);

            Log.i(TAG, "APDU_SELECT triggered. Our Response: " + utils.bytesToHex(A_OKAY2));

            // Every SELECT of this AID brings the app's launcher activity to the front.
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.selsalia.nfc_hce");
            startActivity(LaunchIntent);

            return A_OKAY2;
        }

        if (utils.isEqual(DATA_RECEIVED, commandApdu, 2)) {
            Log.i(TAG, "DATA_RECEIVED triggered. Our Response: " + utils.bytesToHex(A_OKAY));
            // Construye el string con TagID
            String Data = "";
            // The third byte gives the text length, capped by the bytes actually present. For
            // example, FF FF 04 41 42 43 44 gives min(4, 4) = 4 and the text "ABCD", while FF FF
            // 09 41 gives min(9, 1) = 1. A length byte above 0x7F is negative as a Java byte, so
            // the loop runs zero times and Data stays empty.
            int dataLength = commandApdu.length > 2 ? Math.min(commandApdu[2], commandApdu.length - 3) : 0;
            for (int i = 0 ; i < dataLength; i++) {
                // Masking with 0xFF maps each byte to the char with the same 0–255 code instead of
                // a negative value.
                Data +=(char)(commandApdu[i+3] & 0xFF);
            }

            // Guarda el ID en preferencias
            SharedPreferences sharedPref = getSharedPreferences("com.selsalia.nfc_hce.data", MODE_PRIVATE );
            SharedPreferences.Editor editor = sharedPref.edit();
            // Same file and key that myStartActivity reads in onCreate and onResume, so the link
            // is kept across restarts.
            editor.putString("tagId", Data);
            editor.apply();

            // va a abrir el Activity
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.selsalia.nfc_hce");
            startActivity(LaunchIntent);

            // envia los datos al Activity
            Intent intent = new Intent("com.example.nfc_hce.action.NOTIFY");
            // Received by myStartActivity only while it is between onStart and onStop; otherwise
            // it shows the stored preference when it resumes.
            intent.putExtra("data", Data);
            sendBroadcast(intent);
            // The request runs on its own thread, so the status word goes back to the reader
            // without waiting for it.
            HttpGet(Url + Id + " " + Data);


            return A_OKAY;
        }

        if (utils.isEqual(UNLINK, commandApdu, 2)) {
            Log.i(TAG, "UNLINK triggered. Our Response: " + utils.bytesToHex(A_OKAY));

            SharedPreferences sharedPref = getSharedPreferences("com.selsalia.nfc_hce.data", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The same text myStartActivity uses as its default and compares against to detect an
            // unlinked phone.
            editor.putString("tagId", "(Llave no enlazada)");
            editor.apply();

            // va a abrir el Activity
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.selsalia.nfc_hce");
            startActivity(LaunchIntent);

            // envia los datos al Activity
            Intent intent = new Intent("com.example.nfc_hce.action.NOTIFY");
            intent.putExtra("data", "(Llave no enlazada)");
            sendBroadcast(intent);
            HttpGet(Url + Id + " (Llave no enlazada)");


            return A_OKAY;
        }

        Log.wtf(TAG, "processCommandApdu() | I don't know what's going on!!!.");

        // Respuesta para comandos no reconocidos
        return "Can I help you?".getBytes();
    } // fin processCommandApdu


// Se llama cuando se desconecta el NFC
    @Override
        public void onDeactivated ( int reason){
            Log.i(TAG, "onDeactivated() Fired! Reason: " + reason);
        }

        /**
         * Sends a fire-and-forget GET on a new thread, because Android forbids network access on
         * the main thread. Only spaces are escaped, getResponseCode() is the call that actually
         * performs the request, and any failure is dropped.
         */
        public void HttpGet (final String urlText){
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(urlText.replace(" ", "%20"));
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");

                        urlConnection.getResponseCode();
                        urlConnection.disconnect();
                    } catch (Exception e) {

                    }
                }
            };

            thread.start();
        }
    }
