package com.ralvitec.NFC;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcV;

import app.card.IsoDepCard;
import app.core.ndef.NdefContent;
import nfc.iso15693.HexUtils;
import nfc.iso15693.VicinityDevice;

import java.util.Arrays;

/**
 * A tapped tag with the NDEF messages Android read from it. Making one registers it as the
 * application's session.
 */
public class NdefTag {
    /** ISO-wrapped GetVersion of an NTAG DNA chip: the first part of the hardware information. */
    private static final byte[] GET_VERSION = {(byte) 0x90, 0x60, 0x00, 0x00, 0x00};
    /** ISO-wrapped GetFileSettings of the NDEF file (file number 02). */
    private static final byte[] GET_FILE_SETTINGS = {(byte) 0x90, (byte) 0xF5, 0x00, 0x00, 0x01, 0x02, 0x00};
    private static final byte MANUFACTURER_NXP = 0x04;
    private static final byte MANUFACTURER_ST = 0x02;

    private final Tag tag;
    private final NdefContent[] contents;
    private final VicinityDevice device;
    private IsoDepCard card;
    private String tagType;

    public NdefTag(Tag tag, NdefMessage[] messages) {
        this.tag = tag;
        contents = new NdefContent[messages.length];
        for (int i = 0; i < messages.length; i++) {
            contents[i] = new NdefContent(messages[i]);
        }
        device = hasTech(NfcV.class) ? new VicinityDevice() : null;
        NFCApplication.getInstance().setSession(this);
    }

    public Tag getTag() {
        return tag;
    }

    /** The ISO 15693 device of an NfcV tag, else null. */
    public VicinityDevice getDevice() {
        return device;
    }

    /** Index of the first message that holds records, -1 if none does. */
    public int getNdefIndex() {
        for (int i = 0; i < contents.length; i++) {
            if (!contents[i].getRecord().getRecords().isEmpty())
                return i;
        }
        return -1;
    }

    public NdefContent getNdefContent(int index) {
        return contents[index];
    }

    /** The tag id in upper-case hex, or null when the tag has none. */
    public String getUid() {
        byte[] id = tag.getId();
        if (id == null || id.length == 0)
            return null;
        return HexUtils.bytesToHex(id);
    }

    /**
     * "413" for an NTAG 413 DNA, "424" for an NTAG 424 DNA, told apart by the hardware major
     * version in the chip's GetVersion reply (vendor NXP, type NTAG); "0" for any other tag.
     */
    public String getTagType() {
        if (tagType == null) {
            tagType = "0";
            byte[] reply = sendToCard(GET_VERSION);
            // 7 bytes of hardware information, then 91 AF: more frames follow
            if (reply != null && reply.length == 9 && reply[7] == (byte) 0x91 && reply[8] == (byte) 0xAF
                    && reply[0] == MANUFACTURER_NXP && reply[1] == 0x04) {
                if (reply[3] == 0x10)
                    tagType = "413";
                else if (reply[3] == 0x30)
                    tagType = "424";
            }
        }
        return tagType;
    }

    /**
     * True only when the NDEF file's settings come back (91 00) with Secure Dynamic Messaging
     * enabled (bit 6 of the file option).
     */
    public boolean hasValidFileSettings() {
        byte[] reply = sendToCard(GET_FILE_SETTINGS);
        return reply != null && reply.length >= 9
                && reply[reply.length - 2] == (byte) 0x91 && reply[reply.length - 1] == 0x00
                && (reply[1] & 0x40) != 0;
    }

    private byte[] sendToCard(byte[] command) {
        if (!hasTech(IsoDep.class))
            return null;
        if (card == null)
            card = new IsoDepCard(tag);
        return card.transceive(command);
    }

    private boolean hasTech(Class<?> tech) {
        return Arrays.asList(tag.getTechList()).contains(tech.getName());
    }

    /** Manufacturer code of the UID: its first byte, or for ISO 15693 the byte before E0. */
    private byte manufacturer() {
        byte[] id = tag.getId();
        if (id == null || id.length == 0)
            return 0;
        if (hasTech(NfcV.class))
            return id.length == 8 ? id[6] : 0;
        return id[0];
    }

    /** An NXP NTAG. */
    public boolean isNtagType() {
        return manufacturer() == MANUFACTURER_NXP;
    }

    /** An ST25 tag without ISO-DEP (ST25TV, ST25DV). */
    public boolean isSt25Type() {
        return manufacturer() == MANUFACTURER_ST && !hasTech(IsoDep.class);
    }

    /** An ST M24SR-type tag (ISO 14443-4). */
    public boolean isM24srType() {
        return manufacturer() == MANUFACTURER_ST && hasTech(IsoDep.class);
    }
}
