/*
 * Turns parser expression trees into script text. getExpressionString dispatches on the node type
 * to builders for function calls, fetches, inserts, aggregates, list, map and collection literals,
 * field paths and invoke blocks. getCriteriaString handles boolean, relational and date criteria,
 * and the two methods recurse into each other. Most builders fill a HashMap keyed by placeholders
 * such as <FUNCTION> or <PARAMETERS> and pass it with a syntax pattern from getTemplate() to
 * getSyntaxDef. Field, form and service names are resolved through NView objects and turned into
 * ID strings by the MetaDataTemplate, while form and symbol-table context is read from the
 * referencer on each call. Connection arguments are replaced by connected service ids, which are
 * also recorded in the workflow symbol table as a side effect.
 */
package com.zoho.deluge.generator;

import com.zoho.deluge.connections.IConnections;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.function.DelugeFunctions;
import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.util.Util;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeFunctionsExtractor;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.core.engine.function.ParamDetails;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;
import com.zoho.workengine.parser.util.BuiltInFunctions;
import com.zoho.workengine.parser.util.OperatorConstants;
import com.zoho.workengine.services.config.Function;
import com.zoho.workengine.services.config.ServicesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

/**
 * Builds script text from ANTLR expression trees. Syntax templates come from the referencer's
 * DelugeSyntaxes, and IDs for forms, fields, services and views come from the MetaDataTemplate.
 * Node types are matched by the parser's token types, so each branch depends on the tree shape
 * the parser produces for that type.
 */
public class ExpressionGenerator
{
	/**
	 * Shared by all instances. Several catch blocks below log here and let generation go on
	 * instead of rethrowing, so a failed lookup or load shows up only in the log and in the
	 * partial output.
	 */
	private static Logger logger = Logger.getLogger(ExpressionGenerator.class.getName());
    /**
     * Gives access to all generation context: the app symbol table, the current and related NView,
     * the workflow symbol table, the syntax template and the connection interfaces. None of it is
     * cached here, so each helper call reads the referencer's current state.
     */
    private DelugeReferencer reference = null;
    /**
     * Turns NView, component, service, view and report references into the ID strings that are
     * written into the output. Every getXxxID helper and getValueForId delegates to it.
     */
    MetaDataTemplate metaDataTemplate = null;
    
    ExpressionGenerator(DelugeReferencer reference, MetaDataTemplate metaDataTemplate)
    {
        this.reference = reference;
        this.metaDataTemplate = metaDataTemplate;
    }

    /**
     * Public factory, because the constructor is package-private. Each call builds a new generator
     * that keeps only the two given references, plus the shared static logger.
     */
    public static ExpressionGenerator getInstance(DelugeReferencer reference, MetaDataTemplate metaDataTemplate)
    {
        return new ExpressionGenerator(reference, metaDataTemplate);
    }

    /**
     * Returns the same object as the private getSymbolTable(). getListDeclare uses it to check
     * isMigration.
     */
    public SymbolTable getAppBean()
    {
        return reference.getSymbolTable();
    }

    public DelugeReferencer getReferencer()
    {
        return reference;
    }
    
    public String getCriteriaString(CommonTree criteriaTree)
    {
        // Resolves field names against the current form from the referencer. When that form is
        // null, bare names are not mapped to IDs.
        return getCriteriaString(criteriaTree, getNView());
    }

    public String getCriteriaString(CommonTree criteriaTree, NView formBean)
    {
        // Starts as a left-hand operand, so a FETCH_ENDLESS_VALUE on a lookup field at the top
        // level can still be expanded into its lookup path.
        return getCriteriaString(criteriaTree, formBean, Boolean.TRUE.booleanValue());
    }

    /**
     * isLeftExpr is true for the left operand of a relational operator and false for its right.
     * Only the single-child FETCH_ENDLESS_VALUE branch reads it. The one-operand relational and
     * NOT branches pass it on, and the other branches reset it, so a lookup path is expanded only
     * on the left. formBean may be null, which turns off the leaf-to-ID mapping.
     */
    public String getCriteriaString(CommonTree criteriaTree, NView formBean, boolean isLeftExpr)
    {
        //If the formula variable tree has no children and it is a valid component, return its FormCompLinkName
        if((criteriaTree.getChildCount() > 0) ||
                    (formBean == null) || !formBean.hasNViewComp(criteriaTree.getText()))
        {
        }
        else
        {
            // A childless node that names a component of formBean becomes that component's ID at
            // once. For example, a leaf Name in a form with a Name field returns the ID string for
            // Name. Every other node falls through to the shape checks below.
            return getFormCompID(formBean, criteriaTree.getText());
        }
        
        // Single-child nodes cover wrapped operators, negation, lookup values, input fields and
        // method calls on a field.
        if(criteriaTree.getChildCount() == 1)
        {
            int operator = criteriaTree.getType();
            
            if((operator == ApplicationParser.RELATIONAL_OP) || (operator == ApplicationParser.EQUALS_EQUALS) || (operator == ApplicationParser.IN) || (operator == ApplicationParser.ASSIGN)
                        || (operator == ApplicationParser.NOT_EQUALS) || (operator == ApplicationParser.NOT_IN))
            {
                // A relational, equality, IN, NOT_IN or assignment node with only one operand has
                // nothing to place the operator between, so only the operand is rendered, with
                // isLeftExpr passed on.
                return getCriteriaString((CommonTree) criteriaTree.getChild(0),
                            formBean, isLeftExpr);
            }
            else if(operator == ApplicationParser.NOT)
            {
                CommonTree subCriTree = (CommonTree) criteriaTree.getChild(0);
                String criteriaStr = getCriteriaString(subCriTree, formBean, isLeftExpr);
                // Brackets a binary operand of type OR or AND so the leading "!" applies to the
                // whole expression and not just its left part.
                if((subCriTree.getType() == ApplicationParser.OR) || (subCriTree.getType() == ApplicationParser.AND))
                {
                    criteriaStr = encloseWithBracket(criteriaStr, Boolean.TRUE);
                }
                // The "!" is written directly before the operand text with no space, for example
                // !x for an operand rendered as x.
                return "!" + criteriaStr;
            }
            else if(criteriaTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE)
            {
                // Expanding a lookup needs a left operand whose looked-up name is a component
                // either of the current form (outside custom workflows) or of formBean. A
                // right-hand operand never takes this path.
                if(isLeftExpr && ((!isCustomWorkflow() && getNView() != null
                        && getNView().hasNViewComp(criteriaTree.getChild(0).getText()))
                        || (formBean != null && formBean.hasNViewComp(criteriaTree.getChild(0).getText()))))
                {
                    // Gives the lookup field's ID in formBean, a dot, and then the IDs of the
                    // child fields in the form it references.
                    return getLookupRelatedExpression((CommonTree) criteriaTree.getChild(0), formBean);
                }
                else if(criteriaTree.getChild(0).getType() == ApplicationParser.INPUT
                        && criteriaTree.getChild(0).getChildCount() == 1)
                {
                    // Only an INPUT node with exactly one child takes this path. The field is
                    // rendered as a form component when a current form exists, otherwise with a
                    // fixed prefix.
                    String compName = criteriaTree.getChild(0).getChild(0).getText();
                    if(getNView() != null )
                    {
                        return metaDataTemplate.getFormCompTemplateStr(compName, true);
                    }
                    return "ZC_INPUT." + compName;                    
                }
            }        
            else if(operator == ApplicationParser.FUNCTION)
            {
                // Child 0 of a FUNCTION node is the call itself, whose text is the method name.
                // The call's own child 0 is the receiver the method is applied to.
                CommonTree funcTree = (CommonTree) criteriaTree.getChild(0);
                CommonTree variableTree = (CommonTree) funcTree.getChild(0);
                // Only function calls on a FETCH_ENDLESS_VALUE or FETCHFIELD variable get the receiver path built below.
                // Any other receiver goes through generic expression generation.
                if((variableTree.getType() != ApplicationParser.FETCH_ENDLESS_VALUE)
                        && (variableTree.getType() != ApplicationParser.FETCHFIELD))
                {
                    return getExpressionString(criteriaTree);
                }

                String varIDStr = "";

                if((variableTree.getType() != ApplicationParser.FETCH_ENDLESS_VALUE) &&
                            (variableTree.getType() != ApplicationParser.FETCHFIELD))
                {
                    varIDStr = getCriteriaString(variableTree, formBean, Boolean.TRUE.booleanValue());
                }
                else
                {
                    // lookupVarTree's text is the variable or field that starts the path, and its
                    // children are the path steps, so pathCnt counts those steps.
                    CommonTree lookupVarTree = (CommonTree) variableTree.getChild(0);
                    String lookupVar = lookupVarTree.getText();
                    int pathCnt = lookupVarTree.getChildCount();
                    NView refNView = null;

                    // There are three receiver sources. A workflow variable bound to a form is
                    // written by its own name. The input keyword writes no prefix and uses the
                    // current form unless in a custom workflow. Anything else is treated as a
                    // field of formBean and is written by its component ID.
                    if(getWfSymbolTable().isNViewVariable(lookupVar))
                    {
                        varIDStr = lookupVar;
                        refNView = getWfSymbolTable().getRefNView(lookupVar);
                        varIDStr = appendString(varIDStr, ".");
                    }
                    else if(lookupVar.toLowerCase().equals("input"))
                    {
                        if(!isCustomWorkflow())
                        {
                            refNView = getNView();
                        }
                    }
                    else
                    {
                        varIDStr = getFormCompID(formBean, lookupVar);
                        // This reads the component detail of formBean directly, so it needs a
                        // non-null formBean that contains lookupVar.
                        refNView = formBean.getNViewCompDetail(lookupVar).getRefNView();
                        varIDStr = appendString(varIDStr, ".");
                    }

                    // Without a referenced form, the first path step is appended as raw text. For
                    // example, input with child Name in a custom workflow gives just Name, because
                    // the prefix is still empty.
                    if(refNView == null)
                    {
                        varIDStr = appendString(varIDStr, variableTree.getChild(0).getChild(0).getText());
                    }
                    else
                    {
                        int pathInd = 0;
                        String fieldName;
                        // Walks all steps but the last, appending each step's ID in the current
                        // form plus a dot and then moving to the form that step references. For
                        // path a.b.c (pathCnt 3), the loop emits id(a). and id(b)., and c is
                        // resolved after the loop. The loop stops early once a step has no
                        // referenced form.
                        while(refNView != null && pathInd < pathCnt-1)
                        {
                            fieldName = lookupVarTree.getChild(pathInd).getText();
                            varIDStr = appendString(varIDStr, getFormCompID(refNView, fieldName));
                            varIDStr = appendString(varIDStr, ".");
                            refNView = refNView.hasNViewComp(fieldName) ?
                                        refNView.getNViewCompDetail(fieldName).getRefNView() : null;
                            pathInd++;
                        }

                        // The last step is resolved against the form the loop ended on, and no dot
                        // is added after it.
                        varIDStr = appendString(varIDStr, getFormCompID(refNView, lookupVarTree.getChild(pathCnt-1).getText()));
                    }

                    // A second child of type GET_ALL calls GET_ALL on the resolved value before the
                    // method call is appended.
                    if((variableTree.getChildCount() > 1) && (variableTree.getChild(1).getType() == ApplicationParser.GET_ALL))
                    {
                        varIDStr = appendString(varIDStr, "." + BuiltInUtil.GET_ALL + "()");
                    }
                }
                // Result shape: receiver.functionName(arg1,arg2). The argument list is empty when
                // the call has no ARGUMENTS child.
                varIDStr = appendString(varIDStr, ".");
                varIDStr = appendString(varIDStr, funcTree.getText());
                varIDStr = appendString(varIDStr, "(");

                CommonTree argTree = (CommonTree) funcTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
                if(argTree != null)
                {
                    varIDStr = appendString(varIDStr, getParamString(argTree));
                }
                varIDStr = appendString(varIDStr, ")");
                return varIDStr;
            }
            return getExpressionString(criteriaTree);
        }
        else if(criteriaTree.getType() == ApplicationParser.DATE_CRITERIA)
        {
            // Renders the "in" form. For a field f, a first child with text T, no second argument
            // and a second child with text L, this gives "f in T L". When the first child is type
            // DATE_SUFFIX, T moves to the end: "f in L T". Spacing comes from the template.
            CommonTree argTree = (CommonTree) criteriaTree
                        .getFirstChildWithType(ApplicationParser.ARGUMENTS);
            // Argument 0 is the field being tested. It is always rendered as a left operand, so a
            // lookup field in that position expands to its path.
            String idStr = getCriteriaString((CommonTree) argTree.getChild(0),
                        formBean, true);
            String criteriaStr = appendStringWithSpace(idStr, "in");
            criteriaStr = criteriaTree.getChild(0).getType() != ApplicationParser.DATE_SUFFIX ? appendStringWithSpace(criteriaStr,
                        criteriaTree.getChild(0).getText()) : criteriaStr;
            // An optional second argument sits between the first child's text and the second
            // child's text, so with argument N the result becomes "f in T N L" (or "f in N L T"
            // for DATE_SUFFIX).
            if(argTree.getChild(1) != null)
            {
                criteriaStr = appendStringWithSpace(criteriaStr,
                            argTree.getChild(1).getText());
            }
            criteriaStr = appendStringWithSpace(criteriaStr,
                        criteriaTree.getChild(1).getText());
            criteriaStr = criteriaTree.getChild(0).getType() == ApplicationParser.DATE_SUFFIX ? appendStringWithSpace(criteriaStr,
                        criteriaTree.getChild(0).getText()) : criteriaStr;
            return criteriaStr;
        }
        else if((criteriaTree.getChildCount() == 2) && ((criteriaTree.getType() == ApplicationParser.OR) || (criteriaTree.getType() == ApplicationParser.AND)))
        {
            // isBracketNeeded compares the parent operator text with each child's text to decide
            // whether that child is wrapped. Both sides are rendered as left operands because each
            // is a full condition of its own, and the operator text is mapped through getOperator
            // before it is written.
            boolean isBracketNeeded = DelugeSyntaxes.isBracketNeeded(criteriaTree
                        .getText(), criteriaTree.getChild(0).getText());
            String criteriaStr = getCriteriaString((CommonTree) criteriaTree
                        .getChild(0), formBean, Boolean.TRUE.booleanValue());
            criteriaStr = encloseWithBracket(criteriaStr, isBracketNeeded);
            criteriaStr = appendStringWithSpace(criteriaStr, DelugeSyntaxes
                        .getOperator(criteriaTree.getText()));

            isBracketNeeded = DelugeSyntaxes.isBracketNeeded(criteriaTree.getText(),
                        criteriaTree.getChild(1).getText());
            String rExprCriStr = getCriteriaString((CommonTree) criteriaTree
                        .getChild(1), formBean, Boolean.TRUE.booleanValue());
            rExprCriStr = encloseWithBracket(rExprCriStr, isBracketNeeded);
            criteriaStr = appendStringWithSpace(criteriaStr, rExprCriStr);
            return criteriaStr;
        }
        else if(criteriaTree.getType() == ApplicationParser.FETCH_RECORD_FIELD
                    || criteriaTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE)
        {
            // Record field fetches, and lookup values that matched none of the single-child cases
            // above, are rendered as plain expressions.
            return getExpressionString(criteriaTree);
        }
        else if(criteriaTree.getChildCount() > 1 && DelugeSyntaxes.isRelationOpr(criteriaTree
                    .getText()))
        {
            // Handles a two-operand comparison. The left side is rendered as a left operand, and
            // the right side with isLeftExpr false, so a lookup on the right is not expanded as a
            // path. For a == b the output is a, the template space, the mapped operator, the
            // template space, and b.
            String criteriaStr = getCriteriaString((CommonTree) criteriaTree
                        .getChild(0), formBean, Boolean.TRUE.booleanValue());
            criteriaStr = appendStringWithSpace(criteriaStr, DelugeSyntaxes
                        .getOperator(criteriaTree.getText()));
            String rExprCriStr = getCriteriaString((CommonTree) criteriaTree
                        .getChild(1), formBean, Boolean.FALSE.booleanValue());
            criteriaStr = appendStringWithSpace(criteriaStr, rExprCriStr);
            return criteriaStr;
        }

        // Any remaining shape, for example a two-child arithmetic node, goes to
        // getExpressionString.
        return getExpressionString(criteriaTree);
    }

