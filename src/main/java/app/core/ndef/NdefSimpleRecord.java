package app.core.ndef;

/**
 * One NDEF record, known by the type of what it holds.
 */
public class NdefSimpleRecord {
    protected NdefMessageType type;

    public NdefSimpleRecord(NdefMessageType type) {
        this.type = type;
    }

    public NdefMessageType getType() {
        return type;
    }
}
