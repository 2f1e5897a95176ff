/*
 * Exercises the NFC layer against chip objects that the tests place in a field with TagField, each
 * under one tag technology: handlers made by name through TagHandlerFactory, the ISO 15693 reader,
 * the NTAG lock checker and password status words. Each test keeps the byte array or chip it
 * placed and changes memory bytes, lock settings or failing blocks between calls, so that the next
 * call under test takes another branch. A lambda placed under a tag ID can answer in the chip's
 * place to script error replies. Robolectric supplies the Android Tag and NFC classes.
 */
package com.ralvitec.NFC;

import static org.junit.Assert.*;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;

import app.card.PasswordStatus;
import java.util.Arrays;
import java.util.HexFormat;
import nfc.iso15693.Iso15693Reader;
import nfc.iso15693.VicinityDevice;
import nfc.stack.common.TagResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.nfc.NtagChip;
import stubs.nfc.TagField;
import stubs.nfc.Type4Chip;
import stubs.nfc.Type4Chip.Lock;
import stubs.nfc.VicinityChip;

@RunWith(RobolectricTestRunner.class)
public class NfcLayerTest {
    /**
     * ST25DV_ID also serves as the vicinity chip's UID: read back least significant byte first, it
     * becomes the "e0 02 26 04 05 06 07 08 " asserted for the session device.
     */
    private static final byte[] M24SR_ID = b("02C41122334455"), ST25DV_ID = b("0807060504 2602E0");

