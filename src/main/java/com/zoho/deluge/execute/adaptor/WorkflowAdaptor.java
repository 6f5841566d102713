/*
 * Supplies an ANTLR tree adaptor that builds BasicCommonTree nodes and rewrites some subtrees
 * while the parser attaches them, so all restructuring happens inside addChild. Function and call
 * nodes are reshaped by correctFunction into a name node that holds its arguments, namespace parts
 * are joined into one identifier, and signed constants collapse into one token. Children of an
 * HTML_EXPR parent become "+" chains that join literal text with embedded expressions. The literal
 * text is read back from the shared token stream by getCompleteString and getStringTillToken.
 * Quoted text is re-lexed and re-parsed with a fresh adaptor that applies the same rewriting.
 */
package com.zoho.deluge.execute.adaptor;

import com.zoho.deluge.tree.BasicCommonTree;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.grammar.ApplicationParser_ExpressionParser;
import com.zoho.workengine.parser.grammar.ExpressionLexer;
import com.zoho.workengine.parser.tool.ANTLRCaseInSensitiveStringStream;

import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;

public class WorkflowAdaptor extends CommonTreeAdaptor
{
	/**
	 * Every start and stop index on the nodes is resolved against this stream, so it must be the
	 * stream the parser is reading.
	 */
	CommonTokenStream tokenStream = null;
	
	public WorkflowAdaptor(CommonTokenStream tokenStream) 
	{
		this.tokenStream = tokenStream;
	}
	
	public Object create(Token payload) // override which tree we use
	{
		// Parser-built nodes and the nodes rebuilt in addChild share this tree type.
		return new BasicCommonTree(payload);
	}
	
