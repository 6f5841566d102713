/*
 * Attachment descriptor of type "FILE" that carries one value object, set by its constructor.
 */
package com.zoho.deluge.livedata;

public class FileAttachmentDetailsHolder extends MailAttachmentDetailsHolder
{
	public static final String ATTACHMENT_TYPE = "FILE";
	Object value;
	public Object getValue() {
		return value;
	}
	public FileAttachmentDetailsHolder(Object value) {
		super(ATTACHMENT_TYPE);
		this.value = value;
	}
}
