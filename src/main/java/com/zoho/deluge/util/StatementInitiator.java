/*
 * Picks a StatementValidator subclass for each parsed statement node and prepares the shared
 * DelugeReferencer that every such validator receives. Each public entry point (validation,
 * template generation, JSON generation, analysis) binds the referencer to this instance's symbol
 * table and the caller's view and loads that mode's dependencies. It then dispatches on the node's
 * token type. The referencer is created on the first such call and rebound on later ones, so all
 * validators from one instance hold the same referencer object and see its latest settings.
 */
package com.zoho.deluge.util;

import com.zoho.deluge.analyzer.TreeOptimizerReferrals;
import com.zoho.deluge.analyzer.WorkflowAnalyzer;
import com.zoho.deluge.generator.ExpressionGenerator;
import com.zoho.deluge.generator.MetaDataTemplateByLabelName;
import com.zoho.deluge.generator.WorkflowGenerator;
import com.zoho.deluge.generator.WorkflowGeneratorAsJSON;
import com.zoho.deluge.livedata.ExternalInterface;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.deluge.validate.statements.AssignmentStatementValidator;
import com.zoho.deluge.validate.statements.BranchingStatementValidator;
import com.zoho.deluge.validate.statements.BreakStatementValidator;
import com.zoho.deluge.validate.statements.CallFunctionValidator;
import com.zoho.deluge.validate.statements.ClientTaskValidator;
import com.zoho.deluge.validate.statements.CommentTaskValidator;
import com.zoho.deluge.validate.statements.ContinueStatementValidator;
import com.zoho.deluge.validate.statements.CustomStatementValidator;
import com.zoho.deluge.validate.statements.DebuggerStatementValidator;
import com.zoho.deluge.validate.statements.DeleteStatementValidator;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.deluge.validate.statements.ElseIFStatementValidator;
import com.zoho.deluge.validate.statements.ElseStatementValidator;
import com.zoho.deluge.validate.statements.IFStatementValidator;
import com.zoho.deluge.validate.statements.InsertRecordValidator;
import com.zoho.deluge.validate.statements.InvokeIntegrationTaskValidator;
import com.zoho.deluge.validate.statements.InvokeUrlValidator;
import com.zoho.deluge.validate.statements.ListIndexIteratorValidator;
import com.zoho.deluge.validate.statements.MailStatementValidator;
import com.zoho.deluge.validate.statements.PageExprValidator;
import com.zoho.deluge.validate.statements.PushNotificationValidator;
import com.zoho.deluge.validate.statements.RecordIteratorValidator;
import com.zoho.deluge.validate.statements.RecoverStatementValidator;
import com.zoho.deluge.validate.statements.SMSValidator;
import com.zoho.deluge.validate.statements.ShareTaskValidator;
import com.zoho.deluge.validate.statements.StatementValidator;
import com.zoho.deluge.validate.statements.StatementValidatorImpl;
import com.zoho.deluge.validate.statements.TerminateStatementValidator;
import com.zoho.deluge.validate.statements.UpdateStatementValidator;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;
import com.zoho.workengine.parser.util.BuiltInFunctions;

import org.antlr.runtime.tree.CommonTree;

public class StatementInitiator {
	/**
	 * Symbol table fixed at construction and passed to every referencer binding; it is null when
	 * the no-argument getInstance was used.
	 */
	SymbolTable appBean = null;
	/**
	 * Null until an entry point runs; after that the same object is rebound on each call rather
	 * than replaced.
	 */
	DelugeReferencer referencer = null;
	/**
	 * Package-private, so code outside this package obtains instances through getInstance.
	 */
	StatementInitiator(SymbolTable appBean) {
		this.appBean = appBean;
	}

	/**
	 * Returns a fresh instance on every call, so referencer state is never shared between separate
	 * instances.
	 */
	public static StatementInitiator getInstance(SymbolTable appBean) {
		return new StatementInitiator(appBean);
	}

	/**
	 * Builds an instance with a null symbol table.
	 */
	public static StatementInitiator getInstance() {
		return getInstance(null);
	}

