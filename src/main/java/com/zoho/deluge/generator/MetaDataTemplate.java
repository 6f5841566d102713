package com.zoho.deluge.generator;

import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

/**
 * How generated text refers to an app's services, forms, fields, views, reports and templates:
 * by their IDs or by their names.
 */
public abstract class MetaDataTemplate {

	protected DelugeReferencer referencer = null;

	protected MetaDataTemplate(DelugeReferencer referencer) {
		this.referencer = referencer;
	}

	// A field of the current form
	public abstract String getFormCompTemplateStr(String fieldLinkName);

	// A field of the current form named through input (input.field) in a criteria
	public String getFormCompTemplateStr(String fieldLinkName, boolean isInput) {
		return isInput ? "input." + getFormCompTemplateStr(fieldLinkName) : getFormCompTemplateStr(fieldLinkName);
	}

	public abstract String getFormCompTemplateStr(NViewComponent component);

	public abstract String getFormTemplateStr(NView nview);

	public abstract String getServiceTemplateStr(SymbolTable symTable);

	// The symbol table knows views, reports and templates by link name only
	public String getViewTemplateStr(String viewLinkName) {
		return viewLinkName;
	}

	public String getReportTemplateStr(String reportLinkName) {
		return reportLinkName;
	}

	public String getTemplateStr(String templateName) {
		return templateName;
	}

	// The value for an ID held in a list or map
	public abstract String getValueForId(String base, Long id);
}
