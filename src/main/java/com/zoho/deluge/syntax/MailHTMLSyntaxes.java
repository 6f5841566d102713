package com.zoho.deluge.syntax;

// The script syntax as it is written into a mail's HTML.
public class MailHTMLSyntaxes extends DelugeSyntaxes {

	public MailHTMLSyntaxes() {
		super();
	}
}
