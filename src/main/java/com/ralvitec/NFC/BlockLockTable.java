/*
 * Parses a capability container read from a tag into its NDEF length, its maximum size and a table
 * of eight-byte entries, one per block. Write and read flags and lock kinds set in software are
 * layered on top of those entries. Protection queries combine the lock byte read from the tag with
 * these flags, so the setters must run before a query to affect its answer. Block numbers index
 * the entries array directly, so they must lie between 0 and getBlockCount()-1.
 */
package com.ralvitec.NFC;

import java.util.Hashtable;

public class BlockLockTable implements BlockLockInfo
{
	protected short ndefLength;
	protected short maxSize;
	protected short blockCount;
	protected BlockEntry [] blocks;
	
	private Hashtable<NdefLockType,String> lockTypeNames = new Hashtable<NdefLockType,String>()
	{
		{
			{
				put(NdefLockType.NDEF_LOCK_NO, "NDEF no lock");
				put(NdefLockType.NDEF_LOCK_SOFT, "NDEF soft lock");
				put(NdefLockType.NDEF_LOCK_PERMANENT, "NDEF permanent lock");
			}
		}
	};

	/**
	 * One parsed entry. Its constructor leaves lockState null, but both table constructors set it
	 * to NDEF_LOCK_NO.
	 */
	public class BlockEntry 
	{
		protected short rangeStart;
		protected short rangeEnd;
		protected int address;
		protected int size;
		protected short writeLockByte;
		protected short readLockByte;
		protected short writeProtect;
		protected short readProtect;
		protected NdefLockType lockType;
		protected NdefLockType lockState;

		public BlockEntry()
		{
			writeProtect = 0;
			readProtect = 0;
			lockType = NdefLockType.NDEF_LOCK_NO;
		}
	}

	/**
	 * Builds a table with a single all-zero, unlocked entry, so block 0 is always a valid index.
	 */
	public BlockLockTable()
	{
		ndefLength = 0;
		maxSize = 0;
		blockCount = 1;
		blocks = new BlockEntry[1];
		blocks[0] = new BlockEntry();
		
		blocks[0].rangeStart=0;
		blocks[0].rangeEnd=0;
		blocks[0].address=0;
		blocks[0].size=0;
		blocks[0].writeLockByte=0;
		blocks[0].readLockByte=0;
		blocks[0].writeProtect=0;
		blocks[0].readProtect=0;
		blocks[0].lockType=NdefLockType.NDEF_LOCK_NO;
		blocks[0].lockState=NdefLockType.NDEF_LOCK_NO;
	}

	/**
	 * @param msg
	 * - received CC data from tag
	 */
	public BlockLockTable(byte[] msg)
	{
		// Fewer than seven bytes cannot hold the header, so this uses the same single empty entry
		// as the default constructor.
		if ((short)msg.length < 7)
		{
			ndefLength = 0;
			maxSize = 0;
			blockCount = 1;
			blocks = new BlockEntry[1];
			blocks[0] = new BlockEntry();

			blocks[0].rangeStart=0;
			blocks[0].rangeEnd=0;
			blocks[0].address=0;
			blocks[0].size=0;
			blocks[0].writeLockByte=0;
			blocks[0].readLockByte=0;
			blocks[0].writeProtect=0;
			blocks[0].readProtect=0;
			blocks[0].lockType=NdefLockType.NDEF_LOCK_NO;
			blocks[0].lockState=NdefLockType.NDEF_LOCK_NO;
		}
		else
		{
			// Header fields are big-endian, so the bytes 0x00, 0x20 give an ndefLength of 32.
			ndefLength = (short)(((msg[0]&0xff)<<8)+(msg[1]&0xff));
			int version = msg[2];
			maxSize = (short)(((msg[3]&0xff)<<8)+(msg[4]&0xff));
			int accessMode = msg[5];
			int capability = msg[6];

			// Entries start at offset 7 and take eight bytes each, and trailing bytes that do not
			// fill an entry are dropped. For a 23-byte message, (23-7)/8 gives 2 entries, and a
			// message of 7 to 14 bytes gives an empty table.
			blockCount = (short)((short)(msg.length-7)/8);
			blocks = new BlockEntry[blockCount];
			for (int i = 0; i < blockCount; i++)
			{
				blocks[i]= new BlockEntry();
				// The range and lock bytes are sign-extended. A tag byte of 0x80 is therefore
				// stored as -128, which is the value the 0x80 comparisons in isBlockProtected
				// expect.
				blocks[i].rangeStart=(short)msg[7+i*8];
				blocks[i].rangeEnd=(short)msg[8+i*8];
				// Address and size are unsigned 16-bit big-endian values, so the bytes 0x01, 0x04
				// give 260.
				blocks[i].address=((int)(msg[9+i*8]&0xff)<<8)+
								  (msg[10+i*8]&0xff);
				blocks[i].size=((int)(msg[11+i*8]&0xff)<<8)+
							   (msg[12+i*8]&0xff);
				blocks[i].writeLockByte=(short)msg[13+i*8];
				blocks[i].readLockByte=(short)msg[14+i*8];
				blocks[i].writeProtect = 0;
				blocks[i].readProtect = 0;
				blocks[i].lockType=NdefLockType.NDEF_LOCK_NO;
				blocks[i].lockState=NdefLockType.NDEF_LOCK_NO;
			}
		}
	}

