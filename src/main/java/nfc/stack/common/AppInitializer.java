package nfc.stack.common;

import android.nfc.NfcAdapter;

import com.ralvitec.NFC.NFCApplication;

/**
 * Sets the application's initial NFC state when it starts: the reader state is 1 when the device
 * has an enabled NFC adapter, 0 when it is switched off and -1 when the device has none.
 */
public class AppInitializer {

    public AppInitializer(NFCApplication application) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(application);
        if (adapter == null) {
            application.setReaderState(-1);
        } else {
            application.setReaderState(adapter.isEnabled() ? 1 : 0);
        }
        application.setTagPresent(false);
    }
}
