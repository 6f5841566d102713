/*
 * The ID form of MetaDataTemplate: service, form and field references become DelugeSyntaxes ID
 * strings taken from the symbol table, the view or the component, while views, reports and
 * templates keep the base class's link names. A null symbol table, view or component gives null.
 */
package com.zoho.deluge.generator;

import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

// Refers to services, forms and fields by their IDs, written as DelugeSyntaxes.getStringForId does.
public class MetaDataTemplateByID extends MetaDataTemplate {

	MetaDataTemplateByID(DelugeReferencer referencer) {
		super(referencer);
	}

	public static MetaDataTemplateByID getInstance(DelugeReferencer referencer) {
		return new MetaDataTemplateByID(referencer);
	}

	@Override
	public String getFormCompTemplateStr(String fieldLinkName) {
		// A field named only by link name is resolved through the referencer's current view to get
		// its component ID.
		NView nview = referencer.getNView();
		// With no view (outside a form), or a field the view lacks, the link name is written
		// unchanged.
		if (nview == null || !nview.hasNViewComp(fieldLinkName)) {
			return fieldLinkName;
		}
		return getFormCompTemplateStr(nview.getNViewCompDetail(fieldLinkName));
	}

	@Override
	public String getFormCompTemplateStr(NViewComponent component) {
		return component == null ? null : DelugeSyntaxes.getStringForId(component.getCompID());
	}

	@Override
	public String getFormTemplateStr(NView nview) {
		return nview == null ? null : DelugeSyntaxes.getStringForId(nview.getFormID());
	}

	@Override
	public String getServiceTemplateStr(SymbolTable symTable) {
		return symTable == null ? null : DelugeSyntaxes.getStringForId(symTable.getAppID());
	}

	@Override
	public String getValueForId(String base, Long id) {
		// The base is kept as given, followed by a dot and the ID string.
		return base + "." + DelugeSyntaxes.getStringForId(id);
	}
}
