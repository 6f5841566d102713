package com.zoho.deluge.util;

import com.zoho.deluge.execute.adaptor.WorkflowAdaptor;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.grammar.ExpressionLexer;
import com.zoho.workengine.parser.tool.ANTLRCaseInSensitiveStringStream;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

/**
 * Parses scripts into the trees the rest of the engine reads. The first syntax error is thrown as
 * a RecognitionException that carries its line.
 */
public class ParserUtil
{
	private interface EntryRule
	{
		ParserRuleReturnScope parse(ApplicationParser parser) throws RecognitionException;
	}

	/**
	 * The root's children are the statements.
	 */
	public static CommonTree parseWorkflow(String script) throws RecognitionException
	{
		return parse(script, false, parser -> parser.workflow());
	}

	/**
	 * Child 0 of the root is the function: it holds the statements (6), the return type (35) and
	 * the parameters (32).
	 */
	public static CommonTree parseUserDefinedWorkflow(String script) throws RecognitionException
	{
		return parse(script, false, parser -> parser.functionScript());
	}

	/**
	 * Child 0 of child 0 of the root is the page: it holds the statements (6) and the parameters (32).
	 */
	public static CommonTree parseWorkflowPage(String script) throws RecognitionException
	{
		return parse(script, true, parser -> parser.pageScript());
	}

	/**
	 * The criteria expression under a CRITERIA (8) node.
	 */
	public static CommonTree parseCriteria(String criteria) throws RecognitionException
	{
		return parse(criteria, false, parser -> parser.criteria());
	}

	private static CommonTree parse(String script, boolean page, EntryRule rule) throws RecognitionException
	{
		ExpressionLexer lexer = new ExpressionLexer(new ANTLRCaseInSensitiveStringStream(script));
		lexer.page = page;
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		ApplicationParser parser = new ApplicationParser(tokens);
		parser.setTreeAdaptor(new WorkflowAdaptor(tokens));
		CommonTree tree;
		try
		{
			tree = (CommonTree) rule.parse(parser).getTree();
		}
		catch(RecognitionException ex)
		{
			// A character the lexer could not read comes first, since it caused what followed.
			throw lexer.firstError != null ? lexer.firstError : ex;
		}
		if(lexer.firstError != null)
		{
			throw lexer.firstError;
		}
		return tree;
	}
}
