/*
 * Start screen that shows the device's Android ID, the key tag ID kept in shared preferences and
 * the state of the NFC adapter. On the first launch it sends one GET carrying the ID and "
 * install" to a logging URL from a background thread, and a failed send sets the first-run flag
 * back. Two receivers, registered in onStart and removed in onStop, keep the screen current: one
 * writes tag data from a broadcast into the key label, and the other re-checks NFC when the
 * adapter state changes. onResume re-reads the stored tag and the NFC state.
 */
package com.selsalia.nfc_hce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class myStartActivity extends AppCompatActivity {

    /**
     * Base of the logging URL. The query value is appended raw, such as Id + " install", and
     * HttpGet escapes the spaces.
     */
    String Url = "https://www.swim-log.example/app/log.php?text=";
    /**
     * Holds ANDROID_ID once onCreate reads it. It stays empty until then, so requests must be
     * built after that read.
     */
    String Id = "";



    private View.OnClickListener onClickNfcImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbreNFC();
        }
    };

    private View.OnClickListener onClickTagImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView IdLlave = findViewById(R.id.IdLlave);
            String Mensaje ;
            // Matches the same placeholder used as the preference default, so a phone with no
            // stored tag gets the counter instructions.
            if (IdLlave.getText().equals("(Llave no enlazada)")) {
                Mensaje = "Dirígete al mostrador de la piscina con la llave físca para enlazarla a este teléfono" ;
            }
            else {
                Mensaje = "Este teléfono ya esta enlazado a la llave " + IdLlave.getText() + " si quieres desenlazarlo ve al mostrador de la piscina" ;
            }
            Toast toast = Toast.makeText(getBaseContext(), Mensaje, Toast.LENGTH_LONG);
            toast.show();
        }
    };

    //     Cuando recibes datos para comprobar el TagID
    final BroadcastReceiver hceNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The label shows the broadcast value, but nothing is saved here, so the next onResume
            // puts the stored tag back.
            String Data = intent.getStringExtra("data");
            TextView tTag = findViewById(R.id.IdLlave);
            tTag.setText(Data);
        }
    };

    //     Cuando cambia el Estado NFC
    private final BroadcastReceiver nfcNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                CompruebaNFC() ;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_start);
        getSupportActionBar().hide();

        // Read before the first-run request below, because that URL is built from this ID.
        Id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);


        TextView IdAndroid = this.findViewById(R.id.IdText);
        TextView IdLlave = this.findViewById(R.id.IdLlave);
        TextView NfcText = this.findViewById(R.id.NfcText);
        ImageView NfcImage = this.findViewById(R.id.NfcImage);
        ImageView TagImage = this.findViewById(R.id.TagImage);

        SharedPreferences sharedPref = getSharedPreferences("com.selsalia.nfc_hce.data", Context.MODE_PRIVATE);
        String Tag = sharedPref.getString("tagId", "(Llave no enlazada)") ;
        Boolean firstTime = sharedPref.getBoolean("firstTime", true);

        // The flag is cleared before the request finishes. HttpGet sets it back to true if the
        // request throws, so onCreate retries on the next launch.
        if (firstTime)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("firstTime", false);
            editor.apply();
            // With Id "abc" this builds "...log.php?text=abc install", which is sent as
            // "abc%20install".
            HttpGet(Url + Id + " install" );
        }

        IdAndroid.setText(Id);
        IdLlave.setText(Tag);

        NfcImage.setOnClickListener(onClickNfcImage);
        NfcText.setOnClickListener(onClickNfcImage);
        TagImage.setOnClickListener(onClickTagImage);
        IdLlave.setOnClickListener(onClickTagImage);

        // Sets the NFC label once at creation. onResume and the adapter-state receiver refresh it
        // later.
        CompruebaNFC() ;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        IntentFilter hceNotificationsFilter =
                new IntentFilter("com.example.nfc_hce.action.NOTIFY");
        // Registration here pairs with unregistration in onStop. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the two methods must change together.
        registerReceiver(hceNotificationsReceiver, hceNotificationsFilter);

        IntentFilter nfcNotificationsFilter =
                new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(nfcNotificationsReceiver, nfcNotificationsFilter);

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        unregisterReceiver(hceNotificationsReceiver);

        unregisterReceiver(nfcNotificationsReceiver);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        CompruebaNFC() ;
        // Re-reading on resume shows a tag that was stored while the activity was in the
        // background.
        SharedPreferences sharedPref = getSharedPreferences("com.selsalia.nfc_hce.data", Context.MODE_PRIVATE);
        String Tag = sharedPref.getString("tagId", "(Llave no enlazada)") ;
        TextView IdLlave = this.findViewById(R.id.IdLlave);
        IdLlave.setText(Tag);

    }



    private void CompruebaNFC()
    {
        TextView NfcText = this.findViewById(R.id.NfcText);

        NfcManager nfcManager = (NfcManager) this.getSystemService(Context.NFC_SERVICE);
        NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();

        // Three cases: the adapter exists and is on, the adapter exists and is off, or a null
        // adapter means the device has no NFC.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            NfcText.setText("NFC On");
            NfcText.setTextColor(getResources().getColor(R.color.green));
        }
        else if (mNfcAdapter != null && !mNfcAdapter.isEnabled())
        {
            NfcText.setText("NFC Off");
            NfcText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }
        else
        {
            NfcText.setText("NFC NO PRESENTE");
            NfcText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }
    }

    private void AbreNFC() {
        // Opens the system NFC settings. When the user toggles NFC there, the state receiver or
        // onResume updates the label.
        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
    }




    public void HttpGet (final String urlText) {
        // The request runs on its own thread because Android rejects network calls on the main
        // thread. Only a thrown exception affects app state.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Only spaces are escaped, so any other reserved character in the text reaches
                    // the URL unchanged.
                    URL url = new URL(urlText.replace(" ", "%20"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    // Asking for the response code makes the request go out and the status line
                    // get read. The response body is never read.
                    urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    // Sin conexión: la instalación se vuelve a enviar en el próximo arranque
                    SharedPreferences.Editor editor = getSharedPreferences("com.selsalia.nfc_hce.data", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("firstTime", true);
                    editor.apply();
                }
            }
        };

        thread.start();
    }
}