    /**
     * Spaces are removed first so that fixtures can be written in groups; HexFormat rejects an odd
     * digit count or a non-hex character with IllegalArgumentException.
     */
    private static byte[] b(String hex) {
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    /**
     * Every test passes the same third argument. Lookup of the type name ignores case at least for
     * "stnfctaghandler" and "STNfcTagHandler", and an unknown name gives null.
     */
    private static TagHandler handler(String type, Tag tag) {
        return new TagHandlerFactory().createHandler(type, tag, "ST25DV");
    }

    /** CC: CCLEN 15, version 2.0, MLe 0x30, MLc 0x10, NDEF file E101 of 64 bytes, read and write free. */
    private static byte[] cc() {
        // A new array on each call, so type4NdefWriteAndReadBack can change its copy at index 14,
        // the write access byte, without affecting the other test.
        return b("000F 20 0030 0010 0406 E101 0040 00 00");
    }

    @Test
    public void type4StatusAndLockStates() {
        Type4Chip chip = new Type4Chip(cc(), new byte[64]);
        Tag tag = TagField.place(M24SR_ID, chip, IsoDep.class);
        assertNull(handler("NoSuchHandler", tag));
        StTagHandler h = (StTagHandler) handler("stnfctaghandler", tag);
        // E101 is the NDEF file the CC declares, while E104 does not exist on the chip, so that
        // read fails with status 0 and the status-word text.
        TagResult present = h.readStatus(0xE101), missing = h.readStatus(0xE104);
        assertEquals(1, present.getStatus());
        assertEquals("Command completed successfully", present.getDescription());
        assertEquals(0, missing.getStatus());
        assertEquals("File or application not found", missing.getDescription());

        // The lock state changes with each isReadable or isLockable call, so every getLockState
        // assertion reads what the call just before it left.
        LockManagerBase locks = h.tagAccess.getHandler();
        // A password read lock makes the tag unreadable and reported as a soft lock; a permanent
        // write lock makes it not lockable.
        chip.readLock = Lock.PASSWORD;
        chip.writeLock = Lock.PERMANENT;
        assertFalse(h.isReadable());
        assertEquals(NdefLockType.NDEF_LOCK_SOFT, locks.getLockState());
        assertFalse(h.isLockable());
        assertEquals(NdefLockType.NDEF_LOCK_PERMANENT, locks.getLockState());
        chip.writeLock = Lock.FREE;
        assertTrue(h.isLockable());
        assertEquals(NdefLockType.NDEF_LOCK_NO, locks.getLockState());
    }

    @Test
    public void type4NdefWriteAndReadBack() {
        byte[] cc = cc(), ndef = new byte[64];
        Type4Chip chip = new Type4Chip(cc, ndef);
        TagHandler h = handler("STNfcTagHandler", TagField.place(M24SR_ID, chip, IsoDep.class));
        byte[] msg = new NdefMessage(NdefRecord.createUri("https://ralvitec.example/product/0042?batch=7&lot=AB12")).toByteArray();

        // writeBytes returns 1 on success, and getWriteStatus keeps the outcome of the last write.
        assertEquals(1, h.writeBytes(msg));
        TagResult written = h.getWriteStatus();
        assertEquals(1, written.getStatus());
        assertEquals("Command completed successfully", written.getDescription());
        assertEquals(1, h.readNdefStatus());
        // The NDEF file begins with a two-byte big-endian length, and the message follows at
        // getNdefOffset.
        byte[] length = new byte[2], back = new byte[msg.length];
        assertEquals(1, h.readBlock(0, length));
        // The masks keep a byte of 0x80 or more from sign-extending, so 0x00 and 0x33 combine to
        // 51.
        assertEquals(msg.length, ((length[0] & 0xFF) << 8) | (length[1] & 0xFF));
        assertEquals(1, h.readBlock(h.getNdefOffset(), back));
        assertArrayEquals(msg, back);  // 51 bytes: read in pieces of MLe
        // The block size is the MLe from the CC, 0x30 or 48, which is why the 51-byte message
        // needs two reads.
        assertEquals(0x30, h.getBlockSize());

        // getLockType then reports this CC write access byte, 0x80, and reset clears it to -1.
        cc[14] = (byte) 0x80;
        chip.writeLock = Lock.PASSWORD;
        assertEquals(0, h.writeBytes(new byte[] {1, 2, 3}));
        written = h.getWriteStatus();
        assertEquals(0, written.getStatus());
        assertEquals("Security status not satisfied", written.getDescription());
        assertEquals(0x80, h.getLockType());
        h.reset();
        assertEquals(-1, h.getLockType());
    }

    @Test
    public void vicinityHandlerOnSessionTag() {
        byte[] memory = new byte[64];
        System.arraycopy(b("E1400001 0000FFFF 03104400"), 0, memory, 0, 12);
        // The memory starts with a 4-byte CC followed by the NDEF TLV fixture.
        VicinityChip chip = new VicinityChip(ST25DV_ID, memory);
        Tag tag = TagField.place(ST25DV_ID, chip, NfcV.class);
        // Opening the NdefTag session for this tag gives the device that getDevice reads after the
        // handler's calls.
        NdefTag session = new NdefTag(tag, new NdefMessage[0]);
        TagHandler h = handler("STNfcTagVHandler", tag);

        // The lock type follows the CC: byte 2 at 0x00 gives 8 and at 0x40 gives 4, and a first
        // byte other than E1 gives -1.
        assertEquals(8, h.getLockType());
        memory[2] = 0x40;
        assertEquals(4, h.getLockType());
        memory[0] = 0x03;
        assertEquals(-1, h.getLockType());
        byte[] out = new byte[8];
        // Reading 8 bytes at offset 8 returns the first 8 memory bytes.
        assertEquals(1, h.readBlock(8, out));
        assertArrayEquals(Arrays.copyOf(memory, 8), out);
        assertEquals(1, h.readBlock(6, out));  // one whole block: 4 bytes
        assertEquals(1, h.readNdefStatus());

        // A write of no data still succeeds, and afterwards the session device holds the UID, the
        // manufacturer and product name, and protocol extension on.
        assertEquals(1, h.writeBlock(0, new byte[0]));
        VicinityDevice device = session.getDevice();
        assertEquals("e0 02 26 04 05 06 07 08 ", device.getUid());
        assertEquals("STMicroelectronics", device.getManufacturer());
        assertEquals("ST25DV64E", device.getProductName());
        assertTrue(device.usesProtocolExtension());

        // With block 0 marked as failing, the lock type, the NDEF status and the block read all
        // come back as 0.
        chip.failing.add(0);
        assertEquals(0, h.getLockType());
        assertEquals(0, h.readNdefStatus());
        assertEquals(0, h.readBlock(8, out));
        chip.failing.clear();
        // A one-element array, so the lambda can count; only commands whose second byte is 0x20
        // are counted, because && skips the increment for the others.
        int[] reads = {0};
        // Placing the same ID again makes this lambda answer for the tag the handler already
        // holds; every other command still reaches the chip.
        TagField.place(ST25DV_ID, c -> c[1] == 0x20 && ++reads[0] < 10 ? b("010F") : chip.transceive(c), NfcV.class);
        assertEquals(1, h.readNdefStatus());  // answered on the tenth try
        // With the tag out of the field, both calls fail with 0 instead of throwing.
        TagField.remove(tag);
        assertEquals(0, h.readNdefStatus());
        assertEquals(0, h.getLockType());
    }

    @Test
    public void iso15693ReaderBlocksAndTagInfo() {
        byte[] nxpId = b("0102030405 0104E0");
        VicinityChip chip = new VicinityChip(nxpId, b("11223344 55667788 99AABBCC"));
        // The failing block 1 comes back as FF bytes while blocks 0 and 2 keep their data.
        chip.failing.add(1);
        Tag tag = TagField.place(nxpId, chip, NfcV.class);
        Iso15693Reader reader = new Iso15693Reader("ICODE");
        assertArrayEquals(b("AF 11223344 FFFFFFFF 99AABBCC"), reader.readBlocks(tag, new byte[2], new byte[] {0, 12}, false, false));

        VicinityDevice device = new VicinityDevice();
        byte[] info = reader.readTagInfo(tag, device);
        assertEquals(0, info[0]);
        // Technology and manufacturer are taken from the tag ID; an ID of another family gives
        // "Unknown techno" and leaves protocol extension on.
        assertEquals("ISO 15693", device.getTechnology());
        assertEquals("NXP", device.getManufacturer());
        assertFalse(device.usesProtocolExtension());

        byte[] otherId = b("0102030405060708");
        info = reader.readTagInfo(TagField.place(otherId, new VicinityChip(otherId, new byte[8]), NfcV.class), device);
        assertEquals(0, info[0]);
        assertEquals("Unknown techno", device.getManufacturer());
        assertTrue(device.usesProtocolExtension());
        // a tag that rejects the extended request answers the one without it
        VicinityChip plain = new VicinityChip(otherId, new byte[8]);
        // Requests with bit 0x08 set in their first byte get the error reply 010F; all others
        // reach the plain chip.
        info = reader.readTagInfo(TagField.place(otherId, c -> (c[0] & 0x08) != 0 ? b("010F") : plain.transceive(c), NfcV.class), device);
        assertEquals(0, info[0]);
        assertFalse(device.usesProtocolExtension());

        // replies with a status byte other than 0 or 1 end the retries
        int[] calls = {0};
        // The exception after 50 calls ends the test if the retries never stop; readTagInfo gives
        // up after 4 calls and readSingleBlock after 1.
        Tag odd = TagField.place(otherId, c -> { if (++calls[0] > 50) throw new java.io.IOException(); return b("02"); }, NfcV.class);
        assertArrayEquals(b("02"), reader.readTagInfo(odd, device));
        assertEquals(4, calls[0]);
        calls[0] = 0;
        assertArrayEquals(b("02"), reader.readSingleBlock(odd, new byte[2], false, false));
        assertEquals(1, calls[0]);
    }

    @Test
    public void ntagLockStates() {
        // 45 pages of 4 bytes with the CC in page 3. The last byte of page 0x29 alone sets the
        // state: FF and 80 give NO_LOCK, 04 gives WRITE_LOCKED, 10 gives ERROR_STATUS.
        byte[] memory = new byte[45 * 4];
        System.arraycopy(b("E1106D00"), 0, memory, 12, 4);
        memory[0x29 * 4 + 3] = (byte) 0xFF;
        Tag tag = TagField.place(b("04A1B2C3D4E5F6"), new NtagChip(memory), NfcA.class);
        assertEquals(NtagLockChecker.LockState.NO_LOCK, lockState(tag));
        memory[0x29 * 4 + 3] = 0x04;
        assertEquals(NtagLockChecker.LockState.WRITE_LOCKED, lockState(tag));
        memory[0x29 * 4 + 3] = 0x10;
        assertEquals(NtagLockChecker.LockState.ERROR_STATUS, lockState(tag));
        memory[0x29 * 4 + 3] = (byte) 0x80;
        assertEquals(NtagLockChecker.LockState.NO_LOCK, lockState(tag));
        // For "NTAG215" the checker reads the same byte at page 0x83 of 135, so its position
        // depends on the model name.
        byte[] ntag215 = new byte[135 * 4];
        ntag215[0x83 * 4 + 3] = 0x04;
        Tag tag215 = TagField.place(b("04A1B2C3D4E5F8"), new NtagChip(ntag215), NfcA.class);
        assertEquals(NtagLockChecker.LockState.WRITE_LOCKED, new NtagLockChecker(tag215, "NTAG215").checkLockState());
        memory[0x29 * 4 + 3] = 0x10;
        // The CC's last byte at 0x0F outranks the 0x10 that alone gave ERROR_STATUS, and setting
        // bytes 10 and 11 of page 2 outranks both.
        memory[15] = 0x0F;
        assertEquals(NtagLockChecker.LockState.CC_PERMANENT_LOCKED, lockState(tag));
        memory[10] = (byte) 0xF0;
        memory[11] = (byte) 0xFF;
        assertEquals(NtagLockChecker.LockState.PERMANENT_LOCKED, lockState(tag));
        // The same memory, offered only as IsoDep, gives ERROR_STATUS because there is no NfcA to
        // talk to.
        Tag noNfcA = TagField.place(b("04A1B2C3D4E5F7"), new NtagChip(memory), IsoDep.class);
        assertEquals(NtagLockChecker.LockState.ERROR_STATUS, lockState(noNfcA));
    }

    private static NtagLockChecker.LockState lockState(Tag tag) {
        return new NtagLockChecker(tag, "NTAG213").checkLockState();
    }

    @Test
    public void passwordStatusDescriptions() {
        PasswordStatus status = new PasswordStatus();
        status.setResponse(b("9000"));
        assertEquals("Command completed successfully", status.describe());
        status.setResponse(b("6282"));
        assertEquals("End of file or record reached before reading Le bytes", status.describe());
        // The low digit of 63C2 becomes the remaining count of tries in the text.
        status.setResponse(b("63C2"));
        assertEquals("The password transmitted is incorrect, remains 2try", status.describe());
        status.setResponse(b("1234"));
        assertEquals("Unknown status word", status.describe());
    }
}