	/**
	 * Returns null until one of the entry points has bound the referencer.
	 */
	public DelugeReferencer getDelugeReferencer() {
		return referencer;
	}

	// Picks the validator for a statement node by its parser token type
	public StatementValidator getStatementInstance(CommonTree statementTree) {
		// The referencer must already be set before this runs, because the ASSIGNMENT branch reads its
		// view.
		int treeType = statementTree.getType();

		if (treeType == ApplicationParser.ASSIGNMENT) {

			// ASSIGNMENT becomes an update only when the target is a view component that is not a
			// group, and is neither INPUT nor type FETCHFIELD. Every other ASSIGNMENT node is validated as an
			// assignment.
			CommonTree detailTree = (CommonTree) statementTree.getChild(0);
			// Stays false when the view is absent, when there is no grandchild, or when a named
			// component is not found in the view.
			boolean isGroupComp = false;
			// For a COMPONENT_ID grandchild, the text is parsed as a numeric component ID, so
			// non-digit text throws NumberFormatException.
			if(detailTree.getChild(0).getChild(0)!=null && detailTree.getChild(0).getChild(0).getType() == ApplicationParser.COMPONENT_ID &&  getDelugeReferencer().getNView() != null) {
				// The component is looked up by numeric ID here, and its group flag decides
				// between assignment and update.
				isGroupComp = getDelugeReferencer().getNView().getNViewCompDetail(Long.valueOf((detailTree.getChild(0).getChild(0).getText()))).isGroupComponent();
			}else if(detailTree.getChild(0).getChild(0)!=null && !detailTree.getChild(0).getChild(0).getText().equalsIgnoreCase("INPUT") && getDelugeReferencer().getNView() != null) {
				// The name lookup is guarded by hasNViewComp, so an unknown name keeps isGroupComp
				// false instead of failing; the literal INPUT is excluded by the enclosing
				// condition.
				isGroupComp =  getDelugeReferencer().getNView().hasNViewComp(detailTree.getChild(0).getChild(0).getText())?getDelugeReferencer().getNView().getNViewCompDetail(detailTree.getChild(0).getChild(0).getText()).isGroupComponent():isGroupComp;
			}

			// Example: child type FETCH_ENDLESS_VALUE naming a non-group component gives an update, while the same
			// node naming a group component gives an assignment.
			if (detailTree.getChild(0).getType() != ApplicationParser.FETCHFIELD && (detailTree.getChild(0).getType() != ApplicationParser.FETCH_ENDLESS_VALUE || detailTree.getChild(0).getChild(0).getText().equalsIgnoreCase("INPUT") || isGroupComp)) {
				// Traced from the condition: a FETCHFIELD child fails the first test, so it always
				// reaches the update branch. Any child type other than FETCHFIELD and
				// FETCH_ENDLESS_VALUE always gives an assignment. A FETCH_ENDLESS_VALUE child
				// gives an assignment only for INPUT or a group component.
				return new AssignmentStatementValidator(referencer, statementTree);
			} else {
				// Reached for FETCHFIELD children and for non-INPUT, non-group FETCH_ENDLESS_VALUE
				// children.
				return new UpdateStatementValidator(referencer, statementTree);
			}
		} else if (treeType == ApplicationParser.IF) {
			return new IFStatementValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.ELSE_IF) {
			return new ElseIFStatementValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.ELSE) {
			return new ElseStatementValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.FOR_EACH_RECORD || treeType == ApplicationParser.FOR_EACH) {
			// Both loop forms share one validator; the index-based loop FOR_EACH_INDEX is handled
			// separately further down.
			return new RecordIteratorValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.TASK) {
			// TASK nodes are split again by the called function's name.
			return clientCallFunctionValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.INSERT) {
			return new InsertRecordValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.CLIENT_TASK) {
			// CLIENT_TASK is a wrapper, and the choice is made from its first child.
			return clientDebuggerValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.SENDMAIL) {
			return new MailStatementValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.SEND_SMS) {
			return new SMSValidator(referencer, statementTree);

		} else if (treeType == ApplicationParser.PUSH_NOTIFY) {
			return new PushNotificationValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.BREAK) {
			return new BreakStatementValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.CONTINUE) {
			return new ContinueStatementValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.RETURN) {
			// RETURN nodes are validated by BranchingStatementValidator.
			return new BranchingStatementValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.TERMINATE) {
			return new TerminateStatementValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.DELETE) {
			return new DeleteStatementValidator(referencer, statementTree);
		} else if (treeType == ApplicationParser.SHARE) {
			return new ShareTaskValidator(referencer, statementTree);

		}else if (treeType == ApplicationParser.FOR_EACH_INDEX) {
			return new ListIndexIteratorValidator(referencer, statementTree);

		}else if (treeType == ApplicationParser.TRY_CATCH) {
			return new RecoverStatementValidator(referencer, statementTree);

		}else if (treeType == ApplicationParser.LINE_COMMENT || treeType == ApplicationParser.BLOCK_COMMENT) {
			// Line and block comments share one validator.
			return new CommentTaskValidator(referencer, statementTree);

		}else if (treeType == ApplicationParser.HTML_EXPR || treeType == ApplicationParser.PAGE_EXPR  || treeType ==  ApplicationParser.PAGE_BLOCK) {

			// Validate the page expression held inside the wrapping node
			if(treeType == ApplicationParser.PAGE_BLOCK) {
				// Only the first HTML_EXPR child is validated. Any later ones are ignored.
				statementTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.HTML_EXPR);
			}
			
			// For PAGE_BLOCK the tree passed here is the extracted HTML_EXPR child. If the block
			// has no such child, ANTLR's getFirstChildWithType returns null and that null is
			// passed on.
			return new PageExprValidator(referencer, statementTree);
		} else if(treeType == ApplicationParser.CUSTOM_STATEMENT) {
			return new CustomStatementValidator(referencer, statementTree);
		} else if(treeType == ApplicationParser.INVOKEURL) {
			return new InvokeUrlValidator(referencer, statementTree);
		} else if(treeType == ApplicationParser.INVOKE_INTEGRATION) {
			return new InvokeIntegrationTaskValidator(referencer, statementTree);
		} else {
			// Fallback for every token type not matched above.
			return new StatementValidatorImpl(referencer, statementTree);
		}
	}
	
	/**
	 * The validator is given the wrapper's first child, not the CLIENT_TASK node itself. A
	 * DEBUGGER child gets the debugger validator; any other child is treated as a client task.
	 */
	public StatementValidator clientDebuggerValidator(DelugeReferencer referencer, CommonTree statementTree) {
		CommonTree clientTree = (CommonTree) statementTree.getChild(0);
		if (clientTree.getType() == ApplicationParser.DEBUGGER) {
			return new DebuggerStatementValidator(referencer, clientTree);
		}else {
			return new ClientTaskValidator(referencer, clientTree);
		}
	}
	/**
	 * The first child's text is checked against the built-in client call functions. Unlike
	 * clientDebuggerValidator, both branches receive the whole TASK node.
	 */
	public StatementValidator clientCallFunctionValidator(DelugeReferencer referencer, CommonTree statementTree) {
		if (BuiltInFunctions.isClientCallFunction(statementTree.getChild(0).getText())) {
			return new ClientTaskValidator(referencer, statementTree);
		}else {
			return new CallFunctionValidator(referencer, statementTree);
		}
	}

	/**
	 * May return null; it is passed unchanged into every referencer binding.
	 */
	private SymbolTable getSymbolTable() {
		return this.appBean;
	}

	/**
	 * Binds with no view.
	 */
	private DelugeReferencer initDelugeReferencer(SymbolTable symTable) {
		return initDelugeReferencer(symTable, null);
	}

	/**
	 * Reusing the existing object means validators returned by earlier calls see the new symbol
	 * table and view too.
	 */
	private DelugeReferencer initDelugeReferencer(SymbolTable symTable, NView nview) {
		if (referencer == null) {
			referencer = new DelugeReferencer(symTable, nview);
		} else {
			referencer.setSymTableNView(symTable, nview);
		}
		return referencer;
	}
	/**
	 * After binding, the referencer's expression generator is replaced by one built on
	 * MetaDataTemplateByLabelName.
	 */
	private DelugeReferencer initiDelugeReferencerWithLabelGen(SymbolTable symTable,NView nview) {
		referencer = initDelugeReferencer(symTable, nview);
		referencer.setExpGenerator(ExpressionGenerator.getInstance(referencer, MetaDataTemplateByLabelName.getInstance(referencer)));
		return referencer;
	}

	/**
	 * Validation mode: the view comes from the WorkflowValidator, and the referencer loads the
	 * function, webhook and datatype services that the validators use.
	 */
	public StatementValidator getStatementValidator(WorkflowValidator workflowValidator, CommonTree statementTree, WorkFlowSymbolTable wfSymTable, ClientInterface external, FunctionEngine functionEngine, WebhookEngine webHookEngine, DatatypeFactory datatypeFactory) {

		// Setup and dependency loading must come before getStatementInstance, since the validator
		// captures this referencer and ASSIGNMENT reads its view.
		referencer = initDelugeReferencer(getSymbolTable(), workflowValidator.getNView());
		referencer.loadValidatorDependencies(workflowValidator, wfSymTable, external, functionEngine, webHookEngine, datatypeFactory);

		return getStatementInstance(statementTree);

	}


	/**
	 * Template-generation mode: the view comes from the WorkflowGenerator and the template
	 * syntaxes are loaded into the referencer before dispatch.
	 */
	public StatementValidator getStatementTemplateInstance(WorkflowGenerator workflowGenerator, CommonTree statementTree, DelugeSyntaxes template, WorkFlowSymbolTable wfSymTable, ClientInterface external) {

		referencer = initDelugeReferencer(getSymbolTable(), workflowGenerator.getNView());
		referencer.loadTemplateDependencies(workflowGenerator, wfSymTable, template, external);

		return getStatementInstance(statementTree);

	}

	/**
	 * JSON-generation mode. It takes the template after the workflow symbol table, unlike
	 * getStatementTemplateInstance, so callers must match this argument order.
	 */
	public StatementValidator getStatementJSONInstance(WorkflowGeneratorAsJSON workflowGeneratorASJSON, CommonTree statementTree, WorkFlowSymbolTable wfSymTable, DelugeSyntaxes template, ClientInterface external) {

		referencer = initDelugeReferencer(getSymbolTable(), workflowGeneratorASJSON.getNView());
		referencer.loadTemplateAsJSONDependencies(workflowGeneratorASJSON, wfSymTable, template, external);

		return getStatementInstance(statementTree);

	}

	/**
	 * Analysis mode takes no WorkFlowSymbolTable. The referencer is loaded with the analyzer, tree
	 * optimizer, system properties and external interface instead.
	 */
	public StatementValidator getStatementAnalyzer(WorkflowAnalyzer workflowAnalayzer, CommonTree statementTree, TreeOptimizerReferrals optimizer, SystemProperties sysProp, ExternalInterface external) {

		referencer = initDelugeReferencer(getSymbolTable(), workflowAnalayzer.getNView());
		referencer.loadAnalyzerDependencies(workflowAnalayzer, optimizer, sysProp, external);

		return getStatementInstance(statementTree);

	}
	
	
	/**
	 * Same as getStatementTemplateInstance, except that the referencer's expression generator
	 * writes link names.
	 */
	public StatementValidator getStatementTemplateInstanceByName(WorkflowGenerator workflowGenerator, CommonTree statementTree, DelugeSyntaxes template, WorkFlowSymbolTable wfSymTable, ClientInterface external) {

		referencer = initDelugeReferencer(getSymbolTable(), workflowGenerator.getNView());
		referencer.loadTemplateDependencies(workflowGenerator, wfSymTable, template, external);
		// Runs after the template dependencies are loaded, so the label-name expression generator
		// is the last one set. The rebinding inside it reuses the same symbol table and view,
		// which leaves them unchanged.
		referencer = initiDelugeReferencerWithLabelGen(getSymbolTable(), workflowGenerator.getNView());

		return getStatementInstance(statementTree);

	}

}
