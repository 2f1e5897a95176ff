package com.ralvitec.NFC;

/**
 * NDEF lock levels, stored per block in BlockLockTable and per check in M24srLockManager.
 */
public enum NdefLockType {
	NDEF_LOCK_NO,			// no NDEF lock
	NDEF_LOCK_SOFT,			// can be unlocked with password
	NDEF_LOCK_PERMANENT		// permanently locked, no unlock possible
}
