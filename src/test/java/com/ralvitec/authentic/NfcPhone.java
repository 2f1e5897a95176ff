package com.ralvitec.authentic;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.ralvitec.NFC.NFCApplication;

/** NFCApplication on a phone whose NFC is on when the process starts (before AppInitializer asks). */
public class NfcPhone extends NFCApplication {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(this)).setEnabled(true);
        super.onCreate();
    }
}
