package app.core.ndef;

/**
 * A well-known URI record ("U").
 */
public class NdefUriRecord extends NdefSimpleRecord {
    private final byte[] payload;

    public NdefUriRecord(byte[] payload) {
        super(NdefMessageType.NDEF_SIMPLE_MSG_TYPE_URI);
        this.payload = payload;
    }

    /**
     * The payload as on the tag: the URI prefix code first, then the rest of the URI.
     */
    public byte[] getPayload() {
        return payload;
    }
}
