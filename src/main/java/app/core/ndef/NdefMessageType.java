package app.core.ndef;

/**
 * What an NDEF record, or a message of several records, holds.
 */
public enum NdefMessageType {
    NDEF_SIMPLE_MSG_TYPE_EMPTY,
    NDEF_SIMPLE_MSG_TYPE_URI,
    NDEF_SIMPLE_MSG_TYPE_MIME,
    NDEF_SIMPLE_MSG_TYPE_WIFIHANDOVER,
    NDEF_SIMPLE_MSG_TYPE_OTHER,
    NDEF_SIMPLE_MULTIPLE_RECORD
}