    /**
     * Builds lookupID.child1,child2 for a lookup node. The node's own ID comes from parentNView,
     * followed by a dot and each child's ID in the referenced form. Children are separated by
     * commas, but a group component is followed by a dot instead. For example, a lookup L with
     * children a and b gives id(L).id(a),id(b), and a group child g followed by x gives
     * id(L).id(g).id(x).
     */
    private String getLookupRelatedExpression(CommonTree expressionTree, NView parentNView)
    {
        NView refNView = parentNView;
        String exprStr;
        int totalInd = expressionTree.getChildCount();
        exprStr = getFormCompID(refNView, expressionTree.getText());
        refNView = refNView.getNViewCompDetail(expressionTree.getText())
                .getRefNView();
        try
        {
            // Component details of the referenced form are loaded before its children are looked
            // up. A load failure is only logged at INFO, and the lookups go on.
            refNView.loadNViewCompDetails();
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Error on loading lookup related fields");
        }
        exprStr = appendString(exprStr, ".");
        for(int exprInd = 0; exprInd < totalInd; exprInd++)
        {
            CommonTree nodeTree;
            nodeTree = (CommonTree) expressionTree
                    .getChild(exprInd);
            
            NViewComponent nodeComp = refNView.getNViewCompDetail(nodeTree.getText());
            exprStr = appendString(exprStr, getFormCompID(nodeComp));
            if(nodeComp != null && nodeComp.isGroupComponent())
            {
                exprStr = appendString(exprStr, ".");
            }
            else
            {
                exprStr = appendString(exprStr, (exprInd + 1) < totalInd ? "," : "");
            }

            // Related and group components switch the form used for the children that follow, so
            // later names resolve in the form they point to.
            if(Util.isRelatedComponent(nodeComp) || nodeComp.isGroupComponent())
            {
                refNView = nodeComp.getRefNView();
            }
        }
        return exprStr;
    }

    /**
     * Get the Expression String from the Expression Tree.
     */
    public String getExpressionString(CommonTree expressionTree)
    {
        // An empty tab space means that insert, invoke URL and integration blocks get no extra
        // indentation through <ADDITIONAL_SPACE>.
        return getExpressionString(expressionTree, "");
    }

