package com.ralvitec.NFC;

public abstract class LockManagerBase 
{
	/**
	 * Set by checkReadLock or checkWriteLock. It is null until one of them has run.
	 */
	protected NdefLockType lockState;
	
	public LockManagerBase()
	{
	}
	
	/**
	 * Check read protection on NDEF messages.
	 */	
	public abstract boolean checkReadLock();
	
	/**
	 * Check write protection on NDEF messages.
	 */	
	public abstract boolean checkWriteLock();

	/**
	 * Returns the lock state set by the last check.
	 */
	public NdefLockType getLockState() { 
		return lockState; 
	}
}
