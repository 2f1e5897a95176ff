package app.ndef;

import app.core.ndef.NdefMessageType;

/**
 * Base of the handlers that read the payload of one kind of NDEF record.
 */
public abstract class NdefRecordHandler {
    protected final NdefMessageType recordType;

    protected NdefRecordHandler(NdefMessageType recordType) {
        this.recordType = recordType;
    }

    /** Reads a record's payload if it is of this handler's kind. */
    public abstract void handleRecord(NdefTnf tnf, byte[] type, byte[] payload);

    /** Told of a payload that could not be read. */
    public abstract void onError(String error);
}