	@Override
	public void addChild(Object t, Object child)
	{
		CommonTree parentNode = ((CommonTree)t);
		CommonTree childNode = (CommonTree)child;
		boolean isAddObj = true;
		// A type of -1 marks a null or nil list-root node, so such a node never matches any
		// token-type branch below.
		int parentType = parentNode != null && !parentNode.isNil() ? parentNode.getType() : -1;
		int childType = childNode != null && !childNode.isNil() ? childNode.getType() : -1;
		// Branches are exclusive and tested in order, so a FUNCTION child under a TASK parent
		// takes this branch and not the general FUNCTION branch.
		if(parentType == ApplicationParser.TASK)
		{
			childNode = correctFunction(childNode, true);
		}
		else if(parentType == ApplicationParser.FUNCTION_LIST && childType == ApplicationParser.FUNCTION)
		{
			// Builds a qualified name from child 0 and its NAMESPACE child, for example namespace
			// "util" and name "run" give "util.run". The child is still attached as it is.
			CommonTree childTree = (CommonTree) childNode.getChild(0);
			String functionName = childTree.getText();
			CommonTree nameSpaceTree = (CommonTree) childTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
			
			if(nameSpaceTree != null)
			{
				String nameSpace = nameSpaceTree.getChild(0).getText();
				functionName = nameSpace != null ? nameSpace + "." +functionName : functionName;
			}
		}	
		else if(!parentNode.isNil() && (childType == ApplicationParser.FUNCTION)) //Correcting function structure
		{
			// The FUNCTION node's token range is copied onto its first child before reshaping, so
			// correctFunction can carry that range onto the new FUNCTION wrapper.
			CommonTree tempTree = (CommonTree) childNode.getChild(0);
			int srtInd = childNode.getTokenStartIndex();
			int stopInd = childNode.getTokenStopIndex();
			tempTree.setTokenStartIndex(srtInd);
			tempTree.setTokenStopIndex(stopInd);
			childNode = correctFunction(tempTree, false);
		}
		else if((parentType == ApplicationParser.FUNCTION) && (childType == ApplicationParser.CALL))
		{
			// With isTask true, the CALL becomes a bare IDENTIFIER node that holds its arguments,
			// with no FUNCTION wrapper.
			childNode = correctFunction(childNode, true);
		}
		else if(childType == ApplicationParser.NAMESPACE) //Converting NameSpace
		{
			childNode = convertProperNameSpace(childNode);
		}
		else if(childType == ApplicationParser.SIGNED_CONSTANT)
		{
			// A sign and the constant after it, for example "-" and "5", merge into one token "-5"
			// that takes the constant's type from child 1.
			String val = childNode.getChild(0).getText() + childNode.getChild(1).getText();
			childNode = new BasicCommonTree(new CommonToken(childNode.getChild(1).getType(), val));
		}
		else if(parentType == ApplicationParser.HTML_EXPR && (childType != ApplicationParser.PAGE_ELEMENT && childType != ApplicationParser.PAGE_ELEMENT_2))
		{
			CommonTree childTree = null;
			int tokenStartInd = childNode.getTokenStartIndex();
			int tokenStopInd = childNode.getTokenStopIndex();
			int childCnt = childNode.getChildCount();
			// Only the first SCRIPTLET child and the first STRING child, or failing that the first
			// DATE child, decide which of the three cases below applies.
			CommonTree scriptLetTree = (CommonTree) childNode.getFirstChildWithType(ApplicationParser.SCRIPTLET);
			CommonTree constantTree = (CommonTree) childNode.getFirstChildWithType(ApplicationParser.STRING);
			
			if(constantTree == null)
				constantTree = (CommonTree) childNode.getFirstChildWithType(ApplicationParser.DATE);	
			
			if(childNode.getType() != ApplicationParser.SCRIPTLET && childNode.getType() != ApplicationParser.STRING && childNode.getType() != ApplicationParser.DATE && scriptLetTree == null && constantTree == null)
			{
				// The child's whole token range is flattened into a single STRING literal.
				String value = getCompleteString(tokenStream.getTokens(tokenStartInd, tokenStopInd));
				// With no newline, or a newline at index 0, the whole value is treated as its
				// first line.
				int ind = value.indexOf("\n");
				ind = ind <= 0 ? value.length() : ind;
				
				String tmpValue = value.substring(0, ind);
				tmpValue = tmpValue.replaceAll( "[^a-zA-Z0-9]", "" );
				
				if(tmpValue.length() < 0)
				{
					value = value.substring(ind, value.length());
				}
				childNode =  new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value));
			}
			else if(childNode.getType() != ApplicationParser.STRING && childNode.getType() != ApplicationParser.DATE)
			{
				// Text between the children is rebuilt as STRING literals and chained with the
				// children under "+" nodes.
				if(childCnt > 1)
				{
					// tmpStartInd marks where the next stretch of literal source text begins, and
					// each handled child moves it forward.
					int tmpStartInd = tokenStartInd;
					int tmpEndInd = tokenStopInd;
					childTree = new BasicCommonTree(new CommonToken(ApplicationParser.PLUS, "+"));
					
					for(int exprInd = 0; exprInd < childCnt; exprInd++)
					{
						CommonTree eachNode = (CommonTree) childNode.getChild(exprInd);
												
						if(eachNode.getType() == ApplicationParser.SCRIPTLET)
						{
							// Literal text runs up to the scriptlet's start index.
							// getCompleteString drops the scriptlet marker tokens, so only plain
							// text is kept.
							tmpEndInd = eachNode.getTokenStartIndex();
							String value = getCompleteString(tokenStream.getTokens(tmpStartInd, tmpEndInd));
							childTree = populateChildNodes(childTree, new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value)));
							childTree = populateChildNodes(childTree, eachNode);
							// The next stretch starts at the scriptlet's own stop index, not one
							// past it.
							tmpStartInd = eachNode.getTokenStopIndex();
						}
						else if(eachNode.getType() == ApplicationParser.STRING || eachNode.getType() == ApplicationParser.DATE)
						{
							// The text before a quoted literal ends one token before it. The
							// opening quote is added to that text, so the quote character stays in
							// the output as literal text.
							tmpEndInd = eachNode.getTokenStartIndex() - 1;
							String value = getCompleteString(tokenStream.getTokens(tmpStartInd, tmpEndInd));
							String sep = eachNode.getType() == ApplicationParser.DATE ? "'" : "\"";
							childTree = populateChildNodes(childTree, new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value + sep)));
							
