/*
 * Stand-in for an NXP NTAG21x chip (NFC Forum Type 2, reached through NfcA): READ (0x30, four
 * pages from the given one, rolling over to page 0 past the last page) and FAST_READ (0x3A, pages
 * start to end) over the page memory the caller sets (4 bytes a page). A bad page or command gets
 * the NAK 0x00 (invalid argument).
 */
package stubs.nfc;

import java.util.Arrays;

public class NtagChip implements TagStandIn {
    private final byte[] memory;

    public NtagChip(byte[] memory) {
        this.memory = memory;
    }

    @Override
    public byte[] transceive(byte[] c) {
        int pages = memory.length / 4;
        if (c.length == 2 && c[0] == 0x30 && (c[1] & 0xFF) < pages) {
            byte[] reply = new byte[16];
            for (int i = 0; i < 16; i++)
                reply[i] = memory[((c[1] & 0xFF) * 4 + i) % (pages * 4)];
            return reply;
        }
        if (c.length == 3 && c[0] == 0x3A && (c[1] & 0xFF) <= (c[2] & 0xFF) && (c[2] & 0xFF) < pages)
            return Arrays.copyOfRange(memory, (c[1] & 0xFF) * 4, (c[2] & 0xFF) * 4 + 4);
        return new byte[] {0x00};
    }
}
