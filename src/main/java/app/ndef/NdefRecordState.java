/*
 * Parse state of each record; NdefMessage2 marks records OK, reserved-format, or truncated.
 */
package app.ndef;

public enum NdefRecordState {
    STATE_NDEFREC_OK,
    STATE_NDEFREC_UNSET,
    STATE_NDEFREC_TNF_RFU_USED,
    STATE_NDEFREC_TYPE_LEN_INVALID,
    STATE_NDEFREC_DATA_MISSED
}
