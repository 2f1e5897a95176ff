/*
 * Stand-in for an NFC Forum Type 4 tag chip of the ST M24SR kind (ISO 14443-4, reached through
 * IsoDep): ISO 7816-4 SELECT of the NDEF application and of its CC (E103) and NDEF (E101) files,
 * READ BINARY (at most the CC's MLe bytes), UPDATE BINARY (at most the CC's MLc bytes) and VERIFY
 * without a password, which reports the read or write protection the caller sets. The files are
 * the caller's arrays; UPDATE BINARY writes into the NDEF file.
 */
package stubs.nfc;

import java.util.Arrays;

public class Type4Chip implements TagStandIn {
    public enum Lock { FREE, PASSWORD, PERMANENT }

    private static final byte[] AID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    private final byte[] cc, ndef;
    private byte[] selected;
    public Lock readLock = Lock.FREE, writeLock = Lock.FREE;

    public Type4Chip(byte[] cc, byte[] ndef) {
        this.cc = cc;
        this.ndef = ndef;
    }

    @Override
    public byte[] transceive(byte[] c) {
        if (c.length < 5)
            return sw(0x67, 0x00);
        if (c[0] != 0)
            return sw(0x6E, 0x00);
        int p1p2 = ((c[2] & 0xFF) << 8) | (c[3] & 0xFF), n = c[4] & 0xFF;
        switch (c[1]) {
            case (byte) 0xA4:
                return select(c[2], c[3], Arrays.copyOfRange(c, 4, c.length));
            case (byte) 0xB0:
                return read(p1p2, n);
            case (byte) 0xD6:
                return update(p1p2, n, Arrays.copyOfRange(c, 5, c.length));
            case 0x20:
                if (c.length != 5 || n != 0)
                    return sw(0x67, 0x00);
                Lock lock = c[3] == 1 ? readLock : c[3] == 2 ? writeLock : null;
                if (lock == null)
                    return sw(0x6A, 0x86);
                return lock == Lock.FREE ? sw(0x90, 0x00) : lock == Lock.PASSWORD ? sw(0x63, 0x00) : sw(0x69, 0x82);
            default:
                return sw(0x6D, 0x00);
        }
    }

    private byte[] select(byte p1, byte p2, byte[] data) {
        // data: Lc, then the AID or the file id
        if (p1 == 0x04)
            return Arrays.equals(Arrays.copyOfRange(data, 1, data.length), AID) ? sw(0x90, 0x00) : sw(0x6A, 0x82);
        if (p1 != 0x00 || p2 != 0x0C || data.length != 3 || data[0] != 2)
            return sw(0x6A, 0x86);
        int id = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        byte[] file = id == 0xE103 ? cc : id == 0xE101 ? ndef : null;
        if (file == null)
            return sw(0x6A, 0x82);
        selected = file;
        return sw(0x90, 0x00);
    }

    private byte[] read(int offset, int le) {
        if (selected == null)
            return sw(0x69, 0x86);
        if (selected == ndef && readLock != Lock.FREE)
            return sw(0x69, 0x82);
        int n = le == 0 ? Math.min(256, selected.length - offset) : le;
        if (n > ccWord(3))  // MLe
            return sw(0x67, 0x00);
        if (offset >= selected.length || offset + n > selected.length)
            return sw(0x6B, 0x00);
        byte[] reply = Arrays.copyOfRange(selected, offset, offset + n + 2);
        reply[n] = (byte) 0x90;
        reply[n + 1] = 0x00;
        return reply;
    }

    private byte[] update(int offset, int lc, byte[] data) {
        if (selected == null)
            return sw(0x69, 0x86);
        if (selected != ndef || writeLock != Lock.FREE)
            return sw(0x69, 0x82);
        if (data.length != lc || lc > ccWord(5))  // MLc
            return sw(0x67, 0x00);
        if (offset + lc > ndef.length)
            return sw(0x6B, 0x00);
        System.arraycopy(data, 0, ndef, offset, lc);
        return sw(0x90, 0x00);
    }

    private int ccWord(int at) {
        return ((cc[at] & 0xFF) << 8) | (cc[at + 1] & 0xFF);
    }

    private static byte[] sw(int sw1, int sw2) {
        return new byte[] {(byte) sw1, (byte) sw2};
    }
}
