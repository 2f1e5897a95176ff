/*
 * Extracts a tag's 7-byte UID and 16-bit capacity from an identification response. The byte layout
 * is chosen by the tag type of the current NFCApplication session.
 */
package com.ralvitec.NFC;

public class TagInfo implements TagIdentity 
{
	protected int capacity;
	protected byte[] uid;

	/**
	 * Default object with a zeroed 7-byte UID and a capacity of 0.
	 */
	public TagInfo() 
	{
		uid = new byte[7];
		capacity = 0;
	}

	public TagInfo(byte[] tagResponse) 
	{
		// A null response or one shorter than 18 bytes leaves uid null and capacity 0. Longer
		// responses need a current session to pick the layout.
		if(tagResponse!=null && tagResponse.length >= 18)
		{
			if(NFCApplication.getInstance().getSession().isNtagType() || NFCApplication.getInstance().getSession().isSt25Type())
			{
				byte tagType	= (byte)tagResponse[0];  
				byte prodNumber = (byte)tagResponse[1]; 
				byte minVersion = (byte)tagResponse[2];
				byte majVersion = (byte)tagResponse[3];
				byte maxSize	= (byte)tagResponse[4];
				byte protocol	= (byte)tagResponse[5]; 
				byte rfu1 		= (byte)tagResponse[6];
				byte rfu2 		= (byte)tagResponse[7]; 
				uid	= new byte[7];
				// The UID is bytes 8 to 14. Capacity is big-endian in bytes 15 and 16, so 0x01,
				// 0xF0 gives 496.
				System.arraycopy(tagResponse, 8, uid, 0, 7); 
				capacity = ((((int)tagResponse[15])&0xFF)<<8)+(((int)tagResponse[16])&0xFF);  
				byte rfu3 		= (byte)tagResponse[17];
			} 
			else if(NFCApplication.getInstance().getSession().isM24srType())
			{
				byte idb      = (byte)tagResponse[0];
				byte didb     = (byte)tagResponse[1];
				byte maxFromPCD      = (byte)tagResponse[2];
				byte maxFromPICC     = (byte)tagResponse[3];
				byte bitRate     = (byte)tagResponse[4];
				byte deptDecoder     = (byte)tagResponse[5];
				byte bitRateEncoder     = (byte)tagResponse[6];
				byte modulationIndex     = (byte)tagResponse[7];
				uid		= new byte[7];
				// Uses the same UID and capacity offsets as the NTAG and ST25 layout.
				System.arraycopy(tagResponse, 8, uid, 0, 7);
				capacity = ((((int)tagResponse[15])&0xFF)<<8)+(((int)tagResponse[16])&0xFF);
				byte rfu      = (byte)tagResponse[17];
			}
			else
			{
				// Other tag types get a zeroed UID and a capacity of 0.
				uid	= new byte[7];
				capacity = 0;
			}
		
		}

	}

	public int getCapacity() 
	{
		return capacity;
	}
 
}
