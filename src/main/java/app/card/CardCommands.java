package app.card;

/**
 * These arrays are shared constants; copy one before changing any byte.
 */
public interface CardCommands {
    // APDU commands used to communicate with the card

    byte[] SELECT_NDEF_APP    =   {0x00, (byte)0xA4, 0x04, 0x00, 0x07, (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    /**
     * SELECT by file id; P2 0x0C asks for no response data.
     */
    byte[] SELECT_CC_FILE     =   {0x00, (byte)0xA4, 0x00, 0x0C, 0x02, (byte)0xE1, 0x03};
    /**
     * READ BINARY at offset 0 with Le 2, reading a two-byte length.
     */
    byte[] READ_CC_LENGTH     =   {0x00, (byte)0xB0, 0x00, 0x00, 0x02};
    byte[] SELECT_NDEF_FILE   =   {0x00, (byte)0xA4, 0x00, 0x0C, 0x02, (byte)0xE1, 0x01};
    byte[] READ_NDEF_LENGTH   =   {0x00, (byte)0xB0, 0x00, 0x00, 0x02};

    /**
     * In a short APDU, Le 0x00 asks for up to 256 bytes.
     */
    byte[] READ_ALL           =   {0x00, (byte)0xB0, 0x00, 0x00, 0x00};

    // the file id in bytes 5 and 6 is filled in before sending
    byte[] SELECT_MASTER_FILE   =   {0x00, (byte)0xA4, 0x00, 0x0C, 0x02, 0x00, 0x00};
    /**
     * Same bytes as READ_NDEF_LENGTH, sent to whichever file is currently selected.
     */
    byte[] READ_LENGTH_FALLBACK =   {0x00, (byte)0xB0, 0x00, 0x00, 0x02};
}
