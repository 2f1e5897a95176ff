package com.ralvitec.NFC;

import static org.junit.Assert.*;

import android.nfc.NdefMessage;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import nfc.iso15693.HexUtils;
import nfc.iso15693.TagMemory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.nfc.NtagChip;
import stubs.nfc.TagField;
import stubs.nfc.TagStandIn;
import stubs.nfc.Type4Chip;
import stubs.nfc.VicinityChip;

@RunWith(RobolectricTestRunner.class)
public class TagRulesTest {
    private static byte[] b(String hex) {
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    @Test
    public void blockLockTableFromCc() {
        BlockLockTable table = new BlockLockTable(b("0017 10 0100 00 00  00 01 0010 0020 80 00  02 03 0100 0040 FE 00  0000"));
        assertEquals(2, table.getBlockCount());
        assertEquals(23, table.getNdefLength());
        assertEquals(0x100, table.getBlockAddress(1));
        assertTrue(table.isBlockProtected(0));
        assertFalse(table.isBlockProtected(1));
        table.setWriteProtected(1, true);
        assertTrue(table.isBlockProtected(1));
        assertFalse(table.isBlockPermanentLocked(0));
        assertTrue(table.isBlockPermanentLocked(1));
        table.setWriteLock(1, true, NdefLockType.NDEF_LOCK_SOFT);
        assertFalse(table.isBlockPermanentLocked(1));
        table.setWriteLock(0, false, NdefLockType.NDEF_LOCK_PERMANENT);
        assertTrue(table.isBlockPermanentLocked(0));

        BlockLockTable shortCc = new BlockLockTable(b("0017 10 0100 00"));
        assertEquals(1, shortCc.getBlockCount());
        assertFalse(shortCc.isBlockProtected(0));
    }

    @Test
    public void tagMemoryFormatAndPageEntries() {
        assertEquals(8, new TagMemory(b("E1 40 00 01")).getNdefLength());
        TagMemory memory = new TagMemory(b("E1 40 40 01"));
        assertEquals(4, memory.getNdefLength());

        assertTrue(memory.updatePageEntry(b("03 10"), (short) 0));
        assertEquals(1, memory.getPageOffset(0));
        assertEquals(16, memory.getPageSize(0));
        assertTrue(memory.updatePageEntry(b("03 FF 01 2C"), (short) 1));
        assertEquals(3, memory.getPageOffset(1));
        assertEquals(300, memory.getPageSize(1));
        memory.setPageLock((short) 1, (short) 5, (short) 0x0F, (short) 0);
        memory.setPageLock((short) 1, (short) 5, (short) 0x0F, (short) 1);
        assertEquals(7, memory.getPageLock(0).getAddress());
        assertEquals(9, memory.getPageLock(1).getAddress());

        assertFalse(memory.updatePageEntry(b("03 FF 01"), (short) 1));
        assertFalse(memory.updatePageEntry(b("01 10"), (short) 1));
        assertEquals(3, memory.getPageOffset(1));
        assertFalse(memory.updatePageEntry(b("FE 05"), (short) 1));
        assertEquals(0, memory.getPageOffset(1));
        assertEquals(0, memory.getPageSize(1));

        // CC read access 10b: protected; the one-byte length and the locked entry's position are unsigned
        TagMemory protectedMemory = new TagMemory(b("E1 48 40 01"));
        assertTrue(protectedMemory.isBlockProtected(0));
        assertFalse(memory.isBlockProtected(0));
        assertTrue(protectedMemory.updatePageEntry(b("03 90"), (short) 1));
        assertEquals(144, protectedMemory.getPageSize(1));
        assertEquals(Arrays.asList(1), protectedMemory.getLockedPageIndexes());
    }

    @Test
    public void tagInfoLayoutBySessionFamily() {
        byte[] response = b("0004040201000F03 04A1B2C3D4E5F6 01F0 00");
        byte[] ntag = b("04A1B2C3D4E5F6"), st25 = b("0807060504 2602E0"), m24sr = b("02C41122334455"), other = b("05A1B2C3D4E5F6");
        newSession(ntag, new NtagChip(new byte[16]), NfcA.class);
        assertEquals(496, new TagInfo(response).getCapacity());
        assertEquals(0, new TagInfo(Arrays.copyOf(response, 17)).getCapacity());
        newSession(st25, new VicinityChip(st25, new byte[16]), NfcV.class);
        assertEquals(496, new TagInfo(response).getCapacity());
        newSession(m24sr, new Type4Chip(new byte[15], new byte[64]), NfcA.class, IsoDep.class);
        assertEquals(496, new TagInfo(response).getCapacity());
        newSession(other, new NtagChip(new byte[16]), NfcA.class);
        assertEquals(0, new TagInfo(response).getCapacity());
    }

    private static void newSession(byte[] id, TagStandIn chip, Class<?>... techs) {
        new NdefTag(TagField.place(id, chip, techs), new NdefMessage[0]);
    }

    @Test
    public void hexUtilsConversions() {
        assertEquals("ff 05 1a ", HexUtils.byteToHex((byte) 0xFF) + HexUtils.byteToHex((byte) 5) + HexUtils.byteToHex((byte) 0x1A));
        assertEquals(496, HexUtils.readWord(b("01F0")));
        assertEquals(0x7F80, HexUtils.readWord(HexUtils.toWordBytes(0x7F80)));
        assertEquals(32768, HexUtils.readWord(b("8000")));
        assertEquals(65535, HexUtils.readWord(b("FFFF")));
        assertEquals(6699, HexUtils.hexToWord("1A2B"));
        assertEquals(26, HexUtils.hexToWord("1A"));
        assertEquals("", HexUtils.padHex(null, 4));
        assertEquals("0005", HexUtils.padHex("05 ", 4));
        assertEquals("1a2b", HexUtils.padHex("1a 2b ", 6));
    }

    @Test
    public void hexUtilsFrameCheckAndStrip() {
        String id = "AB12CD", part1 = "04A1B2C3D4E5F680".repeat(2), part2 = "0123456789ABCDEF".repeat(2), mac = "FEDCBA9876543210";
        String frame = "\u0004ralvitec.com/?id=" + id + "&" + part1 + "&enc=" + part2 + "&cmac=" + mac;
        assertTrue(HexUtils.isValidFrame(bytes(frame)));
        assertEquals(id + part1 + part2 + mac, HexUtils.stripFrame(bytes(frame)));
        assertFalse(HexUtils.isValidFrame(bytes(frame.substring(1))));
        assertFalse(HexUtils.isValidFrame(bytes("\u0003" + frame.substring(1))));
        assertFalse(HexUtils.isValidFrame(bytes(frame.replace("AB12CD", "AB12cd"))));
        assertFalse(HexUtils.isValidFrame(bytes(frame.replace("cmac=FEDC", "cmac=FEDG"))));
        assertFalse(HexUtils.isValidFrame(bytes(frame.replace("id=AB12CD", "id=aB12CD"))));
        assertFalse(HexUtils.isValidFrame(bytes(frame.replace("&04A1", "&G4A1"))));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
