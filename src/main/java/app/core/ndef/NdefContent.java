package app.core.ndef;

import android.nfc.NdefMessage;

import app.ndef.NdefMessage2;
import app.ndef.NdefTnf;
import app.ndef.WifiHandoverParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One NDEF message of a tag, its records parsed by the project's own NdefMessage2.
 */
public class NdefContent {
    private static final byte[] TYPE_URI = {'U'};

    private final NdefMultipleRecord record;

    public NdefContent(NdefMessage message) {
        byte[] bytes = message.toByteArray();
        // NdefMessage2 skips two bytes, where an NDEF file keeps the message length
        byte[] buffer = new byte[bytes.length + 2];
        buffer[0] = (byte) (bytes.length >> 8);
        buffer[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, buffer, 2, bytes.length);

        NdefMessage2 parsed = new NdefMessage2(buffer);
        List<NdefSimpleRecord> records = new ArrayList<NdefSimpleRecord>();
        for (int i = 0; i < parsed.getRecordCount(); i++) {
            // NdefMessage2 gives null for an empty payload; on the tag it is empty
            byte[] payload = parsed.getPayloadAt(i);
            records.add(toRecord(parsed.getTnfAt(i), parsed.getTypeAt(i), payload == null ? new byte[0] : payload));
        }
        record = new NdefMultipleRecord(records);
    }

    private static NdefSimpleRecord toRecord(NdefTnf tnf, byte[] type, byte[] payload) {
        if (tnf == NdefTnf.wellknown && Arrays.equals(type, TYPE_URI)) {
            return new NdefUriRecord(payload);
        }
        if (WifiHandoverParser.isWifiHandover(tnf, type)) {
            new WifiHandoverParser().handleRecord(tnf, type, payload);
            return new NdefSimpleRecord(NdefMessageType.NDEF_SIMPLE_MSG_TYPE_WIFIHANDOVER);
        }
        if (tnf == NdefTnf.empty) {
            return new NdefSimpleRecord(NdefMessageType.NDEF_SIMPLE_MSG_TYPE_EMPTY);
        }
        if (tnf == NdefTnf.media) {
            return new NdefSimpleRecord(NdefMessageType.NDEF_SIMPLE_MSG_TYPE_MIME);
        }
        return new NdefSimpleRecord(NdefMessageType.NDEF_SIMPLE_MSG_TYPE_OTHER);
    }

    /**
     * All records of the message, even when there is only one.
     */
    public NdefMultipleRecord getRecord() {
        return record;
    }

    /**
     * A readable name of a record type.
     */
    public static String describeType(NdefMessageType type) {
        switch (type) {
            case NDEF_SIMPLE_MSG_TYPE_EMPTY:
                return "Empty record";
            case NDEF_SIMPLE_MSG_TYPE_URI:
                return "URI record";
            case NDEF_SIMPLE_MSG_TYPE_MIME:
                return "MIME record";
            case NDEF_SIMPLE_MSG_TYPE_WIFIHANDOVER:
                return "Wi-Fi handover record";
            case NDEF_SIMPLE_MULTIPLE_RECORD:
                return "Message of several records";
            default:
                return "Other record";
        }
    }
}
