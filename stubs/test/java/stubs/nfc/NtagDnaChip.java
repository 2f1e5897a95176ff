/*
 * Stand-in for an NXP NTAG 413 DNA / NTAG 424 DNA chip (a device, not served): on every tap it
 * raises its read counter and mirrors a freshly signed URL into its NDEF message (Secure Dynamic
 * Messaging), and it answers the ISO-wrapped GetVersion and GetFileSettings commands. Forged
 * tags are made from other constructor arguments: a URL UID that is not the chip's, keys that are
 * not the product's, SDM switched off.
 */
package stubs.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

import static stubs.SdmCrypto.*;

public class NtagDnaChip implements TagStandIn {
    private static final byte[] GET_VERSION = {(byte) 0x90, 0x60, 0x00, 0x00, 0x00};
    private static final byte[] GET_FILE_SETTINGS = {(byte) 0x90, (byte) 0xF5, 0x00, 0x00, 0x01, 0x02, 0x00};
    /** Where the URI payload starts in the NDEF file: NLEN (2) and a short record's header (4). */
    private static final int PAYLOAD_IN_FILE = 6;

    private final boolean is424;
    private final byte[] metaKey, fileKey, uid, urlUid;
    private final String lot;
    private final boolean sdm;
    private int counter;

    /** A genuine chip: SDM on, the URL mirrors its own UID, both SDM keys are the product key. */
    public NtagDnaChip(String type, byte[] key, byte[] uid, String lot, int counter) {
        this(type, key, key, uid, uid, lot, counter, true);
    }

    /**
     * @param metaKey key of the 424's encrypted PICC data (unused by the 413)
     * @param fileKey key the SDM session keys come from (the 413's MAC, the 424's ENC and CMAC)
     * @param urlUid  UID written into the URL (the chip's own uid on a genuine tag)
     * @param counter read counter before the first tap
     */
    public NtagDnaChip(String type, byte[] metaKey, byte[] fileKey, byte[] uid, byte[] urlUid,
                       String lot, int counter, boolean sdm) {
        if (!type.equals("413") && !type.equals("424"))
            throw new IllegalArgumentException("type " + type);
        this.is424 = type.equals("424");
        this.metaKey = metaKey;
        this.fileKey = fileKey;
        this.uid = uid;
        this.urlUid = urlUid;
        this.lot = lot;
        this.counter = counter;
        this.sdm = sdm;
    }

    /** What a phone gets from one tap: the Tag and the NDEF messages Android read. */
    public static final class Tap {
        public final Tag tag;
        public final NdefMessage[] messages;

        public Tap(Tag tag, NdefMessage[] messages) {
            this.tag = tag;
            this.messages = messages;
        }
    }

    /** Brings the chip into the field: the read counter goes up and the URL is signed anew. */
    public Tap tap() {
        counter++;
        byte[] payload = is424 ? payload424() : payload413();
        NdefRecord uri = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
        Tag tag = TagField.place(uid, this, IsoDep.class, NfcA.class);
        return new Tap(tag, new NdefMessage[] {new NdefMessage(uri)});
    }

    private byte[] counterLsbFirst() {
        return new byte[] {(byte) counter, (byte) (counter >> 8), (byte) (counter >> 16)};
    }

