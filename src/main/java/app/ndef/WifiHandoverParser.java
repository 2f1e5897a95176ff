/*
 * Checks whether an NDEF record is a media-type record whose type equals the Wi-Fi handover MIME
 * string from app resources, and if so walks its payload as a chain of attributes. handleRecord
 * copies the payload into a ByteBuffer, which parseRecords rewinds and then reads one step per
 * loop pass through a state machine: a skipped byte, a type byte, two length bytes, then the
 * attribute body. Bodies are read into local arrays and dropped, so nothing is kept or returned.
 */
package app.ndef;

import android.content.Context;

import app.core.ndef.NdefMessageType;
import com.ralvitec.NFC.NFCApplication;
import com.ralvitec.authentic.R;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class WifiHandoverParser extends NdefRecordHandler {

    public WifiHandoverParser()
    {
        super(NdefMessageType.NDEF_SIMPLE_MSG_TYPE_WIFIHANDOVER);
    }

    private void parseRecords(ByteBuffer buf)
    {
        byte wfaRecordType = 0;
        int parserState = 0;

        // After handleRecord's put the position sits at the end; rewinding to 0 makes the whole
        // payload remaining again, since the limit stays at the payload length.
        buf.position(0);
        // Two-byte big-endian attribute length built across states 2 and 3; bytes 01 2C give 1
        // shifted left by 8 plus 44, so 300.
        int len = 0;
        int payloadLength;

        // Either caught exception stops the walk with no error report, and the method returns
        // normally.
        try {
            while (buf.remaining() > 0) {
                switch (parserState) {
                    case 0:
                        // skip over first byte
                        wfaRecordType = buf.get();
                        parserState++;
                        break;
                    case 1:
                        // parse WFA record type
                        wfaRecordType = buf.get();
                        parserState++;
                        break;
                    case 2:
                        // parse WFA record length (1)
                        len = ((int) buf.get()) & 0xff;
                        parserState++;
                        break;
                    case 3:
                        // parse WFA record length (2)
                        len <<= 8;
                        len += ((int) buf.get()) & 0xff;
                        parserState++;
                        // wfaRecordType holds the type byte from state 1, because the byte read in
                        // state 0 is overwritten there.
                        switch (wfaRecordType)
                        {
                            case 0x20:
                                payloadLength = len;
                                byte[] payloadData0 = new byte[payloadLength];
                                // Getting into an array throws BufferUnderflowException when fewer
                                // than len bytes remain, which ends parsing through the catch
                                // below.
                                buf.get(payloadData0);
                                parserState = 0;
                                break;

                            case 0x49:
                                payloadLength = len;
                                byte[] payloadData3 = new byte[payloadLength];
                                buf.get(payloadData3);
                                parserState = 0;
                                break;

                            case 0x4A:
                                payloadLength = len;
                                byte[] payloadData4 = new byte[payloadLength];
                                buf.get(payloadData4);
                                parserState = 0;
                                break;

                            case 0x03:
                                payloadLength = len;

                                byte[] payloadData5 = new byte[payloadLength];
                                buf.get(payloadData5);

                                // reset state
                                parserState = 0;
                                break;

                            case 0x27:
                                payloadLength = len;
                                byte[] payloadData6 = new byte[payloadLength];
                                buf.get(payloadData6);

                                // reset state
                                parserState = 0;
                                break;

                            // no payload is read for this type
                            case 0x0E:

                                // reset state
                                parserState = 0;
                                break;

                            case 0x0F:
                                byte[] payloadData9 = new byte[len];
                                buf.get(payloadData9);

                                // reset state
                                parserState = 0;
                                break;

                            case 0x45:
                                byte[] payloadData7 = new byte[len];
                                buf.get(payloadData7);
                                // reset state
                                parserState = 0;
                                break;

                            case 0x26:
                                byte[] payloadData8 = new byte[len];
                                buf.get(payloadData8);

                                // reset state
                                parserState = 0;
                                break;

                            default:
                                // unknown case - skipping to the next record
                                buf.position(buf.position() + len);
                                parserState = 0;
                                break;
                        }

                        break;

                    default:
                        parserState = 0;
                        break;
                }
            }
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (BufferUnderflowException e1)
        {
        }
    }

    public static boolean isWifiHandover(NdefTnf tnf, byte[] type)
    {
        Context context = NFCApplication.getAppContext();
        // The type bytes must equal the resource string's bytes in the platform default charset; a
        // null type never matches the non-null array.
        if (tnf == NdefTnf.media && Arrays.equals(type, context.getString(R.string.mime_type_wifi_handover).getBytes())) {
            return true;
        }
        return false;
    }

    public void handleRecord(NdefTnf tnf, byte[] type, byte[] payload) {
        if (isWifiHandover(tnf, type)) {
            // payload must be non-null when the record matches, since its length sizes the buffer;
            // a zero-length payload gives an empty buffer, so the parse loop never runs.
            ByteBuffer data = ByteBuffer.allocate(payload.length);
            data.put(payload);
            parseRecords(data);
        }
    }

    /**
     * Errors passed here are ignored.
     */
    public void onError(java.lang.String error)
    {
    }
}
