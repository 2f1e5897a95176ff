/*
 * Adapts an ISO-DEP card to the TagHandler interface by forwarding each call to an IsoDepCard
 * built from the Tag. Status results are wrapped in a TagResult carrying the text of the card's
 * last APDU response. Lock checks go through the card's handler.
 */
package com.ralvitec.NFC;

import android.nfc.Tag;
import app.card.IsoDepCard;
import nfc.stack.common.TagResult;

/**
 * for ST Protec card
 *
 */
public class StTagHandler implements TagHandler {
	protected IsoDepCard tagAccess;

	/**
	 * Leaves tagAccess null, so the handler methods need an object built with the Tag constructor
	 * instead.
	 */
	public StTagHandler(){
		tagAccess =null;
	}
	
	public StTagHandler(Tag tag) {
		tagAccess = new IsoDepCard(tag);
	}
	
	@Override
	public int getLockType() {
		return tagAccess.getLockType();
	}

	@Override
	public int getMemoryType() {
		return tagAccess.getMemoryType();
	}

	@Override
	public void reset() {
		tagAccess.reset();
	}

	@Override
	public TagResult readStatus(int address) {
		// A readAt result of 1 maps to status 1 and any other value to 0. A RuntimeException is
		// rethrown with the message "fail" and the original exception as its cause.
		try {
			if(tagAccess.readAt(address)==1)
				return new TagResult(getResponse().describe(), 1);
			else
				return new TagResult(getResponse().describe(), 0);
		} 
		catch(RuntimeException ex) {
			throw new RuntimeException("fail", ex);
		}
	}
	
	@Override
	public int readNdefStatus() {
		return tagAccess.readNdefStatus();
	}

	@Override
	public int getNdefOffset() {
		return tagAccess.getNdefOffset();
	}
	
	@Override
	public int readBlock(int address,byte[] result) {
		return tagAccess.readBlock(address,result);
	}

	@Override
	public int writeBlock(int address,byte[] result) {
		return tagAccess.writeBlock(address,result);
	}
	
	@Override
	public int writeBytes(byte[] result) {
		return tagAccess.writeBytes(result);
	}

	@Override
	public TagResult getWriteStatus(){
		int status = tagAccess.getWriteStatus();
		// The status text comes from the card's response object after getWriteStatus has run.
		return new TagResult(getResponse().describe(), status);
	}
	
	@Override
	public boolean isLockable() {
		return tagAccess.getHandler().checkWriteLock();
	}
	
	@Override
	public boolean isReadable() {
		return tagAccess.getHandler().checkReadLock();
	}
	
	@Override
	public int getBlockSize() {
		return tagAccess.getBlockSize();
	}

	public ApduResponse getResponse() {
		return tagAccess.getResponse();
	}
}
