/*
 * Empty marker type for tag identity data; TagInfo implements it.
 */
package com.ralvitec.NFC;

public interface TagIdentity 
{
}