	private void setLockType(int blockNumber, NdefLockType type)
	{
		blocks[blockNumber].lockType = type;
	}



	private void setLockState(int blockNumber, NdefLockType type)
	{
		blocks[blockNumber].lockState = type;
	}

	@Override
	public int getNdefLength()
	{
		return ndefLength;
	}


	/**
	 * sets writing protection for CC block area
	 */
	public void setWriteProtected(int blockNumber, boolean writeProtect)
	{
		// True stores 0x80 as the short -128, the value isBlockProtected compares against. False
		// stores 0.
		blocks[blockNumber].writeProtect = (short)((writeProtect)?(byte)0x80:0);
	} 
	/** 
	 * Sets write protection and lock type.
	 */
	public void setWriteLock(int blockNumber, boolean writeProtect, NdefLockType lockType)
	{
		setWriteProtected(blockNumber, writeProtect);
		setLockType(blockNumber, lockType);
	}

	@Override
	public boolean isBlockProtected(int blockNumber)
	{
		// A block counts as protected if either the write lock byte from the tag or the software
		// flag equals 0x80.
		return blocks[blockNumber] != null &&
			   (blocks[blockNumber].writeLockByte == (byte)0x80 ||
				blocks[blockNumber].writeProtect == (byte)0x80);
	}

	public int getBlockAddress(int blockNumber)
	{
		return blocks[blockNumber]!=null?blocks[blockNumber].address:0x00;
	}

	/**
	 * @return Maximum number of bytes
	 */
	public short getMaxSize()
	{
		return maxSize;
	}


	public void setReadProtected(int blockNumber, boolean readProtect)
	{
		blocks[blockNumber].readProtect = (short)((readProtect)?(byte)0x80:0);
	}
	/** 
	 * Sets read protection and lock state.
	 */
	public void setReadLock(int blockNumber, boolean readProtect, NdefLockType lockState)
	{
		setReadProtected(blockNumber, readProtect);
		setLockState(blockNumber, lockState);
	}


	public short getBlockCount()
	{
		return blockCount;
	}

	/**
	 * check for permanent lock
	 */
	public boolean isBlockPermanentLocked(int i) {

        // An explicit lock type decides first: permanent returns true and soft returns false. Only
        // NDEF_LOCK_NO falls back to testing for a write lock byte of 0xFE.
        if(blocks[i].lockType == NdefLockType.NDEF_LOCK_PERMANENT)
            return true;

        if(blocks[i].lockType == NdefLockType.NDEF_LOCK_SOFT)
            return false;

		return  (blocks[i] != null && blocks[i].writeLockByte == (byte)0xfe);
	}

	
}