							String tmp = eachNode.getText();
							// The literal's surrounding quote characters are stripped before its
							// contents are parsed again.
							tmp = tmp.substring(1, tmp.length() - 1);
							
							// an expression opened inside the string continues in the following nodes
							if(tmp.contains("<%=") && !tmp.contains("%>"))
							{
								tmp = tmp + sep;
								
								// Source text of the following children is appended until a "%>"
								// appears or the children run out. exprInd moves forward too, so
								// those children are not visited again by the outer loop.
								while(tmp.contains("<%=") && !tmp.contains("%>") && exprInd < childCnt - 1)
								{
									exprInd++;
									tmp = tmp + getCompleteString(tokenStream.getTokens(eachNode.getTokenStopIndex() + 1, childNode.getChild(exprInd).getTokenStopIndex()));
									eachNode = (CommonTree) childNode.getChild(exprInd);
								}
								// Drops the last character of the joined text.
								tmp = tmp.substring(0, tmp.length() - 1);
							}
							
							try {
								// The contents plus the closing quote are lexed and parsed as an
								// inline HTML expression. This local tokenStream hides the field
								// only inside this block. If parsing fails, the chain stays as it
								// was.
								ExpressionLexer expLex = new ExpressionLexer(new ANTLRCaseInSensitiveStringStream(tmp + sep));
								CommonTokenStream tokenStream = new CommonTokenStream(expLex);
								ApplicationParser expParser = new ApplicationParser(tokenStream);
								WorkflowAdaptor workEngineTreeadap = new WorkflowAdaptor(tokenStream);
								expParser.setTreeAdaptor(workEngineTreeadap);
								
								ApplicationParser_ExpressionParser.inlineHtmlExpr_return inlineHtml = expParser.inlineHtmlExpr();
								CommonTree htmlExprTree = (CommonTree) inlineHtml.getTree();
								CommonTree parentTree = new BasicCommonTree(new CommonToken(ApplicationParser.HTML_EXPR, "HTML_EXPR"));
								
								// Adding under an HTML_EXPR parent runs this same rewriting on the
								// inner tree, and child 0 is the rewritten result.
								workEngineTreeadap.addChild(parentTree, htmlExprTree);
								childTree = populateChildNodes(childTree, (CommonTree) parentTree.getChild(0));
							}
							catch (Exception e) {}
							