    private byte[] ascii(int prefixCode, String text) {
        byte[] bytes = new byte[text.length() + 1];
        bytes[0] = (byte) prefixCode;
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, bytes, 1, text.length());
        return bytes;
    }

    /** 0x01 (http://www.) + host/path, lot, UID and counter in clear, MAC over "=UID&CCC=ctr&MMMM=". */
    private byte[] payload413() {
        byte[] sessionKey = cmac(fileKey, sv(SV_MAC, urlUid, counterLsbFirst()));
        String macInput = "=" + hex(urlUid) + "&CCC=" + String.format("%06X", counter) + "&MMMM=";
        byte[] mac = truncate(cmac(sessionKey, macInput.getBytes(StandardCharsets.US_ASCII)));
        return ascii(0x01, "tags.example/products#" + lot + "?" + macInput + hex(mac));
    }

    /** 0x04 (https://) + host/path, lot, encrypted PICC data, encrypted file data and its CMAC. */
    private byte[] payload424() {
        byte[] ctr = counterLsbFirst();
        byte[] picc = new byte[16];
        picc[0] = (byte) 0xC7;  // UID and read counter mirrored, UID length 7
        System.arraycopy(urlUid, 0, picc, 1, 7);
        System.arraycopy(ctr, 0, picc, 8, 3);
        byte[] random = new byte[5];
        new SecureRandom().nextBytes(random);
        System.arraycopy(random, 0, picc, 11, 5);
        byte[] encPicc = aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", metaKey, new byte[16], picc);

        byte[] encKey = cmac(fileKey, sv(SV_ENC, urlUid, ctr));
        byte[] fileData = Arrays.copyOf(lot.getBytes(StandardCharsets.US_ASCII), 16);
        String enc = hex(aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", encKey, encIv(encKey, ctr), fileData));
        byte[] macKey = cmac(fileKey, sv(SV_MAC, urlUid, ctr));
        String mac = hex(truncate(cmac(macKey, enc.getBytes(StandardCharsets.US_ASCII))));
        return ascii(0x04, "tags.example/dna/" + lot + "?" + hex(encPicc) + "&enc=" + enc + "&cmac=" + mac);
    }

    @Override
    public byte[] transceive(byte[] command) {
        if (Arrays.equals(command, GET_VERSION)) {
            // vendor NXP, type NTAG, subtype 50 pF, major version, minor, storage size, ISO 14443-4
            return new byte[] {0x04, 0x04, 0x02, (byte) (is424 ? 0x30 : 0x10), 0x00,
                    (byte) (is424 ? 0x11 : 0x0F), 0x05, (byte) 0x91, (byte) 0xAF};
        }
        if (Arrays.equals(command, GET_FILE_SETTINGS))
            return fileSettings();
        return new byte[] {(byte) 0x91, 0x1C};
    }

    /** NDEF file: standard file, plain, read free / write with key 0, SDM fields when enabled. */
    private byte[] fileSettings() {
        int size = is424 ? 256 : 128;
        byte[] head = {0x00, (byte) (sdm ? 0x40 : 0x00), (byte) 0xE0, (byte) 0xEE,
                (byte) size, (byte) (size >> 8), 0x00};
        int[] offsets;
        byte[] sdmHead;
        if (!sdm) {
            offsets = new int[0];
            sdmHead = new byte[0];
        } else if (is424) {
            // UID + counter mirrored, file data encrypted, ASCII; counter retrieval free, meta
            // read key 1, file read key 2; PICC data, MAC input, ENC offset + length, MAC offsets
            sdmHead = new byte[] {(byte) 0xD1, (byte) 0xFE, 0x12};
            offsets = new int[] {25, 62, 62, 32, 100};
        } else {
            // UID + counter mirrored in clear, ASCII; meta read free, file read key 2; UID,
            // counter, MAC input, MAC offsets
            sdmHead = new byte[] {(byte) 0xC1, (byte) 0xFE, (byte) 0xE2};
            offsets = new int[] {31, 50, 30, 62};
        }
        byte[] reply = Arrays.copyOf(head, head.length + sdmHead.length + 3 * offsets.length + 2);
        System.arraycopy(sdmHead, 0, reply, head.length, sdmHead.length);
        int at = head.length + sdmHead.length;
        for (int i = 0; i < offsets.length; i++) {
            // an ENC length is a length; every other entry is an offset in the NDEF file
            int value = (is424 && i == 3) ? offsets[i] : offsets[i] + PAYLOAD_IN_FILE;
            reply[at++] = (byte) value;
            reply[at++] = (byte) (value >> 8);
            reply[at++] = (byte) (value >> 16);
        }
        reply[at++] = (byte) 0x91;
        reply[at] = 0x00;
        return reply;
    }
}
