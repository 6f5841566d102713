/*
 * Base attachment descriptor; its type string, fixed at construction, distinguishes subclasses.
 */
package com.zoho.deluge.livedata;

public class MailAttachmentDetailsHolder
{
	private String type;

	public MailAttachmentDetailsHolder(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return this.type;
	}
}