							// Literal text resumes right after the last child taken in by the
							// merge loop.
							tmpStartInd = eachNode.getTokenStopIndex() + 1;
						}
						else if(exprInd == (childCnt - 1))
						{
							// Only the last child picks up the trailing text up to the end of the
							// HTML child's range. An empty result adds nothing.
							tmpEndInd = childNode.getTokenStopIndex();
							String value = getCompleteString(tokenStream.getTokens(tmpStartInd, tmpEndInd));
							
							if(!value.isEmpty())
							{
								childTree = populateChildNodes(childTree, new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value)));
							}
						}
					}
					
					// A "+" node with a single operand is replaced by that operand.
					if(childTree.getType() == ApplicationParser.PLUS && childTree.getChildCount() == 1)
						childTree = (CommonTree) childTree.getChild(0);
					
					childNode = childTree;
				}
				else if(childNode.getType() == ApplicationParser.SCRIPTLET && childCnt > 1)
				{
					// The first two tokens and the last token of the scriptlet's range are left
					// out before the leading and trailing text is searched.
					List<CommonToken> tokens = tokenStream.getTokens(childNode.getTokenStartIndex() + 2, childNode.getTokenStopIndex() - 1);
					// Text before the first SCRIPTLET_START becomes a literal placed in front of
					// the scriptlet.
					String value = getStringTillToken(tokens, ApplicationParser.SCRIPTLET_START, false);
					
					if(value.length() > 0)
					{
						CommonTree tmpTree = new BasicCommonTree(new CommonToken(ApplicationParser.PLUS, "+"));
						childTree = new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value));
						tmpTree.addChild(childTree);
						tmpTree.addChild(childNode);
						childNode = tmpTree;
					}
					
					// Scanning from the end, text after the last SCRIPTLET_END becomes a literal
					// placed after the scriptlet. Token texts are joined in reverse order.
					value = getStringTillToken(tokens, ApplicationParser.SCRIPTLET_END, true);
					
					if(value.length() > 0)
					{
						CommonTree tmpTree = new BasicCommonTree(new CommonToken(ApplicationParser.PLUS, "+"));
						tmpTree.addChild(childNode);
						childTree = new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value));
						tmpTree.addChild(childTree);
						childNode = tmpTree;
					}
				}
			}
			else
			{
				String nodeVal = childNode.getText();
				List<CommonToken> tokens = tokenStream.getTokens(childNode.getTokenStartIndex(), childNode.getTokenStopIndex());
				// The child is itself a STRING or DATE here. The text before its opening quote
				// becomes the first operand, followed by the quote character.
				String sep = childNode.getType() == ApplicationParser.DATE ? "'" : "\"";
				String value = getStringTillToken(tokens, sep, false);
				value = value + sep;
				
				if(value.length() > 0)
				{
					CommonTree tmpTree = new BasicCommonTree(new CommonToken(ApplicationParser.PLUS, "+"));
					childTree = new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value));
					tmpTree.addChild(childTree);
					childNode = tmpTree;
				}
				
				nodeVal = nodeVal.substring(1, nodeVal.length() - 1);
				
				// Contents that are blank or only whitespace are not parsed again, so just the
				// surrounding text is kept.
				if(nodeVal.trim().length() > 0)
				{
					try {
						ExpressionLexer expLex = new ExpressionLexer(new ANTLRCaseInSensitiveStringStream(nodeVal + sep));
						CommonTokenStream tokenStream = new CommonTokenStream(expLex);
						ApplicationParser expParser = new ApplicationParser(tokenStream);
						WorkflowAdaptor workEngineTreeadap = new WorkflowAdaptor(tokenStream);
						expParser.setTreeAdaptor(workEngineTreeadap);
						
						ApplicationParser_ExpressionParser.inlineHtmlExpr_return inlineHtml = expParser.inlineHtmlExpr();
						CommonTree htmlExprTree = (CommonTree) inlineHtml.getTree();
						CommonTree parentTree = new BasicCommonTree(new CommonToken(ApplicationParser.HTML_EXPR, "HTML_EXPR"));
						
						workEngineTreeadap.addChild(parentTree, htmlExprTree);
						childNode = populateChildNodes(childNode, (CommonTree) parentTree.getChild(0));
					}
					catch (Exception e) {}
				}
				
				// Text after the closing quote is collected by scanning backwards from the end of
				// the child's tokens.
				value = getStringTillToken(tokens, sep, true);
				
				if(value.length() > 0)
				{
					CommonTree tmpTree = new BasicCommonTree(new CommonToken(ApplicationParser.PLUS, "+"));
					tmpTree.addChild(childNode);
					childTree = new BasicCommonTree(new CommonToken(ApplicationParser.STRING, value));
					tmpTree.addChild(childTree);
					childNode = tmpTree;
				}
				
				if(childNode.getType() == ApplicationParser.PLUS && childNode.getChildCount() == 1)
					childNode = (CommonTree) childNode.getChild(0);
			}
		}
		
		// Every branch falls through to here and attaches childNode, which may have been replaced.
		if(isAddObj)
			super.addChild(parentNode, childNode);
	}
	
	/**
	 * Several children have their texts joined, with no separator, into one IDENTIFIER node. For
	 * example, "a", ".", "b" gives "a.b". The original source range is then reapplied.
	 */
	private CommonTree convertProperNameSpace(CommonTree nameSpaceTree)
	{
		int strInd = nameSpaceTree.getTokenStartIndex();
		int stopInd = nameSpaceTree.getTokenStopIndex();
		
		// A namespace with a single child keeps that child, and only its range is written back.
		if(nameSpaceTree.getChildCount() > 1)
		{
			String nameSpace = "";
			for(int nameSpaceInd = 0; nameSpaceInd < nameSpaceTree.getChildCount(); nameSpaceInd++)
			{
				nameSpace = nameSpace + nameSpaceTree.getChild(nameSpaceInd).getText();
			}
			nameSpaceTree.replaceChildren(0, nameSpaceTree.getChildCount() - 1, new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, nameSpace)));
		}
		
		nameSpaceTree.setTokenStartIndex(strInd);
		nameSpaceTree.setTokenStopIndex(stopInd);
		return nameSpaceTree;
	}
	
	/**
	 * Rebuilds a call as an IDENTIFIER node named after the function, with the arguments as its
	 * children. For FUNCTION and CALL nodes, child 0 is the name and is skipped. If isTask is true,
	 * the bare name node is returned. Otherwise it is wrapped in a FUNCTION node that keeps
	 * the original range.
	 */
	private CommonTree correctFunction(CommonTree functionTree, boolean isTask)
	{
		int strtInd = functionTree.getTokenStartIndex();
		int stopInd = functionTree.getTokenStopIndex();
		String functionName = functionTree.getText();
		int startInd = 0;
		
		if(functionTree.getType() == ApplicationParser.FUNCTION || functionTree.getType() == ApplicationParser.CALL)
		{
			functionName = functionTree.getChild(0).getText();
			startInd = 1;
		}
		
		CommonToken funcToken = new CommonToken(ApplicationParser.FUNCTION, "FUNCTION");
		CommonToken funcNameToken = new CommonToken(ApplicationParser.IDENTIFIER, functionName);
		// The line number is copied only when it is positive. Otherwise the new tokens keep their
		// default line.
		int line = functionTree.getLine();
		
		if(line > 0)
		{
			funcToken.setLine(line);
			funcNameToken.setLine(line);
		}
		
		CommonTree funcNode = new BasicCommonTree(funcToken);
		CommonTree newFuncTree = new BasicCommonTree(funcNameToken);
		
		for(int i = startInd; i < functionTree.getChildCount(); i++)
		{
			CommonTree argNode = (CommonTree) functionTree.getChild(i);
			
			// Nested CALL arguments are rebuilt into wrapped FUNCTION nodes at any depth. Other
			// arguments are moved over as they are.
			if(argNode.getType() == ApplicationParser.CALL) //if argument is function correcting it
			{
				argNode = correctFunction(argNode, false);
			}
			newFuncTree.addChild(argNode);
		}
		
		if(isTask)
		{
			return newFuncTree;
		}
		
		funcNode.addChild(newFuncTree);
		// Only the wrapper gets the original token range. The name node has none set here.
		funcNode.setTokenStartIndex(strtInd);
		funcNode.setTokenStopIndex(stopInd);
		return funcNode;
	}
	
	/**
	 * Appends nodeVal to a "+" chain, merging adjacent STRING literals into one. A null tree, or
	 * one that already has two operands, becomes the first operand of a new "+" node, so the chain
	 * grows to the left.
	 */
	public CommonTree populateChildNodes(CommonTree childTree, CommonTree nodeVal)
	{
		boolean isAdded = false;
		
		// A STRING second operand absorbs a STRING nodeVal, for example (+ x "a") given "b"
		// becomes (+ x "ab").
		if(childTree != null && childTree.getChildCount() == 2 && childTree.getChild(1).getType() == ApplicationParser.STRING && nodeVal.getType() == ApplicationParser.STRING)
		{
			CommonTree siblingTree = new BasicCommonTree(new CommonToken(ApplicationParser.STRING, childTree.getChild(1).getText() + nodeVal.getText()));
			childTree.setChild(1, siblingTree);
			isAdded = true;
		}
		
		// A node already holding two operands becomes the first operand of a new "+", for example
		// (+ x y) given z becomes (+ (+ x y) z).
		if((childTree == null || childTree.getChildCount() >= 2) && !isAdded)
		{
			CommonTree tmpTree = new BasicCommonTree(new CommonToken(ApplicationParser.PLUS, "+"));
			tmpTree.addChild(childTree);
			childTree = tmpTree;
		}
		
		CommonTree siblingTree = (CommonTree) childTree.getChild(0);
		
		// A STRING first operand absorbs a STRING nodeVal, for example a "+" holding only "ab"
		// given "c" becomes a "+" holding "abc".
		if(childTree.getChildCount() > 0 && siblingTree.getType() == ApplicationParser.STRING && nodeVal.getType() == ApplicationParser.STRING)
		{
			siblingTree = new BasicCommonTree(new CommonToken(ApplicationParser.STRING, siblingTree.getText() + nodeVal.getText()));
			childTree.setChild(0, siblingTree);
		}
		else if(!isAdded)
		{
			childTree.addChild(nodeVal);
		}
		
		return childTree;
	}
	
	/**
	 * Joins the token texts in order, leaving out SCRIPTLET, SCRIPTLET_START and SCRIPTLET_END. A null
	 * list gives "".
	 */
	public String getCompleteString(List<CommonToken> tokensList)
	{
		String value = "";
		
		if(tokensList == null)
		{
			return value;
		}
		else
		{
			for(int i = 0; i < tokensList.size(); i++)
			{
				CommonToken tk = tokensList.get(i);
				int tkType = tk.getType();
				
				if(tkType != ApplicationParser.SCRIPTLET && tkType != ApplicationParser.SCRIPTLET_START && tkType != ApplicationParser.SCRIPTLET_END)
				{
					value = value + tk.getText();
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Joins token texts until the first token of tokenType, which is not included. For tokens
	 * "a","b",X,"c" where X has that type, a forward scan gives "ab" and a reverse scan gives "c".
	 * Texts are appended in scan order, so a reverse scan of "c","d" gives "dc". A null list is
	 * not accepted.
	 */
	public String getStringTillToken(List<CommonToken> tokensList, int tokenType, boolean isReverse)
	{
		String value = "";
		int totalToken = tokensList.size();
		
		for(int i = 0; i < totalToken; i++)
		{
			int ind = isReverse ?  totalToken - (i + 1) : i;
			CommonToken tk = tokensList.get(ind);
			int tkType = tk.getType();
			
			if(tkType == tokenType)
				break;
			else
				value = value + tk.getText();
		}
		
		return value;
	}
	
	public String getStringTillToken(List<CommonToken> tokensList, String stillVal, boolean isReverse)
	{
		// For a quote character, a token that ends with it also stops the scan. For any other
		// value, only a token that equals it or starts with it stops the scan.
		boolean isSpecialChar = stillVal.equals("\"") || stillVal.equals("\'");
		String value = "";
		int totalToken = tokensList.size();
		
		for(int i = 0; i < totalToken; i++)
		{
			int ind = isReverse ? totalToken - (i + 1) : i;
			CommonToken tk = tokensList.get(ind);
			String tkVal = tk.getText();
			
			// For example, with stillVal "\"", a token "\"abc\"" starts with the quote and ends
			// the scan before its text is added.
			if(tkVal.equals(stillVal) || (tkVal.startsWith(stillVal) || (tkVal.endsWith(stillVal) && isSpecialChar)))
				break;
			else
				value = value + tk.getText();
		}
		
		return value;
	}
}
