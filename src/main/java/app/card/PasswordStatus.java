package app.card;

import com.ralvitec.NFC.ApduResponse;

/**
 * Decodes responses received from a card to PASSWORD commands (APDUs).
 */
public class PasswordStatus extends ApduResponse {

    /**
     * Starts with status word 00 00 and no data.
     */
    public PasswordStatus() {
        statusWord = new byte[2];
        statusWord[0] = 0;
        statusWord[1] = 0;
        data = null;
    }

    public PasswordStatus(byte sw1, byte sw2) {
        statusWord = new byte[2];
        statusWord[0] = sw1;
        statusWord[1] = sw2;
        data = null;
    }

    // Clears the status word and the data
    @Override
    public void onShortResponse() {
        statusWord[0] = 0;
        statusWord[1] = 0;
        data = null;
    }

    @Override
    public String describe() {
        String str = "";
        byte sw1 = getSw1();
        byte sw2 = getSw2();

        int descriptorIndex = 0;
        boolean firstDescriptionMatch = false;

        // Takes the first table entry whose SW1 and SW2 both match.
        for ( descriptorIndex = 0; descriptorIndex < StatusWord.entries.length; descriptorIndex++)
        {
            if ((StatusWord.entries[descriptorIndex].response.getSw1() == getSw1()) &&
                    (StatusWord.entries[descriptorIndex].response.getSw2() == getSw2())) {
                firstDescriptionMatch = true;
                break;
            }
        }

        if (firstDescriptionMatch)
        {
            // wrong password: the low nibble of SW2 holds the remaining tries
            if (StatusWord.entries[descriptorIndex].response.getSw1() == getSw1() && (sw1 == (byte)0x63)) {
                // 0x63 with an SW2 high nibble of 0xC carries the remaining tries: 63 C2 means two
                // tries left.
                if ((StatusWord.entries[descriptorIndex].response.getSw2() & 0xF0) == 0xC0){
                    int wrongTries = StatusWord.entries[descriptorIndex].response.getSw2() & 0xF;
                    str = "The password transmitted is incorrect, remains " + wrongTries + "try";
                }
            }
        }

        // With no match the loop ends at entries.length, so the last entry is used. The table must
        // not be empty, or the index becomes -1.
        if (descriptorIndex >= StatusWord.entries.length) {
            descriptorIndex--;
        }

        if (str.isEmpty()) {
            str = StatusWord.entries[descriptorIndex].description;
        }

        // The remaining tries, else the description of the matched status word or of the last
        // known one
        return str;
    }

}
