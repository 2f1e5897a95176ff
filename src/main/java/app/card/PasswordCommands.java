package app.card;

/**
 * VERIFY_CHECK sends VERIFY with no data field; its last byte is 0x00.
 */
public interface PasswordCommands {
    // VERIFY command without data
    byte[] VERIFY_CHECK =   {0x00, (byte)0x20, 0x00, 0x00, 0x00};
}
