package app.core.ndef;

import static app.core.ndef.NdefMessageType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import app.ndef.NdefError;
import app.ndef.NdefMessage2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdefContentTest {
    @Test
    public void recordsKeepTheirOrderTypesAndPayloads() {
        byte[] text = new byte[300];
        Arrays.fill(text, (byte) 'x');
        // WSC credential (0x100E) holding an SSID attribute (0x1045) "AP"
        byte[] wsc = {0x10, 0x0E, 0x00, 0x06, 0x10, 0x45, 0x00, 0x02, 'A', 'P'};
        NdefMessage message = new NdefMessage(
                NdefRecord.createUri("https://www.example.com/p?id=7"),
                NdefRecord.createMime("text/plain", text),
                NdefRecord.createMime("application/vnd.wfa.wsc", wsc),
                new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null),
                NdefRecord.createExternal("example.com", "t", new byte[] {1}),
                NdefRecord.createUri("tel:123"));

        List<NdefSimpleRecord> records = new NdefContent(message).getRecord().getRecords();
        assertEquals(Arrays.asList(NDEF_SIMPLE_MSG_TYPE_URI, NDEF_SIMPLE_MSG_TYPE_MIME, NDEF_SIMPLE_MSG_TYPE_WIFIHANDOVER,
                        NDEF_SIMPLE_MSG_TYPE_EMPTY, NDEF_SIMPLE_MSG_TYPE_OTHER, NDEF_SIMPLE_MSG_TYPE_URI),
                records.stream().map(NdefSimpleRecord::getType).collect(Collectors.toList()));
        assertArrayEquals("\u0002example.com/p?id=7".getBytes(), ((NdefUriRecord) records.get(0)).getPayload());
        assertArrayEquals("\u0005123".getBytes(), ((NdefUriRecord) records.get(5)).getPayload());

        List<NdefSimpleRecord> single = new NdefContent(new NdefMessage(NdefRecord.createUri("https://a.example")))
                .getRecord().getRecords();
        assertEquals(1, single.size());
        assertArrayEquals("\u0004a.example".getBytes(), ((NdefUriRecord) single.get(0)).getPayload());
        assertEquals(0, new NdefMessage2(null).getRecordCount());
        // a record declaring 5 payload bytes where 4 remain: they are not read as a next record
        byte[] truncated = {0, 8, (byte) 0xD1, 1, 5, 'U', 0x51, 1, 0, 'T'};
        assertEquals(NdefError.ERR_NDEF_HEADER_CORRUPTED, new NdefMessage2(truncated).parse((short) 2));
    }
}
