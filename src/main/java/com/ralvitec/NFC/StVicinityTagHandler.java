/*
 * Implements TagHandler for ISO 15693 vicinity tags through an Iso15693Reader. The radio settings,
 * dual subcarrier and high data rate, come from the device of the current NFCApplication session.
 * Reads retry up to ten times while there is no reply or the status byte is 1, and each reply
 * carries a status byte before the block data. getMemoryType, getBlockSize, isLockable and
 * isReadable return fixed values.
 */
package com.ralvitec.NFC;

import android.nfc.Tag;
import nfc.stack.common.TagResult;
import nfc.iso15693.HexUtils;
import nfc.iso15693.Iso15693Reader;
import nfc.iso15693.VicinityDevice;

public class StVicinityTagHandler implements TagHandler
{
	protected Iso15693Reader vicinityTag;
	protected Tag tag;

	public StVicinityTagHandler() {
		vicinityTag = null;
	}
	
	public StVicinityTagHandler(Tag tag, String device) {
		this.tag=tag;
		vicinityTag = new Iso15693Reader(device);
	}
	
	@Override
	public int getLockType() {

		// Requires a current session whose device is a VicinityDevice; otherwise the cast or the
		// call fails.
		VicinityDevice vicinityDevice = (VicinityDevice)NFCApplication.getInstance().getSession().getDevice();

        byte[] readBlock = null;

		int tries = 0;

		// Status 1 triggers another try. Any other nonzero status ends the loop and is reported as
		// a failure.
		while ((readBlock == null || readBlock[0] == 1) && tries < 10) {
			readBlock = vicinityTag.readSingleBlock(tag, new byte[]{0x00, 0x00}, vicinityDevice.isDualSubcarrier(), vicinityDevice.isHighDataRate());
			tries++;
		}

		// No reply, or a status byte other than 0, is a failure.
		if (readBlock == null || readBlock[0] != 0) {
			return 0;
		}

		// first byte is the read status, followed by the 0xE1/0xE2 magic number
		if (readBlock.length > 3 && readBlock[0] == 0 && (readBlock[1] == (byte)0xE1 || readBlock[1] == (byte)0xE2)) {
			if (readBlock[3] == 0) {
				return 8;
			}
			return 4;
		}

		return -1;
	}

	@Override
	public int getMemoryType() {
		return 1;
	}

	@Override
	public void reset() {
	}

	@Override
	public TagResult readStatus(int address) {
		TagResult tagReadResult = new TagResult();

		return tagReadResult;
	}

	@Override
	public int readNdefStatus() {

		VicinityDevice vicinityDevice = (VicinityDevice)NFCApplication.getInstance().getSession().getDevice();

        byte[] readBlock = null;

		int tries = 0;

		while ((readBlock == null || readBlock[0] == 1) && tries < 10) {
			readBlock = vicinityTag.readSingleBlock(tag, new byte[]{0x00, 0x00}, vicinityDevice.isDualSubcarrier(), vicinityDevice.isHighDataRate());
			tries++;
		}

		// Returns 1 once block 0 reads with status 0, otherwise 0. The block data is not
		// inspected.
		if (readBlock == null || readBlock[0] != 0) {
			return 0;
		}

		return 1;
	}

	@Override
	public int getNdefOffset() {
		return 0;
	}

	@Override
	public int readBlock(int start, byte[] result) {

		VicinityDevice vicinityDevice = (VicinityDevice)NFCApplication.getInstance().getSession().getDevice();

        byte[] readBlock = null;

		int tries = 0;

		while ((readBlock == null || readBlock[0] == 1) && tries < 10) {
			// Reads from address start, retrying in the same way as the single-block reads.
			readBlock = vicinityTag.readBlocks(tag, new byte[]{0x00, 0x00}, HexUtils.toWordBytes(start), vicinityDevice.isDualSubcarrier(), vicinityDevice.isHighDataRate());
			tries++;
		}

		// After a successful read, result must hold at least the reply length minus one bytes, or
		// the copy throws IndexOutOfBoundsException.
		if (readBlock == null || readBlock[0] != 0) {
			return 0;
		}

		// first byte indicates success or fail; the data follows it
		System.arraycopy(readBlock, 1, result, 0, readBlock.length - 1);

		return 1;
	}
	
	@Override
	public int writeBlock(int start, byte[] data){

		// Writes the tag info read from the session's tag through the device. A return of 1 means
		// writeBytes reported success.
		NdefTag session = NFCApplication.getInstance().getSession();
		VicinityDevice vicinityDevice = (VicinityDevice)session.getDevice();

		if (vicinityDevice.writeBytes(vicinityTag.readTagInfo(session.getTag(), vicinityDevice))) {
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public boolean isLockable() {
		return true;
	}
	
	@Override
	public boolean isReadable() {
		return true;
	}
	
	@Override
	public int getBlockSize() {
		return 1;
	}

	@Override
	public int writeBytes(byte[] result) {
		return 0;
	}

	@Override
	public TagResult getWriteStatus(){
		TagResult status = new TagResult();

		return status;
	}

	public Iso15693Reader getVicinityTag() {
		return vicinityTag;
	}

}
