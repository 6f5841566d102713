package com.zoho.deluge.syntax;

import java.util.HashMap;

// The script syntax as it is written into a mail's HTML: spaces, tabs and line breaks as HTML.
public class MailHTMLSyntaxes extends DelugeSyntaxes {

	@Override
	public String getSpace() {
		return "&nbsp;";
	}

	@Override
	public String getSyntaxDef(String syntax, HashMap<String, Object> syntaxDetails) {
		return super.getSyntaxDef(syntax, syntaxDetails).replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace("\n", "<br>");
	}
}
