/*
 * Keeps a parsed model of tag memory: flags and block size taken from a capability byte array, a
 * list of page entries updated from header bytes, and a parallel list of lock records. Entries and
 * locks share one index. setPageLock reads the entry at that index to shift the lock address, so
 * the entry must exist first. Index queries return 0 or null past the list end. The BlockLockInfo
 * methods report the block size and base protection on the owner flags alone.
 */
package nfc.iso15693;

import com.ralvitec.NFC.BlockLockInfo;
import java.util.ArrayList;
import java.util.List;

public class TagMemory implements BlockLockInfo {

    protected byte accessFlags;
    protected byte ownerFlags;
    protected byte userFlags;
    protected byte format;
    protected short blockCount;
    protected short blockSize;

    protected byte reserved1;
    protected byte reserved2;

    /**
     * Index i of locks belongs to index i of entries. Both lists grow by insertion at a given
     * index, which must not exceed the list size.
     */
    protected List<PageEntry> entries = new ArrayList<PageEntry>();
    protected List<PageLock> locks = new ArrayList<PageLock>();

    /**
     * The stored address already includes the owning entry's kind plus one; see setPageLock.
     */
    public class PageLock {
        protected short type = 0;

        protected short address = 0;

        protected short value = 0;

        public short getValue() {
            return value;
        }
        public short getAddress() {
            return address;
        }
        public short getType() {
            return type;
        }
    }

    /**
     * status is 3 when the entry's first header byte was 3. kind counts the length bytes after
     * that first byte (1 or 3, or 0 when cleared), and size is the decoded length.
     */
    public class PageEntry {
        protected short status = 0;

        protected short kind = 0;

        protected int size = 0;

        protected int extra;

        protected short ownerAccess;
        protected short userAccess;
    }

    /**
     * Starting with one zeroed entry and one zeroed lock makes index 0 usable by setPageLock
     * straight away.
     */
    public TagMemory() {
        this.blockSize = 0;
        this.accessFlags = 0;
        this.ownerFlags = 0;
        this.userFlags = 0;
        this.format = 0;
        this.blockCount = 1;

        PageEntry pe = new PageEntry();
        entries.add(pe);
        PageLock pl = new PageLock();
        locks.add(pl);

        // create first entry
        pe = entries.get(0);
        pe.status = 0;
        pe.kind = 0;
        pe.extra = 0;
        pe.size = 0;
        pe.ownerAccess = 0;
        pe.userAccess = 0;

    }

    public TagMemory(byte[] capabilityFile) {
        short inlen = (short) capabilityFile.length;
        // Fewer than 4 bytes leave zero flags and an empty entry list, and blockCount keeps its
        // default of 0.
        if (inlen == 0 || inlen < 4) {
            // set defaults: unformatted block
            this.blockSize = 0;
            this.accessFlags = 0;
            this.format = 0;
            this.ownerFlags = 0;
            this.userFlags = 0x0;
        } else if (inlen > 3) {
            byte version = capabilityFile[0];
            // Byte 1 is split into three flag groups: 0x4D gives access 0x40, owner 0x0C and user
            // 0x01.
            this.accessFlags = (byte)(capabilityFile[1] & 0xF0);
            this.ownerFlags = (byte)(capabilityFile[1] & 0x0C);
            this.userFlags = (byte)(capabilityFile[1] & 0x03);
            this.format = capabilityFile[2];
            byte multiple = (byte)(capabilityFile[3] & 0x01);
            byte flags = capabilityFile[3];

            // Format 0 gives 8-byte blocks and, for an 8-byte input, keeps bytes 6 and 7. Any
            // other format gives 4-byte blocks. Either way one entry is created.
            if (this.format == 0) {
                this.blockSize = (short)8;
                if (inlen == 8) {
                    this.reserved1 = capabilityFile[6];
                    this.reserved2 = capabilityFile[7];
                }
                this.blockCount = (short)1;
                for (int i = 0; i < this.blockCount; i ++) {
                    PageEntry pe = new PageEntry();
                    entries.add(pe);
                }
            } else {
                this.blockSize = (short)4;
                this.blockCount = (short)1;
                for (int i = 0; i < this.blockCount; i ++) {
                    PageEntry pe = new PageEntry();
                    entries.add(pe);
                }
            }
        }
    }

    @Override
    public int getNdefLength() {
        return (int)blockSize;
    }

