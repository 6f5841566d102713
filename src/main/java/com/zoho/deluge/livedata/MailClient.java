/*
 * Mutable holder for one outgoing mail: sender, subject, body, content type, language, To, CC, BCC
 * and Reply-To lists, and attachment descriptors, handed to ExternalInterface.executeMailTask.
 * Fields start null and each setter stores its argument as given, with no checks.
 */
package com.zoho.deluge.livedata;

import java.util.List;

public class MailClient
{
	String from;
	String subject;
	String message;
	String contentType;
	String language;
	/**
	 * Setters keep the caller's list reference, so later changes to that list show up here.
	 */
	List<String> to;
	List<String> cc;
	List<String> bcc;
	List<String> replyTo;
	/**
	 * Entries are MailAttachmentDetailsHolder subclasses such as the file, report, template or
	 * view holders, read back through getType.
	 */
	List<MailAttachmentDetailsHolder> attachMentHolder;
	
	public List<MailAttachmentDetailsHolder> getAttachMentHolder()
	{
		return attachMentHolder;
	}

	public void setAttachMentHolder(List<MailAttachmentDetailsHolder> attachMentHolder)
	{
		this.attachMentHolder = attachMentHolder;
	}

	public void setFromAddr(String from)
	{
		this.from = from;
	}
	public void setToAddr(List<String> to)
	{
		this.to = to;
	}
	public void setCCAddr(List<String> cc)
	{
		this.cc = cc;
	}
	public void setBCCAddr(List<String> bcc)
	{
		this.bcc = bcc;
	}
	public void setReplyTo(List<String> replyTo)
	{
		this.replyTo = replyTo;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}
	public void setLanguage(String language)
	{
		this.language = language;
	}
	public String getFromAddr()
	{
		return this.from;
	}
	public List<String> getToAddr()
	{
		return this.to;
	}
	public List<String> getCCAddr()
	{
		return this.cc;
	}
	public List<String> getBCCAddr()
	{
		return this.bcc;
	}
	public List<String> getReplyTo()
	{
		return this.replyTo;
	}
	public String getMessage() {
		return this.message;
	}

	public String getSubject()
	{
		return this.subject;
	}

	public String getContentType()
	{
		return this.contentType;
	}
	public String getLanguage()
	{
		return this.language;
	}
}
