package nfc.stack.common;

import android.nfc.NfcAdapter;

import com.ralvitec.NFC.NFCApplication;

/**
 * Sets the application's initial NFC state when it starts: the reader state is
 * {@link #READER_NONE} on a device without NFC, {@link #READER_OFF} when NFC is switched off and
 * {@link #READER_ON} when it is on.
 */
public class AppInitializer {
    public static final int READER_NONE = 0;
    public static final int READER_OFF = 1;
    public static final int READER_ON = 2;

    public AppInitializer(NFCApplication application) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(application);
        if (adapter == null) {
            application.setReaderState(READER_NONE);
        } else {
            application.setReaderState(adapter.isEnabled() ? READER_ON : READER_OFF);
        }
    }
}
