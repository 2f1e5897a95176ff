/*
 * Holds the status word and the data of a response APDU, taking the status word from the last two
 * bytes of a reply. Subclasses supply a text description and a hook for replies shorter than two
 * bytes.
 */
package com.ralvitec.NFC;

public abstract class ApduResponse {
	protected byte[] statusWord = {0,0};
	protected byte[] data=null;
	
	public byte getSw1()
	{
		return statusWord[0];
	}

	public byte getSw2()
	{
		return statusWord[1];
	}

	public abstract String describe();
	public abstract void onShortResponse();
	/**
	 * A null reply resets the status word to 00 00. A reply shorter than two bytes leaves both
	 * fields unchanged and calls onShortResponse.
	 */
	public void setResponse(byte[] rapdu)
	{
		if (rapdu == null)
		{
			statusWord[0] = 0;
			statusWord[1] = 0;
		}
		else if (rapdu.length < 2)
		{
			onShortResponse();
		}
		else
		{
			statusWord[0] = rapdu[(rapdu.length)-2];
			statusWord[1] = rapdu[(rapdu.length)-1];
			if ((rapdu.length-2) > 0)
			{
				// The data buffer is reused when its size matches. For example, the reply {0x01,
				// 0x90, 0x00} gives data {0x01} and status 90 00.
				if ((data == null) 
					|| (data.length != rapdu.length -2))
				{
					data = new byte[rapdu.length -2];
				}
				System.arraycopy(rapdu, 0, data, 0, (rapdu.length-2));
			}
		} 
	}
}