    @Override
    public boolean isBlockProtected(int block) {
        // The block argument is not consulted. Owner flags 0x08 and 0x0C mean protected, while
        // 0x00 and 0x04 do not.
        if (this.ownerFlags == 0x0) {
            return false;
        }

        if (this.ownerFlags == 0x08) {
            return true;
        }

        if (this.ownerFlags == 0x0C) {
            return true;
        }

        return false;
    }

    /**
     * Store lock information for the entry at entryIndex, creating it when missing.
     * The address is made relative to the entry's kind.
     */
    public boolean setPageLock(short lockType, short lockAddress, short lockValue, short entryIndex) {
        // entries.get throws IndexOutOfBoundsException when no entry exists at entryIndex. The
        // stored address is lockAddress + kind + 1, so kind 3 with address 4 gives 8. The method
        // always returns true.
        PageEntry pe = entries.get(entryIndex);

        PageLock retval = null;
        if (this.locks.size() > entryIndex) {
            retval = locks.get(entryIndex);
        }

        if (retval != null) {
            retval.type = lockType;
            retval.address = (short)(lockAddress + pe.kind + 1);
            retval.value = lockValue;
        } else {
            retval = new PageLock();
            retval.type = lockType;
            retval.address = (short)(lockAddress + pe.kind + 1);
            retval.value = lockValue;
            locks.add(entryIndex, retval);
        }
        return true;
    }

    public boolean updatePageEntry(byte[] entry, short entryIndex) {

        // Rejects null, arrays shorter than 2 bytes, and a 0xFF length marker that lacks its two
        // length bytes.
        if (entry == null || entry.length < 2 ||
                (entry[1] == (byte)0xff && entry.length < 4)) {
            return false;
        }

        if (entry[0] != 3 &&
                entry[0] != (byte)0xfd &&
                entry[0] != (byte)0xfe) {
            return false;
        }

        PageEntry pe = null;
        if (this.entries.size() > entryIndex) {
            pe = entries.get(entryIndex);
        }
        if (pe == null) {
            pe = new PageEntry();
            entries.add(entryIndex, pe);
        }
        // Only a first byte of 3 sets status; for 0xFD or 0xFE the previous status stays.
        if (entry != null && entry[0] == 3) {
            pe.status = entry[0];
        }
        // one-byte length, or 0xff followed by a two-byte length
        if (entry != null && entry[1] != (byte)0xff) {
            pe.kind = 1;
            pe.size = entry[1] & 0xff;
        } else {
            // For example, {0x03, 0xFF, 0x01, 0x00} gives kind 3 and size 256, while {0x03, 0x10}
            // gives kind 1 and size 16.
            pe.kind = 3;
            pe.size = ((entry[2] & 0xff) << 8) + (entry[3] & 0xff);
        }

        boolean retval = true;
        // A 0xFE entry is cleared to kind 0 and size 0 and reported as false, and its access flags
        // are still copied below.
        if (entry[0] == (byte)0xfe) {
            pe.kind = 0;
            pe.size = 0;
            retval = false;
        }
        pe.ownerAccess = this.ownerFlags;
        pe.userAccess = this.userFlags;
        return retval;
    }

    public PageLock getPageLock(int lockNumber) {
        PageLock retval = null;
        if (locks.size() > lockNumber) {
            retval = locks.get(lockNumber);
        }
        return retval;
    }

    /**
     * Collects, in list order, the indexes of entries whose status is 3.
     */
    public ArrayList<Integer> getLockedPageIndexes() {
        ArrayList<Integer> retval = new ArrayList<Integer>();
        if (this.entries != null) {
            int i = 0;
            for (PageEntry pe : this.entries) {
                if (pe.status == 0x3) {
                    retval.add(i);
                }
                i++;
            }
        }
        return retval;
    }

    /**
     * Returns the entry's kind, which is the offset of its data past the first header byte, or 0
     * past the end. A negative index makes entries.get throw.
     */
    public int getPageOffset(int entryIndex) {
        int retval = 0;
        if (this.entries.size() > entryIndex) {
            retval = (int)entries.get(entryIndex).kind;
        }
        return retval;
    }

    public int getPageSize(int entryIndex) {
        int retval = 0;
        if (this.entries.size() > entryIndex) {
            retval = (int)entries.get(entryIndex).size;
        }
        return retval;
    }
}
