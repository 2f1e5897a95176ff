package app.ndef;

import android.util.Log;

/**
 * NDEF message split into at most 255 records from a copy of the raw bytes.
 */
public class NdefMessage2 {

    protected byte[] rawBytes;
    protected int recordCount;
    protected NdefError status;
    protected Record records[];

    public NdefMessage2(byte[] buffer) {

        if (buffer == null || buffer.length == 0) {
            status = NdefError.ERR_NDEF_UNKNOWN;
        }

        // 255 slots, matching the record cap enforced in parse.
        records = new Record[255];
        // A null or empty buffer stays ERR_NDEF_UNKNOWN and is not parsed.
        if (status != NdefError.ERR_NDEF_UNKNOWN) {
            rawBytes = new byte[buffer.length];
            System.arraycopy(buffer, 0, rawBytes, 0, buffer.length);

            // The first two bytes of the buffer are not part of any record.
            status = parse((short) 2);
        }
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * offset always points at the last byte consumed, so every field read starts with offset++.
     */
    public NdefError parse(short bufferOffset) {

        // index of record in records array
        short i = 0;
        // index of the last byte read
        short offset = 0;

        // Only offsets 0 and 2 are accepted; anything else is rejected before reading.
        if ((bufferOffset != 0) && (bufferOffset != 2))
            return NdefError.ERR_NDEF_UNINTIALIZED_BUFFER;

        if (rawBytes == null || rawBytes.length == 0)
            return NdefError.ERR_NDEF_UNINTIALIZED_BUFFER;

        offset = bufferOffset;
        for (i = 0; ; i++) {
            // create new container for record
            try {
                records[i] = new Record();

                // process message flags and tnf in one byte
                byte msgFlags = rawBytes[offset];
                // msgFlags is signed, so with MB set the shift yields -1 rather than 1. Any
                // nonzero value counts as true.
                records[i].messageBegin = ((msgFlags >> 7) == 0) ? false : true;
                records[i].messageEnd = (((msgFlags >> 6) & 0x1) == 0) ? false : true;
                records[i].chunked = (((msgFlags >> 5) & 0x1) == 0) ? false : true;
                records[i].shortRecord = (((msgFlags >> 4) & 0x1) == 0) ? false : true;
                records[i].idLengthPresent = (((msgFlags >> 3) & 0x1) == 0) ? false : true;
                // Example: flags 0xD1 give MB, ME and SR set, CF and IL clear, and TNF 1
                // (wellknown).
                switch (msgFlags & 0x7) {
                    case 0:
                        records[i].tnf = NdefTnf.empty;
                        break;
                    case 1:
                        records[i].tnf = NdefTnf.wellknown;
                        break;
                    case 2:
                        records[i].tnf = NdefTnf.media;
                        break;
                    case 3:
                        records[i].tnf = NdefTnf.uri;
                        break;
                    case 4:
                        records[i].tnf = NdefTnf.external;
                        break;
                    case 5:
                        records[i].tnf = NdefTnf.unknow;
                        break;
                    case 6:
                        records[i].tnf = NdefTnf.unchanged;
                        break;
                    case 7:
                        records[i].tnf = NdefTnf.rfu;
                        records[i].state = NdefRecordState.STATE_NDEFREC_TNF_RFU_USED;
                        break;
                    // Never reached, since masking with 0x7 yields only 0 to 7.
                    default:
                        records[i].tnf = NdefTnf.rfu;
                        records[i].state = NdefRecordState.STATE_NDEFREC_TNF_RFU_USED;
                        break;
                }
                offset++;

                // process type length and payload length
                records[i].typeLength = (int)(rawBytes[offset]&0xFF);
                records[i].onHeaderParsed();
                if (records[i].shortRecord) {
                    if (offset <= rawBytes.length) {
                        offset++;
                        records[i].payloadLength = (int)(rawBytes[offset]&0xFF);
                    }
                } else {
                    // Long records carry a four-byte big-endian length: 00 00 01 00 gives 256.
                    for (int j = 0; j < 4; j++) {
                        records[i].payloadLength <<= 8;
                        offset++;
                        records[i].payloadLength += (int)(rawBytes[offset]&0xFF);
                    }
                }
                if (records[i].idLengthPresent) {
                    offset++;
                    records[i].idLength = (int)(rawBytes[offset]&0xFF);
                } else {
                    records[i].idLength = 0;
                }

                // process type, id and payload
                if (records[i].typeLength != 0) {
                    records[i].type = new byte[records[i].typeLength];
                    offset++;
                    System.arraycopy(rawBytes, offset, records[i].type, 0, records[i].typeLength);
                    // The length minus 1 leaves offset on the last copied byte. A one-byte type
                    // read at offset 6 leaves offset at 6.
                    offset += (records[i].typeLength - 1);
                } else {
                    records[i].type = null;
                }
                if (records[i].idLength != 0) {
                    records[i].id = new byte[records[i].idLength];
                    offset++;
                    System.arraycopy(rawBytes, offset, records[i].id, 0, records[i].idLength);
                    offset += (records[i].idLength - 1);
                } else {
                    records[i].id = null;
                }
                // the payload is kept only if it fits into the remaining buffer
                if (records[i].payloadLength != 0) {
                    // The payload must fit in the bytes after offset. With 10 bytes and offset 4,
                    // five bytes remain and a length of 5 is kept. A dropped payload still moves
                    // offset past its declared length, so its bytes are not read as records.
                    if (records[i].payloadLength < (rawBytes.length - offset)) {
                        records[i].payload = new byte[records[i].payloadLength];
                        offset++;
                        System.arraycopy(rawBytes, offset, records[i].payload, 0, records[i].payloadLength);
                        offset += (records[i].payloadLength - 1);
                    } else {
                        records[i].payload = null;
                        offset += records[i].payloadLength;
                    }
                } else {
                    records[i].payload = null;
                }
            } catch (Exception e) {
                // Any read past the array ends up here. recordCount is then left unchanged.
                Log.v(NdefMessage2.class.getName(), "parseNdefBuffer error: " + "malformed NDEF HEADER");
                records[i].state = NdefRecordState.STATE_NDEFREC_DATA_MISSED;
                status = NdefError.ERR_NDEF_HEADER_CORRUPTED;
                return status;
            }

            // stop at the last byte of the buffer
            if (rawBytes.length == offset+1)
                break;

            // at most 255 records
            if (i >= 254)
                break;
            // move on to the next record
            records[i].state = NdefRecordState.STATE_NDEFREC_OK;
            // The end of the message is found from the buffer length, not from the ME flag.
            offset++;
        }
        // set state of filled entry to OK
        records[i].state = NdefRecordState.STATE_NDEFREC_OK;
        status = NdefError.ERR_NDEF_OK;
        // i is zero-based, so a message with one record gives a count of 1.
        recordCount = i+1;
        return status;
    }

    /**
     * Get the payload for the Record at the given index, if it exists.
     */
    public byte[] getPayloadAt(int index) {
        // index must be below getRecordCount(); unfilled slots are null and throw.
        return records[index].getPayload();
    }

    /**
     * Get the TNF for the Record at the given index, if it exists.
     */
    public NdefTnf getTnfAt(int index) {
        return records[index].getTnf();
    }

    /**
     * Get the Type for the Record at the given index, if it exists.
     */
    public byte[] getTypeAt(int index) {
        return records[index].getType();
    }

    /**
     * Header fields and the type, id and payload bytes of one record.
     */
    public class Record {

        public boolean shortRecord = false;
        public boolean idLengthPresent = false;

        public NdefTnf tnf = NdefTnf.empty;
        public int typeLength = 0;
        public int payloadLength = 0;
        public int idLength = 0;

        public byte[] type = null;
        public byte[] id = null;
        public byte[] payload = null;

        public boolean messageBegin;
        public boolean messageEnd;
        public boolean chunked;
        protected NdefRecordState state;

        // hook called after the type length has been read
        protected void onHeaderParsed() {
        }

        /**
         * payload is also null when it did not fit into the buffer.
         */
        protected byte[] getPayload() {
            // Return the payload if it exists, or null if not.
            return payloadLength != 0 ? payload : null;
        }

        protected NdefTnf getTnf() {
            return tnf;
        }

        protected byte[] getType() {
            // Return the type if it exists, or null if not.
            return typeLength != 0 ? type : null;
        }

        /**
         * state stays null until parse assigns it.
         */
        Record() {
        }
    }
}
