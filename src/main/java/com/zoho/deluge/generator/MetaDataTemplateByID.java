package com.zoho.deluge.generator;

import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

// Refers to services, forms, fields, views, reports and templates by their IDs.
public class MetaDataTemplateByID extends MetaDataTemplate {

	MetaDataTemplateByID(DelugeReferencer referencer) {
		super(referencer);
	}

	public static MetaDataTemplateByID getInstance(DelugeReferencer referencer) {
		return new MetaDataTemplateByID(referencer);
	}

	@Override
	public String getFormCompTemplateStr(String fieldLinkName) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getFormCompTemplateStr(String fieldLinkName, boolean isInput) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getFormCompTemplateStr(NViewComponent component) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getFormTemplateStr(NView nview) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getServiceTemplateStr(SymbolTable symTable) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getViewTemplateStr(String viewLinkName) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getReportTemplateStr(String reportLinkName) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getTemplateStr(String templateName) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public String getValueForId(String base, Long id) {
		throw new UnsupportedOperationException("[generate]");
	}
}
