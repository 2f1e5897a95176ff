/*
 * Stand-in for a real NFC tag (a device, not served): the chip behind a Tag that the tests and
 * the start example place in the field. It answers each command from its own memory and state.
 */
package stubs.nfc;

import java.io.IOException;

public interface TagStandIn {
    /** The chip's reply to one command frame. */
    byte[] transceive(byte[] command) throws IOException;
}
