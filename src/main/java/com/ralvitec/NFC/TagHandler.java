package com.ralvitec.NFC;

import nfc.stack.common.TagResult;

/**
 * One set of operations per tag family. Most int results use 1 for success and 0 for failure.
 */
public interface TagHandler 
{
	/**
	 * StVicinityTagHandler returns 0, -1, 4 or 8 here.
	 */
	int getLockType();
	
	int getMemoryType();

	/**
	 * Resets the handler.
	 */
	void reset();

	/**
	 * Returns 1 if the NDEF data could be read, else 0.
	 */
	int readNdefStatus();

	/**
	 * StVicinityTagHandler always returns 0.
	 */
	public int getNdefOffset();
	
	/**
	 * Returns block size.
	 */
	public int getBlockSize();
	
	/**
	 * Read data from tag.
	 * Places result in result buffer from offset 0.
	 */
	int readBlock(int start, byte[] result);

	/**
	 * Returns 1 if the write operation was successful.
	 */
	int writeBlock(int start, byte[] data);

	/**
	 * Returns 1 if the write operation was successful.
	 */
	int writeBytes(byte[] data);
	
	/**
	 * Returns the result of the read lock check.
	 */
	public boolean isReadable();
	
	/**
	 * Returns the result of the write lock check.
	 */
	public boolean isLockable();
	
	TagResult readStatus(int address) ;
	
	/**
	 * Returns the write status.
	 */	
	public TagResult getWriteStatus();

}