    /**
     * Dispatches on the node's type. Exact type checks run first. After them, a leaf is a field ID
     * or its raw text, a two-child node is arithmetic or criteria, and a single-child NOT is a
     * bracketed negation. Any other shape yields null.
     */
    public String getExpressionString(CommonTree expressionTree, String tabSpace)
    {
        // FUNCTION, CALL and TASK all wrap the call node as child 0, and no variable name is
        // passed to getFunction.
        if((expressionTree.getType() == ApplicationParser.FUNCTION)
                    || (expressionTree.getType() == ApplicationParser.CALL)
                    || (expressionTree.getType() == ApplicationParser.TASK))
        {
            return getFunction((CommonTree) expressionTree.getChild(0), null);
        }
        else if(expressionTree.getType() == ApplicationParser.FETCH)
        {
            return getCrDataObjectTask(expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.SUBFORM_FETCH)
        {
            return getSubFormCrTask(expressionTree);
        }
        else if((expressionTree.getType() == ApplicationParser.LIST_TYPE)
                    || (expressionTree.getType() == ApplicationParser.LIST_LITERAL)
                    || (expressionTree.getType() == ApplicationParser.LIST_DECLARE))
        {        	
            return getListDeclare(expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.FETCH_RECORD_FIELD)
        {
            return getCrDataObjectFetchFieldTask(expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.COLLECTION)
        {
            return getCollectionDeclare(expressionTree);
        }  
        else if(expressionTree.getType() == ApplicationParser.MAP_DECLARE || (expressionTree.getType() == ApplicationParser.MAP_LITERAL))
        {
            return getMapDeclare(expressionTree);
        }  
        else if(expressionTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE || (expressionTree.getType() == ApplicationParser.FETCHFIELD))
        {
            return getFetchField(expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.SYSTEMFIELD)
        {
            return getSystemField(expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.INSERT)
        {
            return getInsertTask(expressionTree, tabSpace);
        }
        else if(expressionTree.getType() == ApplicationParser.INVOKEURL)
        {
            return getInvokeUrlTask(expressionTree, tabSpace);
        }
        else if(expressionTree.getType() == ApplicationParser.INVOKE_INTEGRATION)
        {
            return getInvokeIntegTask(expressionTree, tabSpace);
        }
        else if((expressionTree.getType() == ApplicationParser.AGGREGATE)
                    || (expressionTree.getType() == ApplicationParser.AGGREGATE_NODE && expressionTree.getChildCount() > 0))
        {
            // An AGGREGATE_NODE with no children is not treated as an aggregate call and falls
            // through to the shape checks further down.
            return getAggregateRecord(null, expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.SCRIPTLET)
        {
            return getPageScriptLet(expressionTree);
        }
        else if(expressionTree.getType() == ApplicationParser.APPNAME)
        {
            // Type APPNAME renders its first child's text, plus "." and the inner text of a NAMESPACE child if
            // one exists. For example "a" with a NAMESPACE child "b" gives "a.b".
            String returnString = expressionTree.getChild(0).getText();
            CommonTree namespaceTree = (CommonTree) expressionTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
            if(namespaceTree != null)
            {
                returnString += "."+namespaceTree.getChild(0).getText();
            }
            return returnString;
        }
        else if(expressionTree.getType() == ApplicationParser.KEY_VALUE)
        {
            // Each side of a key:value pair is rendered on its own and joined with a colon and no
            // spaces, so a string key "a" with value 1 gives "a":1.
            String keyExpression = getExpressionString((CommonTree)expressionTree.getChild(0));
            String valueExpression = getExpressionString((CommonTree)expressionTree.getChild(1));
            return keyExpression+":"+valueExpression;
        }
        if(expressionTree.getChildCount() <= 0)
        {
            String exprStr = "";

            // A leaf that names a field of the current form becomes its component ID. Literals,
            // variables and names outside the form are written as their token text.
            if((getNView() != null) && getNView().hasNViewComp(expressionTree.getText()))
            {
                exprStr = getFormCompID(expressionTree.getText());
            }
            else
            {
                exprStr = expressionTree.getText();
            }

            return exprStr;
        }
        else if(expressionTree.getChildCount() == 2)
        {
            // The lexer type is mapped to an operator constant, so only arithmetic operators are
            // rendered here. Every other two-child node, such as a comparison, goes to
            // getCriteriaString.
            int operator = OperatorConstants.getOperatorForLexerType(expressionTree.getType());

            if(OperatorConstants.isArithmeticOperator(operator))
            {
                String exprStr = "";
                if(expressionTree.getChild(0) != null)
                {
                    String rootOpr = expressionTree.getText();
                    String opr = expressionTree.getChild(0).getText();
                    boolean isBracketNeeded;

                    // A plus or minus on the left of a minus gives the same value under
                    // left-to-right evaluation, so no brackets are added. For example, the tree
                    // for (a+b)-c renders as a + b - c.
                    if((rootOpr.equals("-")) && ((opr.equals("+")) || opr.equals("-")))
                    {
                        isBracketNeeded = false;
                    }
                    else
                    {
                        isBracketNeeded = DelugeSyntaxes.isBracketNeeded(
                                    rootOpr, opr);
                    }

                    exprStr = getExpressionString((CommonTree) expressionTree
                                .getChild(0));

                    exprStr = encloseWithBracket(exprStr, isBracketNeeded);
                }
                // The operator text is written as it appears in the tree, with the template space
                // before it and, when a right operand exists, before that operand too.
                exprStr = appendStringWithSpace(exprStr, expressionTree.getText());
                if(expressionTree.getChild(1) != null)
                {
                    // The right operand has no minus exception, so whether a - (b - c) keeps its
                    // brackets depends only on isBracketNeeded for the two operator texts.
                    boolean isBracketNeeded = DelugeSyntaxes.isBracketNeeded(
                                expressionTree.getText(), expressionTree.getChild(
                                            1).getText());

                    String rExprStr = getExpressionString((CommonTree) expressionTree
                                .getChild(1));

                    rExprStr = encloseWithBracket(rExprStr, isBracketNeeded);
                    exprStr = appendStringWithSpace(exprStr, rExprStr);
                }

                return exprStr;
            }
            else
            {
                return getCriteriaString(expressionTree);
            }
        }
        else if((expressionTree.getChildCount() == 1)
                    && (expressionTree.getType() == ApplicationParser.NOT))
        {
            // The whole negation is bracketed when the operand's text is a logical operator. The
            // negation text itself comes from getCriteriaString's NOT branch.
            boolean isBracketNeeded = DelugeSyntaxes.isLogicalOpr(expressionTree
                        .getChild(0).getText());
            String criteriaStr = getCriteriaString(expressionTree);
            criteriaStr = encloseWithBracket(criteriaStr, isBracketNeeded);
            return criteriaStr;
        }

        return null;
    }

    /**
     * Generates the page scriptlet syntax for the expression held by the first child.
     * @param expressionTree
     * @return
     */
    private String getPageScriptLet(CommonTree expressionTree)
    {
        HashMap<String, Object> exprDetail = new HashMap<String, Object>();
        String exprString = getExpressionString((CommonTree) expressionTree
                .getChild(0));
        // The page scriptlet pattern from the template gets the rendered child under the
        // <EXPRESSION> placeholder.
        exprDetail.put("<EXPRESSION>", exprString);
        return getTemplate().getSyntaxDef(getTemplate().getPageScriptLet(), exprDetail);
    }
    
    /**
     * Always throws. The message key, its arguments and the source line go into a
     * PopulateException. In getFunction's connection handling, the outer catch turns this into a
     * RuntimeException carrying the cleaned message.
     */
    private void fileError(String message,  String[] args, int lineNo) throws PopulateException
    {
        throw new PopulateException(message, args , lineNo);
    }

    /**
     * Renders a function call. Child 0 gives the app and namespace qualifiers unless it is the
     * argument list (type ARGUMENTS). The qualified name "app.ns.f" selects how the call is generated,
     * but <FUNCTION> receives only the bare name "f".
     */
    private String getFunction(CommonTree functionTree, String variableName)
    {
        // Child 0 holds qualifiers only when it is not the ARGUMENTS list. A call with no
        // children, or with only arguments, has neither an app name nor a namespace.
        CommonTree appNameSpaceDetail =  functionTree.getChildCount()>0 && functionTree.getChild(0).getType()!=ApplicationParser.ARGUMENTS?(CommonTree) functionTree.getChild(0):null;
        String appName = null;
        String namespace = null ;
        // For FETCHFIELD/FETCH_ENDLESS_VALUE receivers, the app is the first child's text. The namespace is that child's
        // second child if one exists, otherwise its first.
        if (appNameSpaceDetail!=null &&( appNameSpaceDetail.getType() == ApplicationParser.FETCHFIELD || appNameSpaceDetail.getType() == ApplicationParser.FETCH_ENDLESS_VALUE ))
        {
            CommonTree appTree = (CommonTree) appNameSpaceDetail.getChild(0);
            appName = appTree.getText();
            namespace = appTree.getChild(0).getText();
            if(appTree.getChildCount()>1)
            {
                namespace =  appTree.getChild(1).getText();
            }
        }
        else if (appNameSpaceDetail!=null && appNameSpaceDetail.getChildCount() ==1)
        {
            namespace = appNameSpaceDetail.getChild(0).getText();
        }
        else if (appNameSpaceDetail!=null && appNameSpaceDetail.getChildCount() >1)
        {
            // With two or more children, child 0 is the app and child 1 is a namespace node whose
            // first child holds the namespace. A childless namespace node leaves namespace null.
            // With exactly one child, that child is the namespace alone.
            appName = appNameSpaceDetail.getChild(0).getText();
            CommonTree nameSpaceTree = (CommonTree) appNameSpaceDetail.getChild(1);
            if(nameSpaceTree.getChildCount() >0)
            {
                namespace = nameSpaceTree.getChild(0).getText();
            }
        }
        
        String functionName = functionTree.getText();
        String completeFunctionName = functionName;
        // Qualifiers are prefixed namespace first, then app, which gives app.ns.f, ns.f, app.f or
        // just f.
        completeFunctionName = namespace!=null?namespace+"."+completeFunctionName:completeFunctionName;
        completeFunctionName = appName!=null?appName+"."+completeFunctionName:completeFunctionName;
        
        String returnType = null;
        HashMap<String, Object> functionMap = new HashMap<String, Object>();
        // The lower-cased full name is looked up in integrationFuncNameVsOper. A name not in the
        // map is used unchanged. The result only decides whether built-in integration details are
        // read below.
        String functionNameOptr = DelugeFunctions.integrationFuncNameVsOper.getOrDefault(completeFunctionName.toLowerCase(), completeFunctionName);
        // At this point <FUNCTION> holds only the bare name. Branches below may overwrite this
        // entry or replace the whole map.
        putTaskMap(functionMap, "<FUNCTION>", functionName);
        // Functions without arguments
        if(functionTree.getChildCount() == 0)
        {
            // With no children there are no arguments and no receiver, so the template gets only
            // <FUNCTION>.
            return getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(), functionMap);
        }
        CommonTree argtree = (CommonTree) functionTree.getChild(0);
        // appliedtype is the text of child 0, which may be a receiver or the ARGUMENTS node. Only
        // the list and map branch below reads it, comparing it to list or map.
        String appliedtype = argtree.getText();        
        // Integration and packaged functions
        if(FunctionsUtil.isIntegrationFunction(completeFunctionName) || 
                (DelugeFunctions.isPackagedFunctionDetails(completeFunctionName) && !FunctionsUtil.isCipherFunction(completeFunctionName) ))
        {
        	String developerAppName = null;
        	// When the full name contains solution, the first argument is taken as the developer
        	// app name and its double quotes are removed, so "myapp" becomes myapp. This needs an
        	// ARGUMENTS child with at least one argument.
        	if(completeFunctionName.contains("solution"))
        	{
        		 developerAppName = functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS).getChild(0).getText();
        		 developerAppName = developerAppName.replaceAll("\"", "");
        	}
        	
        	try
        	{
        		logger.log(Level.SEVERE, "$$$$$$$$$$$$Start of generating accessToken:::ExpressionGenerator:: {0}", functionName);
        		// A failure to generate the ticket is logged with its exception and does not stop
        		// generation.
        		reference.getExternal().generateISCTicket(completeFunctionName, developerAppName);
        		logger.log(Level.SEVERE, "$$$$$$$$$$$$End  of generating accessToken::::ExpressionGenerator:: {0}", functionName);
        	}
        	catch(Exception ex)
        	{
        		logger.log(Level.SEVERE, "$$$$$$$$$$$$Error on generating ISC ticket"+ex.getMessage(), ex);
        	}

            // From here the placeholder map comes from the function tree interactor. It replaces
            // the map built so far, including the <FUNCTION> entry set above.
            functionMap = getFunctionDetail(functionTree);
            Object[] fnDetail = null;
            
            // Only names registered as integration built-ins get fnDetail. fnDetail[1] is then
            // used as the expected argument count, and fnDetail[4] as a service name that is
            // passed to ServicesConfig.getService and compared against one fixed service name.
            if(BuiltInFunctions.integrationBuiltInFuncDetail.containsKey(functionNameOptr.toUpperCase())) 
            {
            	fnDetail = BuiltInFunctions.getBuiltInFunctionDetail(completeFunctionName, false);
            }
            Boolean connectionAvailable = null;
            // The function's own config decides connection use. The service config named by
            // fnDetail[4] is consulted only when that value is null or the function has no config.
            // Without fnDetail (a packaged function) no connection is handled.
            Function functionConfig = (Function) ServicesConfig.nameVsFunctionMap.get(completeFunctionName.toLowerCase());
            connectionAvailable = functionConfig != null ? functionConfig.isConnection() : null;
            connectionAvailable = connectionAvailable!=null || fnDetail == null ? connectionAvailable: ServicesConfig.getService(fnDetail[4].toString()).isConnection();
            // Connection replacement runs only when fnDetail has more than four entries and
            // connection use is on. Otherwise the interactor's parameters are used unchanged.
            if(fnDetail != null && fnDetail.length > 4 && connectionAvailable)
            {
                int originalParamSize = (Integer)fnDetail[1];
                CommonTree argumentTree = (CommonTree) functionTree
                .getFirstChildWithType(ApplicationParser.ARGUMENTS);
                if(argumentTree != null)
                {
                    ArrayList<String> paramArray = new ArrayList<String>();
                    // The arguments are rendered only to find the connection argument. The final
                    // parameter text still comes from <PARAMETERS> in functionMap.
                    for(int argInd = 0; argInd < argumentTree.getChildCount(); argInd++)
                    {
                        CommonTree argTree = (CommonTree) argumentTree
                                .getChild(argInd);
                        paramArray.add(getExpressionString(argTree));
                    }
                    // Nothing is replaced when fewer than originalParamSize-1 arguments are given.
                    // The connection is taken from the last argument, or from the second to last
                    // when exactly originalParamSize arguments are passed and the service is not
                    // the fixed one. For example, with originalParamSize 3, both 2 and 3 arguments
                    // use index 1.
                    if(originalParamSize-1 <= paramArray.size())
                    {
                        Integer connectionIndex = paramArray.size() - 1;
                        if(originalParamSize == paramArray.size() && !fnDetail[4].toString().equalsIgnoreCase("quickbooks"))
                        {
                            connectionIndex = paramArray.size() - 2;
                        }
                        String connectionLinkName = paramArray
                        .get(connectionIndex);
                        // The quotes are stripped so a string literal "myconn" matches the link
                        // name myconn.
                        connectionLinkName = connectionLinkName.replace(
                                "\"", "");
                        Long connectedServiceId = null;
                        try
                        {
                            // Resolve the connected service id for the connection argument
                            ConnectionInterface connectionInterface = reference.getConnection();

                            try
                            {
                                connectedServiceId =
                                    connectionInterface.getConnectionServiceId(connectionLinkName);
                            }
                            catch(Exception e)
                            {
                                // A missing connection files conNotExists with the link name. The
                                // outer catch turns that into a RuntimeException, so generation of
                                // this call stops.
                                fileError("conNotExists",
                                        new String[]
                                                   { connectionLinkName },
                                                   functionTree.getLine());
                            }
                            if(connectedServiceId != null)
                            {
                                // A connection that the interface's first check flags, that is not
                                // yet connected and whose service is not the fixed one, gets an
                                // authentication generated with the current user's ticket. Without
                                // a ticket, only a log line is written.
                                if(connectionInterface.isZohoConnection(connectionLinkName)
                                        && !connectionInterface.isConnected(connectionLinkName) && !fnDetail[4].toString().equalsIgnoreCase("quickbooks"))
                                {
                                    String userTicket = reference.getExternal().getSystemProperties().getCurrentUserTicket();
                                    if(userTicket != null)
                                    {
                                        try
                                        {
                                            connectionInterface.generateAuthentication(connectionLinkName, userTicket);
                                        }
                                        catch(Exception ex)
                                        {
                                            logger.log(Level.SEVERE, "Error while generating authtoken.");
                                        }
                                    }
                                    else
                                    {
                                        logger.log(Level.SEVERE, "userTicket is missing");
                                    }
                                }
                                // Records the connected service id and the connection's
                                // user-defined flag in the workflow symbol table. The third
                                // argument is false here, while the invoke blocks pass their user
                                // access value in that position.
                                reference.getWfSymTable().addFunctionConnectionMappingDetails(connectedServiceId, connectionInterface.getUserDefined(connectionLinkName), false);
                                String paramStr = (String) functionMap
                                .get("<PARAMETERS>");
                                // The quoted link name in the parameter text is replaced with
                                // getStringForId of the service id. Only an exact match including
                                // the quotes is replaced.
                                paramStr = paramStr
                                .replace(
                                        "\"" + connectionLinkName + "\"",
                                        DelugeSyntaxes
                                        .getStringForId(connectedServiceId)
                                        + "");
                                if(originalParamSize == paramArray.size() && !fnDetail[4].toString().equalsIgnoreCase("quickbooks"))
                                {
                                    // When the connection was the second to last argument,
                                    // everything from the last comma on is cut. For example,
                                    // a,ID,b becomes a,ID, so the final argument is dropped from
                                    // the output.
                                    paramStr = paramStr.substring(0, paramStr.lastIndexOf(","));
                                }
                                functionMap.put("<PARAMETERS>", paramStr);
                            }
                        }
                        catch(Exception ex)
                        {
                            // A filed error becomes a RuntimeException with newlines and double
                            // quotes removed from its message. Any other failure is logged, and
                            // the call is generated with the map as it stands.
                            if (ex instanceof PopulateException) {
                                String message = ((PopulateException) ex).getMessage().replace("\n", "");
                                message = message.replace("\"", "");
                                throw new RuntimeException(message);
                            }
                            else
                            {
                                logger.log(Level.SEVERE, ex.toString());
                            }
                        }
                    }
                }
            }
            return getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(), functionMap);
        }
        // A client task reads child 0's text as a field of the current form, so getNView must not
        // be null. The field's component ID becomes <APPLIEDVAR>, and only the first argument, if
        // any, becomes <PARAMETERS>.
        if(OperatorConstants.isClientTask(functionName))
        {
            String fieldLinkName = functionTree.getChild(0).getText();
            String idStr = metaDataTemplate.getFormCompTemplateStr(getNView()
                    .getNViewCompDetail(fieldLinkName));
            putTaskMap(functionMap, "<APPLIEDVAR>", idStr);
            // As All the builtin client task name should be in small letters
            putTaskMap(functionMap, "<FUNCTION>", functionName
                    .toLowerCase());
            CommonTree argTree = (CommonTree) functionTree
            .getFirstChildWithType(ApplicationParser.ARGUMENTS);
            if(argTree != null && argTree.getChildCount() > 0)
            {
                String exprStr = getExpressionString((CommonTree) argTree
                        .getChild(0));
                putTaskMap(functionMap, "<PARAMETERS>", exprStr);
            }

            return getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(), functionMap);
        }
        // A packaged function, named by its whole name by validation, is written as it is
        else if(ConstantsUtil.isConditionalStatement(functionName) || FunctionsUtil.isCipherFunction(functionName))
        {
            functionMap.put("<FUNCTION>",functionName);
            CommonTree args = (CommonTree) functionTree
            .getFirstChildWithType(ApplicationParser.ARGUMENTS);
            // Arguments are rendered one by one and joined with commas and no spaces, so three
            // arguments give a,b,c. Without an ARGUMENTS child the parameter text is empty.
            int argCnt = args != null ? args.getChildCount() : 0;
            StringBuffer params = new StringBuffer("");
            for(int i = 0; i < argCnt; i++)
            {
                params.append(getExpressionString((CommonTree) args
                        .getChild(i)));
                if(i < args.getChildCount() - 1)
                {
                    params.append(",");
                }
            }

            functionMap.put("<PARAMETERS>", params);
            return getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(), functionMap);
        }
        else if((BuiltInFunctions.isListBuiltInTask(functionName) || BuiltInFunctions
                .isMapBuiltInTask(functionName))
                && (appliedtype.equals("list") || appliedtype
                        .equals("map")))
        {
            logger.log(Level.SEVERE, "--list map function need to check--");

            // An APPNAME node without children leaves varName null, which puts a null <APPLIEDVAR> in
            // the map.
            CommonTree appliedvar = (CommonTree) functionTree.getChild(0);
            String varName = null;
            // Every receiver except a childless APPNAME node is rendered as an expression and
            // stored as <APPLIEDVAR>.
            if(appliedvar.getType() != ApplicationParser.APPNAME
                    || (appliedvar.getType() == ApplicationParser.APPNAME && appliedvar
                    .getChildCount() > 0))
            {
                varName = getExpressionString(appliedvar);
            }
            functionMap.put("<APPLIEDVAR>", varName);
            functionMap.put("<FUNCTION>", functionName);

            Object[] paramDetail = BuiltInFunctions
            .getBuiltInTaskDetail(functionName);
            // The first entry of the task detail is the number of arguments the task takes. When
            // it is zero, <PARAMETERS> is not set even if the call has arguments.
            if(paramDetail != null && paramDetail.length > 0)
            {
                int totalArg = ((Integer) paramDetail[0]).intValue();
                if(totalArg > 0)
                {
                    CommonTree args = (CommonTree) functionTree
                    .getFirstChildWithType(ApplicationParser.ARGUMENTS);
                    int argCnt = args != null ? args.getChildCount() : 0;
                    StringBuffer params = new StringBuffer("");
                    for(int i = 0; i < argCnt; i++)
                    {
                        params.append(getExpressionString((CommonTree) args
                                .getChild(i)));
                        if(i < args.getChildCount() - 1)
                        {
                            params.append(",");
                        }
                    }

                    functionMap.put("<PARAMETERS>", params);
                }

            }
            String func = getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(),
                    functionMap);
            logger.log(Level.SEVERE, "--list map function need to check "+func+"--");
            return func;
        }
        else
        {
            // Any call that no branch above recognised gets its placeholders from the function
            // tree interactor, the same way integration calls do.
            logger.log(Level.SEVERE, "[ExpressionGenerator][default generation][{0}][{1}]", new Object[] {completeFunctionName,functionTree.getText()});
            functionMap = getFunctionDetail(functionTree);
            return getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(), functionMap);
        }
    }

    /**
     * To get the value specific for the required Id in List/Map Datatype.
     * @param base
     * @param id
     * @return
     */
    public String getValueForId(String base, Long id)
    {
        return metaDataTemplate.getValueForId(base, id);
    }

    private SymbolTable getSymbolTable()
    {
        return reference.getSymbolTable();
    }

    /**
     * Function Details are got using This method
     * @param functionTree FunctionTree For Which details is needed
     * @return
     */
    private HashMap<String, Object> getFunctionDetail(CommonTree functionTree)
    {
        // The extractor parses the call tree against the referencer. Its interactor then builds
        // the placeholder map and is given this generator to work with.
        FunctionTreeFunctionsExtractor functionsExtractor = new FunctionTreeFunctionsExtractor(functionTree, reference);
        functionsExtractor.parseFunctionTree();
        FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor = functionsExtractor.getFunctionTreeInteractor();
        return functionTreeInteractor.getExpressionGeneratorDetails(this);
    }

    /**
     * Renders each argument and joins them with commas and no spaces. An ARGUMENTS node with no
     * children gives an empty string.
     */
    private String getParamString(CommonTree argumentTree)
    {
        String argExpr = "";
        for(int argInd = 0; argInd < argumentTree.getChildCount(); argInd++)
        {
            CommonTree argTree = (CommonTree) argumentTree.getChild(argInd);
            argExpr = argExpr + getExpressionString(argTree);
            if((argInd + 1) < argumentTree.getChildCount())
                argExpr = argExpr + ",";
        }
        return argExpr;
    }

    /**
     * The current form from the referencer. It may be null, and many callers check for that before
     * using it.
     */
    private NView getNView()
    {
        return reference.getNView();
    }

    /**
     * The related form from the referencer. getFetchField tries it after the current form when a
     * name is not found there.
     */
    private NView getRelatedNView()
    {
        return reference.getRefNView();
    }

    private WorkFlowSymbolTable getWfSymbolTable()
    {
        return reference.getWfSymTable();
    }

    /**
     * Creates a new map holding a single entry, stored in its string form.
     */
    private HashMap<String, Object> putTaskMap(String key, Object value)
    {
        HashMap<String, Object> taskMap = new HashMap<String, Object>();
        putTaskMap(taskMap, key, value);
        return taskMap;
    }

    /**
     * value+"" stores every value as a String, so null becomes the text null and a Boolean true
     * becomes true.
     */
    private void putTaskMap(HashMap<String, Object> taskMap, String key, Object value)
    {
        taskMap.put(key, value+"");
    }

    /**
     * Every syntax pattern and every getSyntaxDef call goes through the template held by the
     * referencer.
     */
    private DelugeSyntaxes getTemplate()
    {
        return reference.getTemplate();
    }

    public String encloseWithBracket(String exprString, boolean isBracketNeeded)
    {
        if(isBracketNeeded)
        {
            exprString = "(" + exprString + ")";
        }
        return exprString;
    }

    /**
     * The arguments are joined by string conversion, so any object, including null, is accepted.
     */
    public String appendSpace(Object orgString)
    {
        return orgString + getTemplate().getSpace();
    }

    /**
     * For example, appendStringWithSpace("a", "==") gives a, the template space, and ==. No space
     * is added after the second value.
     */
    public String appendStringWithSpace(Object orgString, Object appendString)
    {
        orgString = appendSpace(orgString);
        return appendString(orgString, appendString);
    }

    public String appendString(Object orgString, Object appendString)
    {
        return orgString + "" + appendString;
    }

    public String getFormCompID(String field)
    {
        return metaDataTemplate.getFormCompTemplateStr(field);
    }

    public String getTemplateID(String templateName)
    {
        return metaDataTemplate.getTemplateStr(templateName);
    }

    /**
     * Loads the form's component details first, so a form that has not been loaded can still
     * resolve field. A load failure is logged, and the lookup is tried anyway. refNViewDet must
     * not be null.
     */
    public String getFormCompID(NView refNViewDet, String field)
    {
        try
        {
        	refNViewDet.loadNViewCompDetails();
        }
        catch(Exception e)
        {
        	logger.log(Level.INFO,e.getMessage(),e);
        }
        NViewComponent nviewComp = refNViewDet.getNViewCompDetail(field);
        return getFormCompID(nviewComp);
    }

    public String getFormCompID(NViewComponent nviewComp)
    {
        return metaDataTemplate.getFormCompTemplateStr(nviewComp);
    }
    
    public String getFormID(NView refNView)
    {
        return metaDataTemplate.getFormTemplateStr(refNView);
    }

    public String getServiceID(SymbolTable symTable)
    {
        return metaDataTemplate.getServiceTemplateStr(symTable);
    }
    
    public String getViewID(String viewLinkName)
    {
        return metaDataTemplate.getViewTemplateStr(viewLinkName);
    }
    
    public String getReportID(String reportName)
    {
        return metaDataTemplate.getReportTemplateStr(reportName);
    }
    /**
     * Get the template for Criteria Based fetch.
     * 
     * @param fetStatement
     * @return
     */
    private String getCrDataObjectTask(CommonTree fetStatement)
    {
        HashMap<String, Object> fetchDetail = getCrObjectDetail(fetStatement);
        String syntaxString = "";
        // The service fetch pattern is used only when getCrObjectDetail found a service-qualified
        // form path.
        if(fetchDetail.containsKey("<SERVICENAME>"))
        {
            syntaxString = getTemplate().getServiceFetchSyntax();
        }
        else
        {
            syntaxString = getTemplate().getFetchSyntax();
        }
        return getTemplate().getSyntaxDef(
                syntaxString, fetchDetail);
    }

    /**
     * Get the template for Criteria Based fetch.
     * 
     * @param fetStatement
     * @return
     */
    private String getSubFormCrTask(CommonTree fetStatement)
    {
        HashMap<String, Object> fetchDetail = getSubFormCrObjectDetail(fetStatement);
        return getTemplate().getSyntaxDef(getTemplate().getFetchSyntax(),
                fetchDetail);
    }

    /**
     * Child 0 is the fetch and child 1 is the field name. The field is resolved in the form that
     * the fetch found and is stored as <FETCHFIELDLINKNAME>.
     */
    private String getCrDataObjectFetchFieldTask(CommonTree fetchStatement)
    {
        HashMap<String, Object> fetchDetail = getCrObjectDetail(fetchStatement);
        NView refNView = (NView) fetchDetail.get("REF_NVIEW");
        String refField = fetchStatement.getChild(1).getText();
        fetchDetail.put("<FETCHFIELDLINKNAME>", getFormCompID(refNView, refField));
        return getTemplate().getSyntaxDef(getTemplate().getFetchSyntax(), fetchDetail);
    }
    //To Handle fetch with service
    public HashMap<String, Object> getCrObjectDetail(CommonTree fetStatement)
    {
        // Child 0 of the fetch holds the form path as its first child. A path node with children
        // means service.form: the node text is the service and its first child is the form.
        // Otherwise the node text is a form name in the current symbol table.
        CommonTree doExpr = (CommonTree)fetStatement.getChild(0);
        CommonTree formLinkPath = (CommonTree)doExpr.getChild(0);
        String fetFormLinkName = null;
        SymbolTable symTable = null;
        HashMap<String, Object> fetchDetail = new HashMap<String, Object>();
        if(formLinkPath.getChildCount() > 0 )
        {
            String serviceName = formLinkPath.getText();
            symTable = getSymbolTable().getInstanceOfSymbolTable(serviceName);
            String serviceIdStr = metaDataTemplate.getServiceTemplateStr(symTable);
            putTaskMap(fetchDetail, "<SERVICENAME>", serviceIdStr);
            fetFormLinkName = formLinkPath.getChild(0).getText();
        }
        else
        {
            symTable =  getSymbolTable();
            fetFormLinkName = formLinkPath.getText();
        }   
        NView fetFrmSymTable = null;
        String idStr = null;
        try
        {
            // A name that is not a form of the symbol table is looked up as a workflow variable
            // bound to a form and written by its plain name. Any exception is printed and leaves
            // the form and the ID null.
            if(symTable.hasForm(fetFormLinkName))
            {
                 fetFrmSymTable = symTable.getNView(fetFormLinkName);
                 idStr = metaDataTemplate.getFormTemplateStr(fetFrmSymTable);
            }
            else
            {
                fetFrmSymTable = getWfSymbolTable().getRefNView(fetFormLinkName);
                idStr = fetFormLinkName;
                
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        putTaskMap(fetchDetail, "<FORMLINKNAME>", idStr);
        // REF_NVIEW has no angle brackets like the placeholders and holds the NView object itself.
        // getCrDataObjectFetchFieldTask and getAggregateRecord read it to resolve field names.
        fetchDetail.put("REF_NVIEW", fetFrmSymTable);
        // <criteria>
        CommonTree boolExpr = (CommonTree) doExpr
                .getFirstChildWithType(ApplicationParser.CRITERIA);
        if(boolExpr != null)
        {
            // CRITERIA sits under child 0 next to the form path, while SORT_RANGE and GET_ALL are
            // children of the fetch node. Criteria are resolved against the fetched form, so field
            // names map to that form's IDs.
            String criteriaStr = getCriteriaString((CommonTree) boolExpr
                    .getChild(0), fetFrmSymTable);
            putTaskMap(fetchDetail, "<CONDITION>", criteriaStr);
        }
        if(fetStatement
                .getFirstChildWithType(ApplicationParser.SORT_RANGE) != null)
        {
            // Adds <SORTVALUE>, <FROM_RANGE> and <TO_RANGE> entries to the same map when the
            // matching nodes exist.
            getSortAndRangeClause((CommonTree) fetStatement
                    .getFirstChildWithType(ApplicationParser.SORT_RANGE),
                    fetFrmSymTable, fetchDetail);
        }
        if(fetStatement
                .getFirstChildWithType(ApplicationParser.GET_ALL) != null)
        {
            // A GET_ALL child marks a fetch-all, stored as the String "true".
            putTaskMap(fetchDetail, "FETCHALL", true);
        }
        return fetchDetail;
    }

    //To Handle fetch Sub Form
    public HashMap<String, Object> getSubFormCrObjectDetail(
            CommonTree fetStatement)
    {
        // Child 0 names the subform. With children, it is a workflow variable bound to a form, and
        // its first child is the subform field, giving var.fieldID. Without children, it is a
        // subform field of the current form, and its referenced form becomes the fetched form.
        String fetFormLinkName = fetStatement.getChild(0).getText();
        CommonTree childTree = ((CommonTree) fetStatement.getChild(0));
        NView fetFrmSymTable = null;
        String formIDStr = null;
        // If sub form is from custom workflow script
        if(childTree.getChildren() != null && !childTree.getChildren().isEmpty())
        {
            fetFrmSymTable = getWfSymbolTable().getRefNView(fetFormLinkName);
            String compLink = childTree.getChildren().get(0).toString();
            NViewComponent nViewComp = fetFrmSymTable.getNViewCompDetail(compLink);
            formIDStr = fetFormLinkName + "." + metaDataTemplate.getFormCompTemplateStr(nViewComp);
        }
        else
        {
            NViewComponent nViewComp = getNView().getNViewCompDetail(fetFormLinkName);
            fetFrmSymTable = nViewComp.getRefNView();
            formIDStr = metaDataTemplate.getFormCompTemplateStr(nViewComp);
        }
        // There is no service or GET_ALL handling here. CRITERIA and SORT_RANGE are read directly
        // from the fetch node.
        HashMap<String, Object> fetchDetail = putTaskMap("<FORMLINKNAME>", formIDStr);
        fetchDetail.put("REF_NVIEW", fetFrmSymTable);

        // <criteria>
        CommonTree boolExpr = (CommonTree) fetStatement
                .getFirstChildWithType(ApplicationParser.CRITERIA);
        if(boolExpr != null)
        {
            String criteriaStr = getCriteriaString((CommonTree) boolExpr
                    .getChild(0), fetFrmSymTable);
            putTaskMap(fetchDetail, "<CONDITION>", criteriaStr);
        }
        if(fetStatement
                .getFirstChildWithType(ApplicationParser.SORT_RANGE) != null)
        {
            getSortAndRangeClause((CommonTree) fetStatement
                    .getFirstChildWithType(ApplicationParser.SORT_RANGE),
                    fetFrmSymTable, fetchDetail);
        }

        return fetchDetail;
    }

    /**
     * Each SORT_BY child names a field of the fetched form and may have one child whose text is
     * appended after a space. For example, a, then b with child desc, gives id(a),id(b) desc.
     * RANGE adds the from value and, when present, the to value.
     */
    private void getSortAndRangeClause(CommonTree sortRangeTree,
            NView fetFrmSymbolTable, HashMap<String, Object> fetchDetail)
    {

        CommonTree sortTree = (CommonTree) sortRangeTree
                .getFirstChildWithType(ApplicationParser.SORT_BY);
        if(sortTree != null)
        {
            String sortStr = "";
            for(int i = 0; i < sortTree.getChildCount(); i++)
            {
                String srtFieldLinkName = sortTree.getChild(i).getText();
                CommonTree sortChildTree = (CommonTree) sortTree.getChild(i);
                String idStr = metaDataTemplate.getFormCompTemplateStr(fetFrmSymbolTable
                        .getNViewCompDetail(srtFieldLinkName));

                sortStr += idStr ;
                if(sortChildTree.getChildCount() == 1)
                {
                    sortStr += " "+sortChildTree.getChild(0).getText();
                }
                if((i+1) < sortTree.getChildCount())
                {
                	sortStr += ",";
                }
            }
            fetchDetail.put("<SORTVALUE>", sortStr);
        }
        CommonTree rangeTree = (CommonTree) sortRangeTree
                .getFirstChildWithType(ApplicationParser.RANGE);
        if(rangeTree != null)
        {
            // RANGE must have a FROM child. Its child 1, when present, is read as the upper bound
            // by position, and the value is that node's first child.
            CommonTree fromExpr = (CommonTree) rangeTree
                    .getFirstChildWithType(ApplicationParser.FROM);
            String fromExprStr = getExpressionString((CommonTree) fromExpr
                    .getChild(0));
            fetchDetail.put("<FROM_RANGE>", fromExprStr);
            if(rangeTree.getChildCount() > 1)
            {
                CommonTree toExpr = (CommonTree) rangeTree.getChild(1);
                String toExprStr = getExpressionString((CommonTree) toExpr
                        .getChild(0));
                fetchDetail.put("<TO_RANGE>", toExprStr);
            }
        }
    }

    /**
     * Typed list constructors (LIST_TYPE, LIST_DECLARE) render as Type(arg), with a PARAM argument unwrapped to
     * its child. Type LIST_LITERAL renders as {a,b,c}. Any other type returns null.
     */
    private String getListDeclare(CommonTree listTree)
    {
        String listExpr = null;

        if((listTree.getType() == ApplicationParser.LIST_TYPE)
                    || (listTree.getType() == ApplicationParser.LIST_DECLARE))
        {
            String value = listTree.getChild(0).getText();
            String argStr = "";
            if(listTree.getChildCount() > 1)
            {
                CommonTree listArgTree = (CommonTree) listTree.getChild(1);
                // For example, a LIST_TYPE whose child 0 text is List and whose argument renders
                // as x gives List(x). Without an argument it gives List().
                argStr = (listArgTree.getType() == ApplicationParser.PARAM) ? getExpressionString((CommonTree) listArgTree.getChild(0)) : getExpressionString(listArgTree);
            }
            // During migration a plain List becomes List:String, so List() renders as
            // List:String(). The match ignores case.
            if(getAppBean().isMigration() && value.equalsIgnoreCase("List"))
            {
            	value = "List:String";
            }
            listExpr = value + "(" + argStr + ")";
        }
        else if(listTree.getType() == ApplicationParser.LIST_LITERAL)
        {
            String eleStr = "";

            // Elements are joined with commas and no spaces. A literal with no elements gives {}.
            for(int i = 0; i < listTree.getChildCount(); i++)
            {
                String eachEleStr = getExpressionString((CommonTree) listTree
                        .getChild(i));
                if(i < (listTree.getChildCount() - 1))
                {
                    eachEleStr = appendString(eachEleStr, ",");
                }
                eleStr = appendString(eleStr, eachEleStr);
            }
            listExpr = "{"+eleStr+"}";
        }

        return listExpr;
    }

    /**
     * Type MAP_DECLARE gives "Map(" when its first child is type MAP_TYPE, else "Map:String(". The optional
     * argument is either a map literal rendered in full or raw text. Type MAP_LITERAL renders as
     * {"a":1,"b":2}. Other types give "".
     */
    private String getMapDeclare(CommonTree mapTree)
    {
        String mapStr = "";

        if(mapTree.getType() == ApplicationParser.MAP_DECLARE)
        {
            if(mapTree.getChild(0).getType() == ApplicationParser.MAP_TYPE)
            {
                mapStr = "Map(";
            }
            else
            {
                mapStr = "Map:String(";
            }
            // Arguments sit under the ARGUMENTS node of child 0. A map literal argument is
            // rendered in full, as in Map({"a":1}). Any other first argument is written as its raw
            // token text.
            if(mapTree.getChild(0).getChildCount() > 0)
            {
                CommonTree mapParamTree = (CommonTree) ((CommonTree) mapTree
                        .getChild(0))
                        .getFirstChildWithType(ApplicationParser.ARGUMENTS);
                if(mapParamTree != null && mapParamTree.getChildCount() > 0 && mapParamTree.getChild(0).getType() == ApplicationParser.MAP_LITERAL)
                {
                    mapTree = (CommonTree) mapParamTree.getChild(0);
                    mapStr = mapStr.concat(getExpressionString(mapTree));
                }
                else
                {
                    mapStr =  mapParamTree != null && mapParamTree.getChild(0) != null?mapStr + mapParamTree.getChild(0).getText():mapStr;
                }
            }
            mapStr = mapStr + ")";
        }
        else if(mapTree.getType() == ApplicationParser.MAP_LITERAL)
        {
            mapStr = "{";

            // Each child is a pair node whose child 0 is the key and whose child 1 is the value.
            for(int i = 0; i < mapTree.getChildCount(); i++)
            {
                CommonTree keyValTree = (CommonTree) mapTree.getChild(i);

                String keyValStr = getExpressionString((CommonTree) keyValTree
                        .getChild(0));

                keyValStr = appendString(keyValStr, ":");

                String valStr = getExpressionString((CommonTree) keyValTree
                        .getChild(1));

                keyValStr = appendString(keyValStr, valStr);

                if(i < (mapTree.getChildCount() - 1))
                {
                    keyValStr = appendString(keyValStr, ",");
                }

                mapStr = appendString(mapStr, keyValStr);
            }

            mapStr = appendString(mapStr, "}");
        }

        return mapStr;
    }
    
    /**
     * Renders as Collection(a,b) or Collection(k:v,...). Pair arguments (KEY_VALUE) are joined key:value
     * and others are generated normally.
     */
    private String getCollectionDeclare(CommonTree collectionTree)
    {
        StringBuffer collectionStr=new StringBuffer("Collection(");
        CommonTree argumentsTree = (CommonTree) collectionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
          if(argumentsTree != null)
          {
             int totalCnt = argumentsTree.getChildCount();
              for(int eachCollArgInd=0;eachCollArgInd<totalCnt;eachCollArgInd++)
              {
                    CommonTree eachArgTree = (CommonTree) argumentsTree.getChild(eachCollArgInd); 
                    String expressionString = "";
                    if(eachArgTree.getType() == ApplicationParser.KEY_VALUE)
                    {
                        String keyExpression = getExpressionString((CommonTree)eachArgTree.getChild(0));
                        String valueExpression = getExpressionString((CommonTree)eachArgTree.getChild(1));
                        expressionString = keyExpression+":"+valueExpression;
                        
                    }
                    else
                    {
                        expressionString = getExpressionString(eachArgTree);
                    }
                    collectionStr.append(expressionString);
                    if(eachCollArgInd < (totalCnt - 1))
                    {
                        collectionStr.append(",");
                    }
                }
          }
        // Without an ARGUMENTS child the result is Collection().
        return collectionStr+")";
    }

    /**
     * Resolves a user function through the function engine for engineType, keyed by namespace,
     * name and argument count. The functionName parameter is overwritten with the node text. The
     * template gets the function's meta template as <FUNCTION> and the rendered arguments as
     * <PARAMETERS>.
     */
    private String getCustomFunction(int engineType, CommonTree functionTree, String functionName)
    {
        functionName = functionTree.getText();
        CommonTree nameSpaceTree = (CommonTree) functionTree.getChild(0);
        String appLinkName_NameSpace = null;
        String nameSpace = null;
        // A first child with children gives the app from its own first child, and a namespace from
        // a second child that is a non-empty NAMESPACE node. A childless first child that is not
        // APPNAME is used whole as the app part.
        if(nameSpaceTree != null && nameSpaceTree.getChildCount() > 0)
        {
            appLinkName_NameSpace = nameSpaceTree.getChild(0).getText();
            if(nameSpaceTree.getChild(1) != null && nameSpaceTree.getChild(1).getType() == ApplicationParser.NAMESPACE && nameSpaceTree.getChild(1).getChildCount() > 0)
            {
                nameSpace =  nameSpaceTree.getChild(1).getChild(0).getText();
            }
        }
        else if (nameSpaceTree != null && nameSpaceTree.getChildCount() == 0 && nameSpaceTree.getType() != ApplicationParser.APPNAME)
        {
            appLinkName_NameSpace = nameSpaceTree.getText();
        }
        // For example, app a with namespace n gives a.n. Either one alone gives itself, and
        // neither gives null.
        String completeNameSpace = (appLinkName_NameSpace!=null&&nameSpace!=null)?appLinkName_NameSpace+"."+nameSpace:(appLinkName_NameSpace!=null?appLinkName_NameSpace:nameSpace);
        CommonTree argumentsTree = (CommonTree)  functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
        int totalArgumentsCount = argumentsTree != null? argumentsTree.getChildCount() : 0;
        FunctionEngine functionEngine = reference.getFunctionEngine().getEngine(engineType);
        FunctionDetail functionDetails = functionEngine.getFunctionDetails(functionEngine.getFunctionIdentifier(completeNameSpace, functionName, totalArgumentsCount));
        String completeArgStr = "";
        if(totalArgumentsCount > 0)
        {
            // paramDetails is indexed by argument position, so it needs at least as many entries
            // as the call has arguments.
            ParamDetails[] paramDetails = functionDetails.getArgumentDetails(); 
            for(int i = 0; i < totalArgumentsCount; i++)
            {
                ParamDetails eachParamDetails =  paramDetails[i];
                CommonTree argTree = (CommonTree) argumentsTree.getChild(i);
                String argumentString = getExpressionString(argTree);
                if(eachParamDetails.getParamType().equals("CONNECTION"))
                {
                    Long connectedServiceId = null;
                    try
                    {
                        IConnections connection = reference.getConnectionInterface().getConnection(argumentString.replace("\"", ""));
                        connectedServiceId = connection.getConnectedServiceId();
                        reference.getWfSymTable().addFunctionConnectionMappingDetails(connectedServiceId, connection.getIsUserDefined(), false);
                    }
                    catch(Exception e)
                    {
                        logger.log(Level.SEVERE, "[ExpressionGenerator][Connection Id][Replacement]", e);
                    }
                    if(connectedServiceId != null)
                    {
                        // A CONNECTION argument becomes the service id between -|- markers, so an
                        // id of 42 gives -|-42-|-. If the lookup fails, the argument stays as
                        // written.
                        argumentString = "-|-" + connectedServiceId + "-|-";
                    }
                }
                completeArgStr = appendString(completeArgStr, argumentString);
                if(i < (totalArgumentsCount - 1))
                {
                    completeArgStr = appendString(completeArgStr, ",");
                }
            }
        }
        HashMap<String, Object> functionMap = putTaskMap("<PARAMETERS>", completeArgStr);
        try
        {
            // A failure to read the meta template is logged with the function's full name, and
            // <FUNCTION> is then absent from the map.
            putTaskMap(functionMap, "<FUNCTION>", functionDetails.getFunctionMetaTemplate());
        }
        catch(Exception e)
        {
            logger.severe(" Unable to load user defined function ::::: "+functionDetails.getFunctionIdenttifier().getFullName());
        }
        
        return getTemplate().getSyntaxDef(getTemplate().getFunctionSyntax(), functionMap);
    }
    
    private String getSystemField(CommonTree fetchFieldTree)
    {
        String systemField = fetchFieldTree.getChild(0).getText();
        // The system field name is mapped through BuiltInUtil's system field table and
        // lower-cased, so the name must be a key of that table.
        return BuiltInUtil.SYSTEM_VS_ZOHOVAR.get(systemField).toLowerCase();
    }
    
    private String getFetchField(CommonTree fetchFieldTree)
    {
        // Child 0 is the variable node. Its text is the variable and its children are the field
        // path, and fieldLinkName starts as the first path step.
        CommonTree variableDefTree = (CommonTree) fetchFieldTree.getChild(0);
        String fetVarName = variableDefTree.getText();
        CommonTree lookupTree = (CommonTree) variableDefTree.getChild(0);
        String fieldLinkName = lookupTree.getText();
        String returnExpr = "";
        int ind = 0;
        // For INPUT and "input", the first child is the field and indexing starts at 1 to skip it. A
        // single child returns the field's ID when the current form has it, else its raw name.
        if(variableDefTree.getType() == ApplicationParser.INPUT || fetVarName.toLowerCase().equals("input"))
        {
            fetVarName = fieldLinkName;
            // For input with two or more children, child 0 is the lookup field in the current form
            // and the path continues from index 1. For example, input.a.b resolves a in the
            // current form and b in the form a references.
            fieldLinkName = variableDefTree.getChildCount() > 1 ? variableDefTree.getChild(1).getText() : variableDefTree.getChild(0).getText();
            ind = 1;
            if(variableDefTree.getChildCount() == 1)
            {
                if(getNView() != null && getNView().hasNViewComp(fieldLinkName))
                {
                    return getFormCompID(fieldLinkName);
                }
                else
                {
                    return fieldLinkName;    
                }
            }
        }
        // Collection variables are written as var.field as plain text, with no ID mapping.
        if(getWfSymbolTable() != null && getWfSymbolTable().isCollection(fetVarName))
        {
            returnExpr = appendString(fetVarName, ".");
            returnExpr = appendString(returnExpr, fieldLinkName);
        }
        else if(((getWfSymbolTable() != null && getWfSymbolTable().isNViewVariable(fetVarName))
                    || getNView() != null || getRelatedNView() != null))
        {
            NView fetFrmSymTable = null;
            
            // When the related form does not hold the name, the current form's details are loaded
            // so the next check can find the name there. This needs a non-null current form.
            if(getRelatedNView() != null && !getRelatedNView().hasNViewComp(fetVarName))
            {
                try
                {
                    getNView().loadNViewCompDetails();
                }
                catch(Exception e)
                {
                    logger.severe(" Unable to load form fields for the form ::::: " + getNView().getFormLinkName());
                }
            }
            if(getNView() != null && getNView().hasNViewComp(fetVarName))
            {
                String compIDStr = getFormCompID(fetVarName);
                returnExpr = appendString(compIDStr, ".");
                // A custom field ends the path: the next step is written as plain text after its
                // ID and returned.
                if(getNView().getNViewCompDetail(fetVarName).isCustomField())
                {
                    returnExpr = appendString(returnExpr, fieldLinkName);
                    return returnExpr;
                }
                fetFrmSymTable = getNView().getNViewCompDetail(fetVarName)
                .getRefNView();
            }
            else if(getRelatedNView() != null
                    && getRelatedNView().hasNViewComp(fetVarName))
            {
                String compIDStr = getFormCompID(getRelatedNView(), fetVarName);
                returnExpr = appendString(compIDStr, ".");
                fetFrmSymTable = getRelatedNView().getNViewCompDetail(fetVarName)
                .getRefNView();

            }
            else
            {
                // Any other name is a variable bound to a form. It is written as is, and its form
                // comes from getNViewObjRef.
                returnExpr = appendString(fetVarName, ".");
                fetFrmSymTable = getNViewObjRef(fetVarName);
            }

            int lookupCnt = variableDefTree.getChildCount();
            String compName = null;
            // All steps but the last are mapped to IDs and followed to their referenced forms,
            // loading details when a form has none. The last step is appended after the loop. For
            // example, var.a.b gives var.id(a).id(b).
            for(int lookupInd = ind; lookupInd < lookupCnt; lookupInd++)
            {
                compName = variableDefTree.getChild(lookupInd).getText();
                
                if(lookupInd < lookupCnt - 1)
                {
                    String compIDStr = getFormCompID(fetFrmSymTable, compName);
                    returnExpr = appendString(returnExpr, appendString(
                            compIDStr, "."));

                    NViewComponent nviewComp = fetFrmSymTable
                            .getNViewCompDetail(compName);
                    // A custom field in the middle of the path appends the next node as raw text
                    // and returns, so any later steps are ignored.
                    if(nviewComp.isCustomField() && (lookupInd + 1) < lookupCnt)
                    {
                        returnExpr = appendString(returnExpr, variableDefTree.getChild(lookupInd + 1));
                        return returnExpr;
                    }
                    fetFrmSymTable = nviewComp.getRefNView();
                    if(fetFrmSymTable.getNViewComponents().size() == 0)
                    {
                        try
                        {
                            fetFrmSymTable.loadNViewCompDetails();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }
            if(fetFrmSymTable.getNViewComponents().size() == 0)
            {
                try
                {
                    fetFrmSymTable.loadNViewCompDetails();
                }
                catch(Exception e)
                {
                    // If the final form still cannot be loaded, the whole field expression is
                    // null.
                    return null;
                }
            }
            returnExpr = appendString(returnExpr, getFormCompID(fetFrmSymTable, compName));

            if((fetchFieldTree.getChildCount() > 1)
                    && (fetchFieldTree.getChild(1).getType() == ApplicationParser.GET_ALL))
            {
                returnExpr = appendString(returnExpr, "." + BuiltInUtil.GET_ALL + "()");
            }
        }
        else
        {
            // With no workflow variable, no current form and no related form, var.field is written
            // as plain text.
            returnExpr = appendString(fetVarName, ".");
            returnExpr = appendString(returnExpr, fieldLinkName);
        }
        return returnExpr;
    }

    /**
     * Uses the form bound to the workflow variable. Failing that, it uses the variable's declared
     * data type as a form name in the app's symbol table. An exception is printed and gives null.
     */
    public NView getNViewObjRef(String refNViewName)
    {
        NView refNView = getWfSymbolTable().getRefNView(refNViewName);

        if(refNView == null)
        {
            try
            {
                refNView = getSymbolTable().getNView(
                        getWfSymbolTable().getVariableDataType(refNViewName));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return refNView;
    }

    private String getInsertTask(CommonTree insertTaskTree)
    {
        return getInsertTask(insertTaskTree, "");
    }
    
    /**
     * Builds the invoke URL map. Every option is optional and is added only when its node exists.
     * The presence of an INVOKEURL_VARIANT child switches to the flagged variant, which gets a different keyword
     * and, without a connection, an auth token requested in advance.
     */
    private String getInvokeUrlTask(CommonTree invokeUrlTaskTree, String tabSpace)
    {
        HashMap<String, Object> invokeUrlMap = 
            putTaskMap("<ADDITIONAL_SPACE>", tabSpace);
        CommonTree invokeUrlTree = (CommonTree) invokeUrlTaskTree.
                getFirstChildWithType(ApplicationParser.INVOKEURL_BLOCK);
        Boolean isSdpod = invokeUrlTaskTree.
                getFirstChildWithType(ApplicationParser.INVOKEURL_VARIANT) != null?true:false;
        // The INVOKEURL_BLOCK and its URL_CONTENT child are used without null checks, so both must
        // be present. Each option's value is child 0 of its node and is rendered through
        // getExpressionString.
        CommonTree typeTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.METHOD);
        CommonTree parameterTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.PARAMETERS);
        CommonTree headerTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.HEADERS);
        CommonTree isDetailed = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.DETAILED);
        CommonTree file = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.FILES);
        CommonTree connections = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.CONNECTION);
        CommonTree userAccess = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.USER_ACCESS);
        CommonTree contentTypeTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.REQUEST_CONTENT_TYPE);
        CommonTree respDecodingTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.RESPONSE_DECODING);
        CommonTree respFormatTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.RESPONSE_FORMAT);
        CommonTree urlContentTree = (CommonTree) invokeUrlTree.
                getFirstChildWithType(ApplicationParser.URL_CONTENT);
        // SERVICE, URL and PATH under URL_CONTENT each add their rendered value, or nothing when
        // the node is absent.
        CommonTree serviceNameTree = urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null ? (CommonTree) urlContentTree.getFirstChildWithType(
                ApplicationParser.SERVICE).getChild(0)
                                                                                                                                                       : null;
        CommonTree urlTree = urlContentTree.getFirstChildWithType(ApplicationParser.URL) != null ? (CommonTree) urlContentTree.getFirstChildWithType(
                ApplicationParser.URL).getChild(0)
                                                                                                                   : null;
        CommonTree pathTree = urlContentTree.getFirstChildWithType(ApplicationParser.PATH) != null ? (CommonTree) urlContentTree.getFirstChildWithType(
                ApplicationParser.PATH).getChild(0)
                                                                                                                     : null;
        if(serviceNameTree != null)
        {
            invokeUrlMap.put("<SERVICENAME>", getExpressionString(serviceNameTree));
        }
        if(pathTree != null)
        {
            invokeUrlMap.put("<PATH>", getExpressionString(pathTree));
        }
        if(urlTree != null)
        {
            invokeUrlMap.put("<URLVALUE>", getExpressionString(urlTree));
        }
        if(typeTree != null)
        {
            invokeUrlMap.put("<HTTPTYPE>",
                    getExpressionString((CommonTree) typeTree.getChild(0)));
        }
        if(parameterTree != null)
        {
            invokeUrlMap.put("<PARAMETERS>", getExpressionString(
                    (CommonTree) parameterTree.getChild(0)));
        }
        if(headerTree != null)
        {
            invokeUrlMap.put("<HEADERVALUE>", getExpressionString(
                    (CommonTree) headerTree.getChild(0)));
        }
        if(isDetailed != null)
        {
            invokeUrlMap.put("<ISDETAILED>", getExpressionString((CommonTree) isDetailed.getChild(0)));
        }
        if(file != null)
        {
            invokeUrlMap.put("<FILES>", getExpressionString((CommonTree) file.getChild(0)));
        }
        if(contentTypeTree != null)
        {
            invokeUrlMap.put("<CONTENT_TYPE>", getExpressionString((CommonTree) contentTypeTree.getChild(0)));
        }
        if (respDecodingTree != null) {
            invokeUrlMap.put("<RESPONSE_DECODING>", getExpressionString((CommonTree) respDecodingTree.getChild(0)));
        }
        if (respFormatTree != null) {
            invokeUrlMap.put("<RESPONSE_FORMAT>", getExpressionString((CommonTree) respFormatTree.getChild(0)));
        }
        if(connections != null)
        {
        	CommonTree connectionValTree = (CommonTree)connections.getChild(0);
            String connectionLinkName = getExpressionString(connectionValTree);
            // Only a STRING connection value is resolved to a service id. Any other expression is
            // passed through as generated.
            if(connectionValTree.getType() == ApplicationParser.STRING)
            {
                connectionLinkName = connectionLinkName.replace("\"", "");
                Long connectedServiceId = null;
                try
                {
                    reference.getExternal().getSystemProperties().getAppId();
                    
                    ConnectionInterface connectionInterface = null;
                    try
                    {
                        connectionInterface = reference.getConnection();
                        connectedServiceId = connectionInterface.getConnectionServiceId(connectionLinkName);               
                    }
                    catch(Exception ex)
                    {
                        // A missing connection files error 102 with a message naming the link.
                        // Whether or not that throws, <CONNECTIONS> ends up as the unchanged
                        // expression: either the outer catch adds it, or the null id leads to the
                        // else branch.
                        ErrorConstants.fileError(
                            102,
                            "internalExcep",
                            "internalExcep",
                            new String[]
                                        { "Connection " + connectionLinkName + " does not exist" },
                            connections.getLine());
                    }
                    if(connectedServiceId != null)
                    {
                        // A resolved connection is written as its id string and recorded with the
                        // user access flag. The flag stays false unless the USER_ACCESS value
                        // renders as the text true.
                        invokeUrlMap.put("<CONNECTIONS>", DelugeSyntaxes.getStringForId(connectedServiceId));
                        Boolean userAccessBool = false;
                        if (userAccess != null) {
                            userAccessBool = Boolean.parseBoolean(getExpressionString((CommonTree) userAccess.getChild(0)));
                        }
                        reference.getWfSymTable().addFunctionConnectionMappingDetails(connectedServiceId, connectionInterface.getUserDefined(connectionLinkName), userAccessBool);
                    }
                    else
                    {
                        invokeUrlMap.put("<CONNECTIONS>", getExpressionString(connectionValTree));
                    }
                }
                catch(Exception ex)
                {
                    logger.log(Level.SEVERE, ex.toString());
                    invokeUrlMap.put("<CONNECTIONS>", getExpressionString(connectionValTree));                    
                }
            }
            else
            {
                invokeUrlMap.put("<CONNECTIONS>", connectionLinkName);
            }
        }
        else if(isSdpod)
        {
            try
            {
                reference.getExternal().populateAuthToken(12, null);
            }
            catch(Exception ex)
            {
                logger.log(Level.INFO, "Error on generating ISC ticket");
            }
        }
        // isExpression is stored directly, not through putTaskMap, so it stays a Boolean true in
        // the map.
        invokeUrlMap.put("isExpression", true);
        String invokeUrlSyntax = getTemplate().getInvokeUrlSyntax();
        if(isSdpod)
        {
            // String.replace changes every occurrence of invokeurl in the pattern, not only the
            // first.
            invokeUrlSyntax =  invokeUrlSyntax.replace("invokeurl", "zoho.sdp.invokeurl");
        }
        return getTemplate().getSyntaxDef(invokeUrlSyntax, invokeUrlMap);
    }

    
    /**
     * Works like the invoke URL builder, but reads METHOD, PARAMETERS, HEADERS, BODY_TYPE, BODY
     * and the other options from INTEGRATION_BLOCK, where each option is its node's child 0. The
     * connection is always resolved from its rendered text with quotes removed, whatever its node
     * type.
     */
    private String getInvokeIntegTask(CommonTree delugeIntegTaskTree, String tabSpace)
    {
        HashMap<String, Object> delugeIntegMap = putTaskMap("<ADDITIONAL_SPACE>", tabSpace);
        CommonTree delugeIntegContentTree = (CommonTree) delugeIntegTaskTree.
                getFirstChildWithType(ApplicationParser.INTEGRATION_BLOCK);
        CommonTree urlContentTree = (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);
        CommonTree serviceNameTree = urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null ? (CommonTree) urlContentTree.getFirstChildWithType(
                ApplicationParser.SERVICE).getChild(0)
                                                                                                                                                       : null;
        CommonTree pathTree = urlContentTree.getFirstChildWithType(ApplicationParser.PATH) != null ? (CommonTree) urlContentTree.getFirstChildWithType(
                ApplicationParser.PATH).getChild(0)
                                                                                                                     : null;
        CommonTree urlTree = urlContentTree.getFirstChildWithType(ApplicationParser.URL) != null ? (CommonTree) urlContentTree.getFirstChildWithType(
                ApplicationParser.URL).getChild(0)
                                                                                                                   : null;
        CommonTree httpType = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.METHOD) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.METHOD).getChild(0)
                                                                                                                                : null;
        CommonTree parameterTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.PARAMETERS) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.PARAMETERS).getChild(0)
                                                                                                                                           : null;
        CommonTree headerTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.HEADERS) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.HEADERS).getChild(0)
                                                                                                                                           : null;
        CommonTree bodyTypeTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.BODY_TYPE) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.BODY_TYPE).getChild(0)
                                                                                                                                      : null;
        CommonTree bodyTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.BODY) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.BODY).getChild(0)
                                                                                                                             : null;
        CommonTree connectionTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.CONNECTION) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.CONNECTION).getChild(0)
                                                                                                                                           : null;
        CommonTree userAccess = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.USER_ACCESS) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.USER_ACCESS).getChild(0)
                                                                                                                                           : null;
        CommonTree respFormatTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.RESPONSE_FORMAT) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(
                ApplicationParser.RESPONSE_FORMAT).getChild(0)
                                                                                                                                           : null;
        if(urlTree != null)
        {
            delugeIntegMap.put("<URLVALUE>", getExpressionString(urlTree));
        }
        if(serviceNameTree != null)
        {
            delugeIntegMap.put("<SERVICENAME>", getExpressionString(serviceNameTree));
        }
        if(pathTree != null)
        {
            delugeIntegMap.put("<PATH>", getExpressionString(pathTree));
        }
        if(httpType != null)
        {
            delugeIntegMap.put("<HTTPTYPE>", getExpressionString(httpType));
        }
        if(parameterTree != null)
        {
            delugeIntegMap.put("<PARAMETERS>", getExpressionString(parameterTree));
        }
        if(headerTree != null)
        {
            delugeIntegMap.put("<HEADERVALUE>", getExpressionString(headerTree));
        }
        if(bodyTypeTree != null)
        {
            delugeIntegMap.put("<BODY_TYPE>", getExpressionString(bodyTypeTree));
        }
        if(bodyTree != null)
        {
            delugeIntegMap.put("<BODY>", getExpressionString(bodyTree));
        }
        if(respFormatTree != null)
        {
            delugeIntegMap.put("<RESPONSE_FORMAT>", getExpressionString(respFormatTree));
        }
        if(connectionTree != null)
        {
        	String connectionLinkName = getExpressionString(connectionTree);
            connectionLinkName = connectionLinkName.replace("\"", "");
            Long connectedServiceId = null;
            try
            {
                ConnectionInterface connectionInterface = null;
                try
                {
                    connectionInterface = reference.getConnection();
                    connectedServiceId = connectionInterface.getConnectionServiceId(connectionLinkName);
                }
                catch (Exception ex)
                {
                	// A missing connection is filed as an error. Whether it throws or leaves the
                	// id null, <CONNECTIONS> becomes the link name without quotes, unlike the
                	// invoke URL builder, which keeps the quoted expression.
                	ErrorConstants.fileError(
                            102,
                            "internalExcep",
                            "internalExcep",
                            new String[]
                                       { "Connection " + connectionLinkName + " does not exist" },
                                       connectionTree.getLine());
                }
                if (connectedServiceId != null) {
                    Boolean userAccessBool = false;
                    if (userAccess != null) {
                        userAccessBool = Boolean.parseBoolean(getExpressionString((CommonTree) userAccess.getChild(0)));
                    }
                    reference.getWfSymTable().addFunctionConnectionMappingDetails(connectedServiceId, connectionInterface.getUserDefined(connectionLinkName), userAccessBool);
                    delugeIntegMap.put("<CONNECTIONS>", DelugeSyntaxes.getStringForId(connectedServiceId));
                }
                else
                {
                    delugeIntegMap.put("<CONNECTIONS>",
                            connectionLinkName);
                }
            }
            catch (Exception ex)
            {
            	logger.log(Level.SEVERE, ex.toString());
            	delugeIntegMap.put("<CONNECTIONS>",
            			connectionLinkName);
            }
        }
        delugeIntegMap.put("isExpression", true);
        return getTemplate().getSyntaxDef(getTemplate().getInvokeIntegSyntax(), delugeIntegMap);
    }
    
    /**
     * Child 0 names the target form, as service.form when it has children. Child 1 holds
     * field/value pairs. Each field becomes its ID in the target form, plus one more level for a
     * group component, and each pair becomes a line from getInsertFieldSyntax with tabSpace.
     */
    public String getInsertTask(CommonTree insertTaskTree, String tabSpace)
    {
        CommonTree formLinkTree = (CommonTree) insertTaskTree.getChild(0);
        String fieldStr = null;
        String formLinkName = null;
        NView insertFrmSymTable = null;
        HashMap<String, Object> insertMap = null;
        SymbolTable symTable = null;
        String insertSyntax = null;
        if(formLinkTree.getChildCount() > 0 )
        {
            formLinkName = formLinkTree.getChild(0).getText();
            String serviceName = formLinkTree.getText();
            try
            {
                symTable = getSymbolTable().getInstanceOfSymbolTable(serviceName);
                insertFrmSymTable = symTable.getNView(formLinkName);

            }
            catch(Exception e)
            {
            	logger.log(Level.INFO,e.getMessage());
            }
            String serviceStr = getServiceID(symTable);
            String formStr = metaDataTemplate.getFormTemplateStr(insertFrmSymTable); 
            insertMap = putTaskMap("<SERVICENAME>", serviceStr);
            putTaskMap(insertMap, "<FORMLINKNAME>", formStr);
            insertSyntax = getTemplate().getServiceInsertSyntax();
        }
        else
        {
            formLinkName = insertTaskTree.getChild(0).getText();
            try
            {
                symTable = getSymbolTable();
                insertFrmSymTable = symTable.getNView(formLinkName);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            String formStr = metaDataTemplate.getFormTemplateStr(insertFrmSymTable);
            insertMap = putTaskMap("<FORMLINKNAME>", formStr);
            // Only the plain form insert stores tabSpace as <ADDITIONAL_SPACE>. The service insert
            // leaves it out of the map.
            insertMap.put("<ADDITIONAL_SPACE>", tabSpace);
            insertSyntax = getTemplate().getInsertSyntax();
        }

        CommonTree fieldsTree = (CommonTree)insertTaskTree.getChild(1);
        CommonTree eachFieldSet = null;
        String value = null;
        CommonTree expressionTree = null;
        String fieldLinesStr = "";
        Boolean hasAddedUser = false;
        for(int i=0; i < fieldsTree.getChildCount(); i++)
        {
            eachFieldSet = (CommonTree) fieldsTree.getChild(i);
            String fieldLinkName =  eachFieldSet.getChild(0).getText();
            // Added_User is matched without regard to case, so an explicit value stops the default
            // line from being added after the loop.
            if(fieldLinkName.toLowerCase().equals("Added_User".toLowerCase()))
            {
                hasAddedUser = true;
            }
            fieldStr = getFormCompID(insertFrmSymTable,fieldLinkName);
            // A group component whose field node has a child writes group.sub, with the child
            // resolved in the group's referenced form. For example, group g with child x gives
            // id(g).id(x).
            if(insertFrmSymTable.getNViewCompDetail(fieldLinkName).isGroupComponent() && eachFieldSet.getChild(0).getChildCount()>0)
            {
                NView refForm = insertFrmSymTable.getNViewCompDetail(fieldLinkName).getRefNView();
                String subVarName = eachFieldSet.getChild(0).getChild(0).getText();
                String subVarID = getFormCompID(refForm, subVarName);
                fieldStr = fieldStr+"."+subVarID;
            }
            expressionTree = (CommonTree)eachFieldSet.getChild(1);
            value = getExpressionString(expressionTree); 

            fieldLinesStr += getTemplate().getInsertFieldSyntax(fieldStr , value, tabSpace);
        }
        // Outside internal services, an insert with no Added_User field gets one more line setting
        // it to the login user. This needs the symbol table to be a SymbolTableImpl.
        if(!((SymbolTableImpl)getReferencer().getSymbolTable()).isInternalService() && !hasAddedUser)
        {
            fieldStr = getFormCompID(insertFrmSymTable, "Added_User");
            fieldLinesStr += getTemplate().getInsertFieldSyntax(fieldStr , "zoho.loginuser", tabSpace);
        }
        // The key is the literal field-line pattern text rather than a bracketed placeholder, and
        // the value is all field lines joined without separators.
        putTaskMap(insertMap, "\t<FIELDLINKNAME>=<VALUE>\n", fieldLinesStr);
        return getTemplate().getSyntaxDef(insertSyntax, insertMap) ;
    }

    /**
     * Callers such as getCriteriaString skip the current form for input fields and lookups when
     * this holds.
     */
    private boolean isCustomWorkflow()
    {
        return getWfSymbolTable().isUserDefined()
                || getWfSymbolTable().isHtmlView()
                || getWfSymbolTable().getWorkFlowType() < 0;
    }

    /**
     * Child 0 is the fetch. The aggregate name is emitted in lower case. For AGGREGATE_FUNCTION and AGGREGATE_NODE, the
     * first argument names the aggregated field in the fetched form.
     */
    private String getAggregateRecord(String variableName,CommonTree expressionTree)
    {
        CommonTree fetchTree = (CommonTree) expressionTree.getChild(0);
        // The fetch child goes through getCrObjectDetail, which supplies the form, criteria, sort,
        // range and REF_NVIEW. The child therefore needs the fetch shape, with the form path under
        // its own child 0.
        HashMap<String, Object> aggregateDetail = getCrObjectDetail(fetchTree);
        String aggregatefunctionname=fetchTree.getText().toUpperCase();
        putTaskMap(aggregateDetail,"<FUNCTION>", aggregatefunctionname.toLowerCase());
        if((fetchTree.getType() == ApplicationParser.AGGREGATE_FUNCTION)
                || (fetchTree.getType() == ApplicationParser.AGGREGATE_NODE))
        {
            CommonTree argumentsTree = (CommonTree) fetchTree
                    .getFirstChildWithType(ApplicationParser.ARGUMENTS);
            if(argumentsTree != null && argumentsTree.getChildCount() > 0)
            {
                NView refNView = (NView) aggregateDetail
                        .get("REF_NVIEW");
                String aggFieldLinkName = argumentsTree.getChild(0).getText();
                String idStr = metaDataTemplate.getFormCompTemplateStr(refNView
                        .getNViewCompDetail(aggFieldLinkName));
                putTaskMap(aggregateDetail, "<FIELDLINKNAME>", idStr);

            }
        }
        return getTemplate().getSyntaxDef(getTemplate().getAggregateSyntax(), aggregateDetail);
    }
}
