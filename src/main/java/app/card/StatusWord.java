/*
 * Holds a fixed table that pairs each two-byte card status word with a readable description. Each
 * entry keeps its word as a PasswordStatus, so a reply can be matched against it.
 */
package app.card;

/**
 * ISO 7816-4 and M24SR status words with their descriptions, as PasswordStatus.describe reads
 * them. The last entry is the fallback for a word that is not in the table.
 */
public class StatusWord {

    /**
     * Built from the two bytes alone.
     */
    public final PasswordStatus response;
    public final String description;

    /**
     * The ints are cast to bytes, so 0x90 is stored as the signed byte -112, the same value a
     * reply's status byte holds.
     */
    StatusWord(int sw1, int sw2, String description) {
        this.response = new PasswordStatus((byte) sw1, (byte) sw2);
        this.description = description;
    }

    /**
     * Entries match one exact SW1/SW2 pair. The three 63 Cx entries tell retries apart only by the
     * low nibble of SW2, so 63 C3 is not in the table. The 00 00 entry must stay last.
     */
    public static final StatusWord[] entries = {
            new StatusWord(0x90, 0x00, "Command completed successfully"),
            new StatusWord(0x62, 0x82, "End of file or record reached before reading Le bytes"),
            new StatusWord(0x63, 0x00, "A password is required"),
            new StatusWord(0x63, 0xC0, "The password transmitted is incorrect, no try left"),
            new StatusWord(0x63, 0xC1, "The password transmitted is incorrect, one try left"),
            new StatusWord(0x63, 0xC2, "The password transmitted is incorrect, two tries left"),
            new StatusWord(0x65, 0x81, "Unsuccessful updating"),
            new StatusWord(0x67, 0x00, "Wrong length"),
            new StatusWord(0x69, 0x81, "Command is incompatible with the file structure"),
            new StatusWord(0x69, 0x82, "Security status not satisfied"),
            new StatusWord(0x69, 0x84, "Reference data not usable"),
            new StatusWord(0x6A, 0x80, "Incorrect parameters in the data field"),
            new StatusWord(0x6A, 0x82, "File or application not found"),
            new StatusWord(0x6A, 0x84, "Not enough memory space in the file"),
            new StatusWord(0x6A, 0x86, "Incorrect parameters P1-P2"),
            new StatusWord(0x6B, 0x00, "Wrong parameters P1-P2: offset outside the file"),
            new StatusWord(0x6D, 0x00, "Instruction code not supported or invalid"),
            new StatusWord(0x6E, 0x00, "Class not supported"),
            new StatusWord(0x00, 0x00, "Unknown status word")
    };
}
