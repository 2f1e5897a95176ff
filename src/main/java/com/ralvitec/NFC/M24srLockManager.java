/*
 * Checks read and write protection on an M24SR tag by sending a verify command with no password
 * over the shared NfcDevice. The status word of the reply is then mapped to an NdefLockType. Each
 * check resets lockState, reads the status that verifyPassword stored in device.response, and
 * leaves the mapped state for getLockState. The returned boolean is true only when the tag
 * answered 90 00.
 */
package com.ralvitec.NFC;

import android.util.Log;
import app.card.LockOperations;
import app.card.NfcDevice;
import app.card.PasswordCommands;

public class M24srLockManager extends LockManagerBase implements LockOperations, PasswordCommands
{
	private String logTag = "stnfcm24ProtecLockMgt";
	protected NfcDevice device;

	public M24srLockManager(NfcDevice device)
	{
		super();
		this.device = device;
	}
	
	/**
	 * The password must be null, empty or exactly 16 bytes, and any other length is rejected
	 * before anything is sent. Only a 16-byte password is appended, with its length written into
	 * the last header byte.
	 */
	private boolean verifyPassword(byte[] password, boolean readProt)
	{
		device.response.onShortResponse();
		if(password != null && !(password.length == 0 || password.length == 0x10))
		{
			Log.d(logTag, "m24srVerifycmd - password must be empty or equal to 0x10");
			return false;
		}
		
		byte[] command=null;

		if(password != null && password.length == 0x10)
		{
			command = new byte[VERIFY_CHECK.length + 0x10];
		}
		else
		{
			command = new byte[VERIFY_CHECK.length];
		}
		System.arraycopy(VERIFY_CHECK, 0, command, 0, VERIFY_CHECK.length);
		
		if (password != null && password.length == 0x10)
		{
			command[VERIFY_CHECK.length - 1] = (byte)password.length;
			System.arraycopy(password, 0, command, VERIFY_CHECK.length, password.length);
		}
		
		// The fourth command byte selects which password is checked: 0x01 for read, 0x02 for
		// write.
		if ( readProt == true)
		{
			command[3] = 0x01;
		}
		else
		{
			command[3] = 0x02;
		}

		// Stores the reply in the device's shared response object, which the check methods read
		// afterwards.
		device.response.setResponse(device.transceive(command));

		if(device.response.getSw1() == (byte)0x90 && device.response.getSw2() == 0x00)
		{
			return true;
		}
		else
		{
			Log.d(logTag, "m24srVerifycmd Failed " + device.response.describe());
			return false;
		}
	}



	@Override
	public boolean checkReadLock()
	{
        lockState = NdefLockType.NDEF_LOCK_NO;
		byte[] password = null;

		boolean result = verifyPassword(password, true);

		ApduResponse response = device.response;

        // Status 63 00 maps to a soft lock, and 69 82 or 69 84 map to a permanent lock. Any other
        // status leaves NDEF_LOCK_NO.
        if(response.getSw1() == (byte)0x90 && response.getSw2() == 0x00)
        {
            lockState = NdefLockType.NDEF_LOCK_NO;
        }

		if(response.getSw1() == (byte)0x63 && response.getSw2() == 0x00) {
			lockState = NdefLockType.NDEF_LOCK_SOFT;
		}

		if(response.getSw1() == (byte)0x69 && response.getSw2() == (byte)0x82) {
			lockState = NdefLockType.NDEF_LOCK_PERMANENT;
		}

		if(response.getSw1() == (byte)0x69 && response.getSw2() == (byte)0x84) {
			lockState = NdefLockType.NDEF_LOCK_PERMANENT;
		}

		return result;
	}


	@Override
	public boolean checkWriteLock() {

        // Uses the same status mapping as checkReadLock, but checks the write password.
        lockState = NdefLockType.NDEF_LOCK_NO;
		byte[] password = null;

		boolean result = verifyPassword(password, false);

		ApduResponse response = device.response;

        if(response.getSw1() == (byte)0x90 && response.getSw2() == 0x00) {
            lockState = NdefLockType.NDEF_LOCK_NO;
        }

		if(response.getSw1() == (byte)0x63 && response.getSw2() == 0x00) {
			lockState = NdefLockType.NDEF_LOCK_SOFT;
		}

		if(response.getSw1() == (byte)0x69 && response.getSw2() == (byte)0x82) {
			lockState = NdefLockType.NDEF_LOCK_PERMANENT;
		}

		if(response.getSw1() == (byte)0x69 && response.getSw2() == (byte)0x84) {
			lockState = NdefLockType.NDEF_LOCK_PERMANENT;
		}

		return result;
	}

}
