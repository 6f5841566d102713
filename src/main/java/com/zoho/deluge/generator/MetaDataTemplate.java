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
	public abstract String getFormCompTemplateStr(String fieldLinkName, boolean isInput);

	public abstract String getFormCompTemplateStr(NViewComponent component);

	public abstract String getFormTemplateStr(NView nview);

	public abstract String getServiceTemplateStr(SymbolTable symTable);

	public abstract String getViewTemplateStr(String viewLinkName);

	public abstract String getReportTemplateStr(String reportLinkName);

	public abstract String getTemplateStr(String templateName);

	// The value for an ID held in a list or map
	public abstract String getValueForId(String base, Long id);
}
