/*
 * Stand-in for an ISO 15693 (NfcV) vicinity chip such as an ST25DV or M24LR: Inventory (one slot,
 * no mask), Read Single Block and Get System Info over the block memory the caller sets (4 bytes
 * a block), non-addressed, with a one-byte block number or, under the protocol extension flag
 * 0x08, a two-byte one. The UID is the caller's, least significant byte first as in the Tag's id.
 * Blocks the caller marks as failing answer with error 0x0F, blocks past the memory with 0x10.
 */
package stubs.nfc;

import java.util.HashSet;
import java.util.Set;

public class VicinityChip implements TagStandIn {
    private final byte[] uid, memory;
    public final Set<Integer> failing = new HashSet<Integer>();

    public VicinityChip(byte[] uid, byte[] memory) {
        this.uid = uid;
        this.memory = memory;
    }

    @Override
    public byte[] transceive(byte[] c) {
        boolean extension = (c[0] & 0x08) != 0;
        if ((c[0] & 0x04) != 0 && c.length == 3 && c[1] == 0x01 && c[2] == 0)
            return reply(new byte[] {0x00, 0x00}, uid);
        if (c[1] == 0x20 && c.length == (extension ? 4 : 3)) {
            int block = (c[2] & 0xFF) | (extension ? (c[3] & 0xFF) << 8 : 0);
            if (failing.contains(block))
                return new byte[] {0x01, 0x0F};
            if (block * 4 + 4 > memory.length)
                return new byte[] {0x01, 0x10};
            byte[] reply = new byte[5];
            System.arraycopy(memory, block * 4, reply, 1, 4);
            return reply;
        }
        if (c[1] == 0x2B && c.length == 2) {
            int last = memory.length / 4 - 1;
            // info flags 0F: DSFID, AFI, memory size and IC reference follow the UID
            byte[] size = extension ? new byte[] {(byte) last, (byte) (last >> 8), 0x03} : new byte[] {(byte) last, 0x03};
            return reply(reply(new byte[] {0x00, 0x0F}, uid), reply(new byte[] {0x00, 0x00}, size), new byte[] {uid[5]});
        }
        return new byte[] {0x01, 0x01};
    }

    private static byte[] reply(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts)
            n += p.length;
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }
}
