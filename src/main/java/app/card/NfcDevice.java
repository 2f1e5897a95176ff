package app.card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.ralvitec.NFC.ApduResponse;

import java.io.IOException;
import java.util.Arrays;

/**
 * An NFC Forum Type 4 tag reached over ISO-DEP: the NDEF application holds a capability
 * container (CC) file and an NDEF file whose first two bytes give the NDEF message length.
 */
public class NfcDevice implements CardCommands {

    /** Memory type of a Type 4 tag: files in an ISO 7816-4 application. */
    public static final int MEMORY_TYPE4_FILE = 4;

    protected Tag tag;
    protected IsoDep isoDep;
    /** Reply to the last command sent. */
    public ApduResponse response = new PasswordStatus();

    // read from the CC file by readNdefStatus
    protected int maxReadSize = 0;
    protected int maxWriteSize = 0;
    protected int writeAccess = -1;
    // outcome of the last write
    protected int writeStatus = 0;

    public NfcDevice(Tag tag) {
        this.tag = tag;
    }

    /**
     * Sends an APDU, connecting first when needed. Returns the reply, or null when the tag is
     * gone or does not speak ISO-DEP.
     */
    public byte[] transceive(byte[] apdu) {
        try {
            if (isoDep == null)
                isoDep = IsoDep.get(tag);
            if (isoDep == null)
                return null;
            if (!isoDep.isConnected())
                isoDep.connect();
            return isoDep.transceive(apdu);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends the APDU and records its reply. Returns the reply's data (possibly empty) when it
     * ended with 90 00, else null.
     */
    protected byte[] exchange(byte[] apdu) {
        byte[] reply = transceive(apdu);
        response.setResponse(reply);
        if (response.getSw1() != (byte) 0x90 || response.getSw2() != 0x00)
            return null;
        return Arrays.copyOf(reply, reply.length - 2);
    }

    private static byte[] readBinary(int offset, int length) {
        return new byte[] {0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) length};
    }

    /**
     * Selects the NDEF application, reads the CC file (largest read and write, NDEF write access)
     * and reads the NDEF message length from the NDEF file. Returns 1 if every step succeeded.
     */
    public int readNdefStatus() {
        if (exchange(SELECT_NDEF_APP) == null || exchange(SELECT_CC_FILE) == null)
            return 0;
        byte[] cc = exchange(READ_ALL);
        if (cc == null || cc.length < 15)
            return 0;
        maxReadSize = ((cc[3] & 0xFF) << 8) + (cc[4] & 0xFF);
        maxWriteSize = ((cc[5] & 0xFF) << 8) + (cc[6] & 0xFF);
        writeAccess = cc[14] & 0xFF;
        if (exchange(SELECT_NDEF_FILE) == null)
            return 0;
        byte[] length = exchange(READ_NDEF_LENGTH);
        return (length != null && length.length == 2) ? 1 : 0;
    }

    /** Bytes one short APDU may carry under the CC's limit (MLe or MLc), at least 1. */
    private static int pieceSize(int ccLimit) {
        return Math.max(1, Math.min(ccLimit, 0xFF));
    }

    /**
     * READ BINARY of result.length bytes at offset of the selected file, in pieces the CC allows,
     * into result from index 0. Returns 1 on success.
     */
    public int readBlock(int offset, byte[] result) {
        int chunk = pieceSize(maxReadSize);
        for (int done = 0; done < result.length; done += chunk) {
            byte[] data = exchange(readBinary(offset + done, Math.min(chunk, result.length - done)));
            if (data == null)
                return 0;
            System.arraycopy(data, 0, result, done, Math.min(data.length, result.length - done));
        }
        return 1;
    }

    /** UPDATE BINARY of data at offset of the selected file. Returns 1 on success. */
    public int writeBlock(int offset, byte[] data) {
        byte[] command = new byte[5 + data.length];
        command[1] = (byte) 0xD6;
        command[2] = (byte) (offset >> 8);
        command[3] = (byte) offset;
        command[4] = (byte) data.length;
        System.arraycopy(data, 0, command, 5, data.length);
        writeStatus = exchange(command) != null ? 1 : 0;
        return writeStatus;
    }

    /**
     * Writes data as the NDEF message: the length is cleared, the message written behind it in
     * pieces the CC allows, then the length set. Returns 1 on success.
     */
    public int writeBytes(byte[] data) {
        if (readNdefStatus() != 1) {
            writeStatus = 0;
            return 0;
        }
        int chunk = pieceSize(maxWriteSize);
        if (writeBlock(0, new byte[2]) != 1)
            return 0;
        for (int done = 0; done < data.length; done += chunk) {
            byte[] part = new byte[Math.min(chunk, data.length - done)];
            System.arraycopy(data, done, part, 0, part.length);
            if (writeBlock(getNdefOffset() + done, part) != 1)
                return 0;
        }
        if (writeBlock(0, new byte[] {(byte) (data.length >> 8), (byte) data.length}) != 1)
            return 0;
        return 1;
    }

    /** 1 if the last write succeeded, else 0. */
    public int getWriteStatus() {
        return writeStatus;
    }

    /** Largest READ BINARY the CC file allows, 0 until readNdefStatus has run. */
    public int getBlockSize() {
        return maxReadSize;
    }

    /** The NDEF message starts behind its two length bytes. */
    public int getNdefOffset() {
        return 2;
    }

    /** NDEF file write access from the CC: 0x00 free, 0xFF never, others proprietary; -1 unread. */
    public int getLockType() {
        return writeAccess;
    }

    public int getMemoryType() {
        return MEMORY_TYPE4_FILE;
    }

    /** Closes the connection and forgets what was read. */
    public void reset() {
        try {
            if (isoDep != null)
                isoDep.close();
        } catch (IOException e) {
            // already gone
        }
        response.setResponse(null);
        maxReadSize = 0;
        maxWriteSize = 0;
        writeAccess = -1;
        writeStatus = 0;
    }

    public ApduResponse getResponse() {
        return response;
    }
}
