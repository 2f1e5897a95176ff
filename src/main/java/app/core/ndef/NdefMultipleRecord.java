package app.core.ndef;

import java.util.List;

/**
 * The records of one NDEF message, in their order on the tag.
 */
public class NdefMultipleRecord extends NdefSimpleRecord {
    private final List<NdefSimpleRecord> records;

    public NdefMultipleRecord(List<NdefSimpleRecord> records) {
        super(NdefMessageType.NDEF_SIMPLE_MULTIPLE_RECORD);
        this.records = records;
    }

    public List<NdefSimpleRecord> getRecords() {
        return records;
    }
}
