/*
 * The link-name form of MetaDataTemplate: a field's link name passes through unchanged, and other
 * references come from the component, view or symbol table, with null giving null. Only
 * getValueForId uses the referencer's current view, to turn a stored ID back into a field's link
 * name.
 */
package com.zoho.deluge.generator;

import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

// Refers to services, forms, fields, views, reports and templates by their link names.
public class MetaDataTemplateByLabelName extends MetaDataTemplate {

	MetaDataTemplateByLabelName(DelugeReferencer referencer) {
		super(referencer);
	}

	public static MetaDataTemplateByLabelName getInstance(DelugeReferencer referencer) {
		return new MetaDataTemplateByLabelName(referencer);
	}

	@Override
	public String getFormCompTemplateStr(String fieldLinkName) {
		return fieldLinkName;
	}

	@Override
	public String getFormCompTemplateStr(NViewComponent component) {
		return component == null ? null : component.getLinkName();
	}

	@Override
	public String getFormTemplateStr(NView nview) {
		return nview == null ? null : nview.getFormLinkName();
	}

	@Override
	public String getServiceTemplateStr(SymbolTable symTable) {
		return symTable == null ? null : symTable.getAppLinkName();
	}

	@Override
	public String getValueForId(String base, Long id) {
		NView nview = referencer.getNView();
		// An ID that is not a field of the current view, or any ID when there is no view, is
		// written as its number: base "x" with id 42 gives "x.42".
		return base + "." + (nview != null && nview.hasNViewComp(id) ? nview.getNViewCompDetail(id).getLinkName() : String.valueOf(id));
	}
}
