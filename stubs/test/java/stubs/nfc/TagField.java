/*
 * Stand-in for the phone's NFC field (part of the NFC tag stand-ins): makes the Tag objects that
 * Android would hand over for a tapped chip and routes what IsoDep, NfcA and NfcV send through
 * the shadows below to the TagStandIn placed under that tag's id.
 */
package stubs.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class TagField {
    // android.nfc.tech.TagTechnology's numbers
    private static final int NFC_A = 1, ISO_DEP = 3, NFC_V = 5, NDEF = 6;

    private static final Map<String, TagStandIn> placed = new HashMap<String, TagStandIn>();

    private TagField() {
    }

    /**
     * Places a chip in the field and returns the Tag Android would give for it, with the given
     * technologies (IsoDep, NfcA, NfcV or Ndef classes).
     */
    public static Tag place(byte[] id, TagStandIn chip, Class<?>... techs) {
        int[] techList = new int[techs.length];
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            if (techs[i] == NfcA.class) {
                techList[i] = NFC_A;
                extras[i].putShort("sak", (short) 0x20);
                extras[i].putByteArray("atqa", new byte[] {0x44, 0x03});
            } else if (techs[i] == IsoDep.class) {
                techList[i] = ISO_DEP;
            } else if (techs[i] == NfcV.class) {
                techList[i] = NFC_V;
                extras[i].putByte("respflags", (byte) 0);
                extras[i].putByte("dsfid", (byte) 0);
            } else if (techs[i] == Ndef.class) {
                techList[i] = NDEF;
            } else {
                throw new IllegalArgumentException("no stand-in for " + techs[i]);
            }
        }
        synchronized (placed) {
            placed.put(key(id), chip);
        }
        return Tag.createMockTag(id, techList, extras, 0L);
    }

    /** Takes the chip of this tag out of the field: later commands fail as with a lost tag. */
    public static void remove(Tag tag) {
        synchronized (placed) {
            placed.remove(key(tag.getId()));
        }
    }

    static byte[] transceive(Tag tag, byte[] command) throws IOException {
        TagStandIn chip;
        synchronized (placed) {
            chip = placed.get(key(tag.getId()));
        }
        if (chip == null)
            throw new TagLostException("Tag was lost.");
        return chip.transceive(command);
    }

    private static String key(byte[] id) {
        StringBuilder hex = new StringBuilder();
        for (byte b : id)
            hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
