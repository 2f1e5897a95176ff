/*
 * Determines the lock state of an NTAG21x tag over NfcA by reading three pages in turn: the static
 * lock page, the capability container page, and the configuration page holding AUTH0. Each stage
 * closes and reconnects the connection, and the first stage that finds a lock returns its state.
 * An IOException at any stage gives ERROR_STATUS. The tag type string picks the configuration page
 * and the highest AUTH0 value that counts as a lock.
 */
package com.ralvitec.NFC;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.util.Log;

import nfc.iso15693.HexUtils;

import java.io.IOException;

public class NtagLockChecker {
	protected Tag tag;
	private byte configPage=0x00;
    
	private byte lockPage=0x02;
	private byte ccPage=0x03;



	public enum LockState {
		WRITE_LOCKED,
		PERMANENT_LOCKED,
		CC_PERMANENT_LOCKED,// configuration is permanently locked
		NO_LOCK, 			// no lock operation was performed
		ERROR_STATUS		// error with status reading
	}


	byte fastReadCommand = 0x3A;
	byte maxLockByte=0x00;


	/**
	 * nfcTagType must not be null, because equals is called on it. An unrecognised type keeps
	 * configPage and maxLockByte at 0x00. The constructor runs one check against the tag.
	 */
	public NtagLockChecker(Tag tag, String nfcTagType) {
		this.tag=tag;
		
		if(nfcTagType.equals("NTAG213")){
			this.configPage=0x29;
			this.maxLockByte=0x2C;
		} else if(nfcTagType.equals("NTAG215")) {
			this.configPage=(byte) 0x83;
			this.maxLockByte=(byte) 0x86;
		} else if(nfcTagType.equals("NTAG216")) {
			this.configPage=(byte) 0xE3;
			this.maxLockByte=(byte) 0xE6;
		}

		this.checkLockState();
	}
	
	
	public LockState checkLockState(){
		NfcA nfcA=null;
		
		// FAST_READ with the same start and end page returns that single four-byte page.
		byte[] myCommand=new byte[3];
		myCommand[0]=this.fastReadCommand;
		myCommand[1]=this.lockPage;
		myCommand[2]=this.lockPage;
		
		// NfcA.get returns null when the tag does not support NfcA.
		nfcA=NfcA.get(this.tag);
		
		if(nfcA != null) {
			
			try {
				// Closing before connecting lets each stage start on a new connection.
				nfcA.close();
				nfcA.connect();
			} catch (IOException e1) {
				return LockState.ERROR_STATUS;
			}
			
			try {
				if (nfcA.isConnected()) {
					
					byte[] result=nfcA.transceive(myCommand);
					
					nfcA.close();
					HexUtils.bytesToHex(result);

					
					if(result!=null && result.length==4){
						
						Log.v(this.getClass().getName(), "length=4");
						// Bytes 2 and 3 of page 2 equal to F0 FF count as a permanent lock. Any
						// other value moves on to the CC page.
						if(result[2]==(byte)(0xF0) && result[3]==(byte)(0xFF))
						{
							Log.v(this.getClass().getName(), "locked bits");
							return LockState.PERMANENT_LOCKED;
							
						}
					}

				}
			} catch (IOException e) {
				try { nfcA.close(); } catch (IOException e1) { }
				return LockState.ERROR_STATUS;
			}
			

			try {
				nfcA.close();
				nfcA.connect();
			} catch (IOException e1) {
				return LockState.ERROR_STATUS;
			}
			
			myCommand[1]=this.ccPage;
			myCommand[2]=this.ccPage;
			
			try {
				if (nfcA.isConnected()) {
					
					byte[] result=nfcA.transceive(myCommand);
					
					nfcA.close();


					if(result!=null && result.length==4){
						
						// A fourth CC byte of 0x0F returns CC_PERMANENT_LOCKED. Otherwise the
						// configuration page decides.
						if(result[3]==(byte)(0x0F))
						{
							Log.v(this.getClass().getName(), "locked cc");
							return LockState.CC_PERMANENT_LOCKED;
							
						}
						
					}
				}
			} catch (IOException e) {
				try { nfcA.close(); } catch (IOException e1) { }
				return LockState.ERROR_STATUS;
			}
			

			try {
				nfcA.close();
				nfcA.connect();
			} catch (IOException e1) {
				return LockState.ERROR_STATUS;
			}


			myCommand[1]=this.configPage;
			myCommand[2]=this.configPage;
			
			try {
				if (nfcA.isConnected()) {
					
					byte[] result=nfcA.transceive(myCommand);

					String output = HexUtils.bytesToHex(result);
					Log.v(this.getClass().getName(), "configuration page "+output);
					
					nfcA.close();
					
					// Example for NTAG215, where maxLockByte is 0x86: AUTH0 0x90 gives NO_LOCK,
					// and 0x00 or 0x04 gives WRITE_LOCKED. A value of 0x10 matches no branch and
					// ends at ERROR_STATUS.
					if(result!=null && result.length==4){
						
						if(result[3]==(byte)(0xFF))
							return LockState.NO_LOCK;
						
						// AUTH0 is compared unsigned: above maxLockByte means no lock.
						if((result[3] & 0xFF)>(this.maxLockByte & 0xFF)){
							
							Log.v(this.getClass().getName(), "no lock");
							return LockState.NO_LOCK;
						
						} else {
							if(result[3]==(byte)(0x00)){
								
								return LockState.WRITE_LOCKED;
							
							} else if(result[3]==(byte)(0x04)){
								
								return LockState.WRITE_LOCKED;
							
						    }
							
						}

					} else 
						return LockState.ERROR_STATUS;

				}
			} catch (IOException e) {
				try { nfcA.close(); } catch (IOException e1) { }
				return LockState.ERROR_STATUS;
			}
			
			
		} else
			return LockState.ERROR_STATUS;
		
		// Reached when the configuration page read found no connection. It is also reached when
		// AUTH0 was at most maxLockByte but was neither 0x00 nor 0x04.
		return LockState.ERROR_STATUS;
		
	}

}
