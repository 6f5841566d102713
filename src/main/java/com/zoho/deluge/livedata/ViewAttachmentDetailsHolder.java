/*
 * Attachment descriptor of type "VIEW" holding a view id, a criteria, a format and a time zone,
 * which match in order the parameters of ExternalInterface.getAttachmentFilePaths.
 */
package com.zoho.deluge.livedata;

import com.adventnet.ds.query.Criteria;

public class ViewAttachmentDetailsHolder extends MailAttachmentDetailsHolder
{
	public static final String ATTACHMENT_TYPE = "VIEW";
	Long viewID;
	Criteria criteria;
	String attachmentFormat;
	String timeZone;

	/**
	 * Stores each argument as given; nulls are accepted.
	 */
	public ViewAttachmentDetailsHolder(Long viewID, Criteria criteria, String attachmentFormat, String timezone) {
		super(ATTACHMENT_TYPE);
		this.viewID = viewID;
		this.criteria = criteria;
		this.attachmentFormat = attachmentFormat;
		this.timeZone = timezone;
	}
	
	public Long getViewID() {
		return viewID;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public String getAttachmentFormat() {
		return attachmentFormat;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
