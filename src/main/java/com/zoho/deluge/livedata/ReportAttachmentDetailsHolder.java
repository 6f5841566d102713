/*
 * Attachment descriptor of type "REPORT" for a record id; criteria stays null unless code in this
 * package assigns it.
 */
package com.zoho.deluge.livedata;

import com.adventnet.ds.query.Criteria;

public class ReportAttachmentDetailsHolder extends MailAttachmentDetailsHolder
{
	public static final String ATTACHMENT_TYPE = "REPORT";
	Criteria criteria;
	Long recordID;
	
	public ReportAttachmentDetailsHolder(Long recordID) {
		super(ATTACHMENT_TYPE);
		this.recordID = recordID;
	}
	
	public Criteria getCriteria() {
		return criteria;
	}

	public Long getRecordID() {
		return recordID;
	}
}
