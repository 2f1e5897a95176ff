package app.card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.ralvitec.NFC.LockManagerBase;
import com.ralvitec.NFC.M24srLockManager;

import java.io.IOException;

/**
 * A card reached over ISO-DEP (ISO 14443-4).
 */
public class IsoDepCard extends NfcDevice implements PasswordCommands, LockOperations {

    /**
     * Backend of smart card specific operations
     */
    protected LockManagerBase handler;

    /**
     * The lock manager receives this card, so it can send commands through it.
     */
    public IsoDepCard(Tag tag) {
        super(tag);
        handler = new M24srLockManager(this);
    }

    /**
     * Selects the file with the given id. Returns 1 if the card answers 90 00,
     * otherwise closes the connection and returns 0.
     */
    public int readAt(int systemFileId) {
        // The shared template is copied so that patching the file id never changes the constant.
        byte[] cmd = CardCommands.SELECT_MASTER_FILE;
        byte[] result = new byte[1];
        result[0] = 0x0;
        byte[] command = new byte[cmd.length];

        System.arraycopy(cmd, 0, command, 0, cmd.length);
        // The file id goes in big-endian: 0xE101 puts 0xE1 in byte 5 and 0x01 in byte 6.
        command[5] = (byte) (systemFileId >> 8);
        command[6] = (byte)(systemFileId & 0xff);

            if (isoDep == null)
                isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected()) {
                    isoDep.connect();
                    // The 20 ms timeout is applied only when this call opens the connection.
                    isoDep.setTimeout(20);
                }
                 result = isoDep.transceive(command);
                 response.setResponse(result);
                // Success is exactly 90 00; any response data or other status closes the
                // connection.
                if (!(result.length == 2 && result[0] == (byte) 0x90 && result[1] == (byte) 0x00)) {
                    isoDep.close();
                    return 0;
                }
            } catch (IOException e) {
                // I/O failures reach the caller unchecked, with the IOException as the cause.
                throw new RuntimeException("fail", e);
            }
        return 1;
    }

    /**
     * Returns the lock manager of this card.
     */
    public LockManagerBase getHandler() {
        return handler;
    }

}
