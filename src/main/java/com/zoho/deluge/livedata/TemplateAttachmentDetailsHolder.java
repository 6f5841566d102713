/*
 * Attachment descriptor of type "TEMPLATE" holding a template id, a record id and a format; these
 * match, in order, the parameters of ExternalInterface.getTemplateDetails.
 */
package com.zoho.deluge.livedata;

public class TemplateAttachmentDetailsHolder extends MailAttachmentDetailsHolder
{
	public static final String ATTACHMENT_TYPE = "TEMPLATE";
	Long templateID;
	Long recordID;
	String attachmentFormat;
	
	public TemplateAttachmentDetailsHolder(Long templateID, Long recordID, String attachmentFormat) {
		super(ATTACHMENT_TYPE);
		this.templateID = templateID;
		this.recordID = recordID;
		this.attachmentFormat = attachmentFormat;
	}
	
	public Long getTemplateID() {
		return templateID;
	}

	public Long getRecordID() {
		return recordID;
	}

	public String getAttachmentFormat() {
		return attachmentFormat;
	}
}
