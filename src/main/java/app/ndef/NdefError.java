/*
 * Status codes that NdefMessage2 stores in its status field and returns from parsing.
 */
package app.ndef;

public enum NdefError {
    ERR_NDEF_OK,
    ERR_NDEF_FAILED,
    ERR_NDEF_UNINTIALIZED_BUFFER,
    ERR_NDEF_HEADER_CORRUPTED,
    ERR_NDEF_PARSING,
    ERR_NDEF_UNKNOWN
}
