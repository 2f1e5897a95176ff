/*
 * Read-only view of NDEF length and per-block write protection, implemented by BlockLockTable.
 */
package com.ralvitec.NFC;

public interface BlockLockInfo {
	int getNdefLength();
	boolean isBlockProtected(int blockNumber);
}
