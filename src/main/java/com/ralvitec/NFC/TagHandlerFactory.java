/*
 * Chooses a TagHandler implementation from a type name.
 */
package com.ralvitec.NFC;

import android.nfc.Tag;

public class TagHandlerFactory 
{
	/**
	 * Names are compared case-insensitively: "STNfcTagHandler" gives a StTagHandler, and
	 * "STNfcTagVHandler" gives a StVicinityTagHandler built with device. A null or any other name
	 * returns null.
	 */
	public TagHandler createHandler(String handlerType, Tag tag, String device)
	{
		if(handlerType!=null)
		{
			if(handlerType.equalsIgnoreCase("STNfcTagHandler"))
			{
				return new StTagHandler(tag);
			}else if(handlerType.equalsIgnoreCase("STNfcTagVHandler"))
			{
				return new StVicinityTagHandler(tag, device);
			} else {
				return null;
			}
		}
		else
		{
			return null;
		}
		
	}
		
}
