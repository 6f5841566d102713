/*
 * Turns a parsed expression tree into a JSON description by writing keys such as taskName, type,
 * value, params and fieldName into a caller-supplied JSONObject. updateExpressionDetails picks a
 * handler from the root node's type; the handlers read fixed child positions, call the generator
 * to render subtrees as expression or criteria text, and call the validator through
 * getExpressionType to find data types. The only state is the generator and validator passed at
 * creation, so one instance can serve many trees.
 */
package com.zoho.deluge.generator;

import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.validate.ExpressionValidator;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.util.BuiltInFunctions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionGeneratorAsJSON {

  /** The logger. */
  protected static Logger logger = Logger.getLogger(ExpressionGeneratorAsJSON.class.getName());
  
  private ExpressionGenerator generator = null;
  
  private ExpressionValidator validator = null;
  
  /**
   * Package-private; outside code goes through getInstace, which builds a new instance on every
   * call.
   */
  ExpressionGeneratorAsJSON (ExpressionGenerator generator, ExpressionValidator validator){
    
    this.generator = generator;
    this.validator = validator;
  }
  
  public static ExpressionGeneratorAsJSON getInstace(ExpressionGenerator generator, ExpressionValidator validator)  {
    
    return new ExpressionGeneratorAsJSON(generator, validator);
  }

  public SymbolTable getAppBean() {
    
    return generator.getAppBean();
  }

  /**
   * FUNCTION and TASK nodes pass isTask as false, so from this path the UserDefinedFunction task
   * name and the list and map task branch are never chosen; any other unlisted node type falls to
   * the generic type and value pair.
   */
  public void updateExpressionDetails(CommonTree expressionTree, JSONObject jsonObject) throws JSONException {
    
    int exprType = expressionTree.getType();
    if(exprType == ApplicationParser.FUNCTION || exprType == ApplicationParser.TASK) {
      updateFunctionDetails((CommonTree)expressionTree.getChild(0), jsonObject, Boolean.FALSE);
    }
    else if(exprType == ApplicationParser.INSERT) {
      updateInsertTask(expressionTree, jsonObject);
      // Set after updateInsertTask, which writes no taskName of its own.
      jsonObject.put("taskName", "InsertRecord");
    }
    else if(exprType == ApplicationParser.AGGREGATE) {
      updateAggregateDetails(expressionTree, jsonObject);
    }
    else if(exprType == ApplicationParser.FETCH) {
      updateCrDataObjectDetail(expressionTree, jsonObject);
    }
    else if(exprType == ApplicationParser.FETCH_RECORD_FIELD) {
      // This type also gets FetchRecords details, then adds the second child's text as fieldName.
      // listEnable is set only when a child of type GET_ALL exists.
      updateCrDataObjectDetail(expressionTree, jsonObject);
      String fieldName = expressionTree.getChild(1).getText();
      jsonObject.put("fieldName", fieldName);
      if(expressionTree.getFirstChildWithType(ApplicationParser.GET_ALL) != null) {
        jsonObject.put("listEnable", true);
      }
    }
    else {
      // The type may be null here, since getExpressionType returns null when validation fails.
      String exprDataType = getExpressionType(expressionTree);
      jsonObject.put("type", exprDataType);
      jsonObject.put("value", generator.getExpressionString(expressionTree));
    }
  }
  
  /**
   * Any exception from validation is printed and logged at INFO, and null is returned instead of
   * being thrown.
   */
  public String getExpressionType(CommonTree statementTree) {

    String expressionType = null;
    try {
      expressionType = validator.validateExpression(statementTree).getDataType();  
    }
    catch(Exception ex) {
      ex.printStackTrace();
      logger.log(Level.INFO, " Error on detecting expressionType for builder {0}", ex.getMessage());
    }
    return expressionType;
  }
  
  public void updateAggregateDetails(CommonTree aggTree, JSONObject jsonObject) throws JSONException {
    // The type comes from the whole aggregate node before the code descends to its first child,
    // which holds the fetch part.
    jsonObject.put("type", getExpressionType(aggTree));
    aggTree = (CommonTree)aggTree.getChild(0);
    updateCrDataObjectDetail(aggTree, jsonObject);
    // The node text is lowercased, e.g. "Sum" is stored as "sum".
    jsonObject.put("functionName", aggTree.getText().toLowerCase());
    
    CommonTree argTree = (CommonTree)aggTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
    
    if(argTree != null && argTree.getChildCount() > 0) {
      jsonObject.put("fieldName", argTree.getChild(0).getText());
    }
    // Written last on purpose: updateCrDataObjectDetail above has already stored "FetchRecords",
    // and this overwrites it.
    jsonObject.put("taskName", "AggregateFunction");
  }
  
  /**
   * Expects the data-object node as first child, with the form link name as its own first child;
   * the criteria and the sort or range clause are optional.
   */
  public void updateCrDataObjectDetail(CommonTree fetStatement, JSONObject jsonObject) throws JSONException {
    
    jsonObject.put("taskName", "FetchRecords");
    CommonTree doExpr = (CommonTree)fetStatement.getChild(0);
    String fetFormLinkName = doExpr.getChild(0).getText();
    jsonObject.put("formLinkName", fetFormLinkName);
    CommonTree boolExpr = (CommonTree)doExpr.getFirstChildWithType(ApplicationParser.CRITERIA);
    if(boolExpr != null) {
      String criteriaStr = generator.getCriteriaString((CommonTree)boolExpr.getChild(0));
      // Renames the ZC_INPUT prefix in the rendered criteria, e.g. "Name == ZC_INPUT.Name" becomes
      // "Name == input.Name".
      criteriaStr = criteriaStr != null ? criteriaStr.replace("ZC_INPUT", "input") : criteriaStr;
      jsonObject.put("criteria", criteriaStr);
    }
    
    if(fetStatement.getFirstChildWithType(ApplicationParser.SORT_RANGE) != null) {
      updateSortAndRangeClause((CommonTree)fetStatement.getFirstChildWithType(ApplicationParser.SORT_RANGE), jsonObject);
    }
  }
  
  public void updateSortAndRangeClause(CommonTree sortRangeTree, JSONObject jsonObject) throws JSONException {
    
    CommonTree sortTree = (CommonTree)sortRangeTree.getFirstChildWithType(ApplicationParser.SORT_BY);
    if(sortTree!=null) {
      String sortStr = "";
      // Each SORT_BY child's text is a field name, and a single grandchild adds its text after a
      // space; children "A" with grandchild "x" and "B" with none give "A x,B".
      for(int i=0;i<sortTree.getChildCount();i++) {
        String srtFieldLinkName = sortTree.getChild(i).getText();
        CommonTree sortChildTree = (CommonTree)sortTree.getChild(i);
        sortStr = sortStr+srtFieldLinkName;
        if(sortChildTree.getChildCount() == 1) {
          sortStr = sortStr+ " " +sortChildTree.getChild(0).getText();
        }
        if(i+1 < sortTree.getChildCount()){
          sortStr = sortStr+",";
        }
      }
      jsonObject.put("sort", sortStr);
    }
    CommonTree rangeTree = (CommonTree)sortRangeTree.getFirstChildWithType(ApplicationParser.RANGE);
    if(rangeTree!=null) {
      
      // The start bound is taken from the child of type FROM. The end bound is read positionally as
      // the second child, and only when more than one child exists.
      CommonTree fromExpr = (CommonTree)rangeTree.getFirstChildWithType(ApplicationParser.FROM); 
      String fromExprStr = generator.getExpressionString((CommonTree)fromExpr.getChild(0));
      jsonObject.put("startRange", fromExprStr);
      
      if(rangeTree.getChildCount() > 1) {
        CommonTree toExpr = (CommonTree)rangeTree.getChild(1);
        String toExprStr = generator.getExpressionString((CommonTree)toExpr.getChild(0));
        jsonObject.put("endRange", toExprStr);
      }
    }
  }
  
  /**
   * First works out any app and namespace qualifier, then runs an ordered chain: user functions,
   * list and map tasks when isTask is true, openUrl, conditional statements, built-ins, URL
   * functions, then packaged functions. Only the first matching branch writes keys, and a name
   * that matches none adds nothing.
   */
  public void updateFunctionDetails(CommonTree functionTree, JSONObject jsonObject, boolean isTask) throws JSONException {
    
    String functionName = functionTree.getText();
    // A first child of type ARGUMENTS means the call has no app or namespace qualifier.
    CommonTree appNameSpaceDetail = functionTree.getChild(0).getType() == ApplicationParser.ARGUMENTS ? null : (CommonTree)functionTree.getChild(0);
    String appName = null;
    String namespace = null; 
    // For these node types the app node's text is the app name; its first child gives the
    // namespace, which its second child replaces when there is one.
    if(appNameSpaceDetail != null && (appNameSpaceDetail.getType() == ApplicationParser.FETCHFIELD || appNameSpaceDetail.getType() == ApplicationParser.FETCH_ENDLESS_VALUE)) {
      CommonTree appTree = (CommonTree)appNameSpaceDetail.getChild(0); 
      appName = appTree.getText();
      namespace = appTree.getChild(0).getText();
      if(appTree.getChildCount() > 1) {
        namespace = appTree.getChild(1).getText();
      }
    } else if(appNameSpaceDetail != null && appNameSpaceDetail.getChildCount() == 1) {
      namespace = appNameSpaceDetail.getChild(0).getText();
    } else if(appNameSpaceDetail != null && appNameSpaceDetail.getChildCount() > 1) {
      appName = appNameSpaceDetail.getChild(0).getText();
      CommonTree nameSpaceTree = (CommonTree)appNameSpaceDetail.getChild(1);
      if(nameSpaceTree.getChildCount() > 0) {
        namespace = nameSpaceTree.getChild(0).getText();
      }
    }
    String completeFunctionName = functionName;
    // Qualifiers are prefixed in turn, e.g. function "f", namespace "ns" and app "app" give
    // "app.ns.f"; only the packaged-function check below reads this name.
    completeFunctionName = namespace != null ? namespace + "." + completeFunctionName : completeFunctionName;
    completeFunctionName = appName != null ? appName + "." + completeFunctionName : completeFunctionName;
    // A user function's real name and arguments sit one level down, so the node is replaced by its
    // first child before anything is read.
    if(functionTree.getType() == ApplicationParser.USER_FUNCTION) {
      functionTree = (CommonTree)functionTree.getChild(0);
      functionName = functionTree.getText();
      CommonTree nameSpaceTree = (CommonTree)functionTree.getChild(0);
      String appLinkName_NameSpace = null;
      String nameSpace = null;
      
      if(nameSpaceTree!=null && nameSpaceTree.getChildCount()>0) {
        appLinkName_NameSpace = nameSpaceTree.getChild(0).getText();
        // With a NAMESPACE second child that has children, the prefix and namespace join below,
        // e.g. "app" and "ns" give "app.ns".
        if(nameSpaceTree.getChild(1)!=null && nameSpaceTree.getChild(1).getType() == ApplicationParser.NAMESPACE && nameSpaceTree.getChild(1).getChildCount() > 0) {
          nameSpace = nameSpaceTree.getChild(1).getChild(0).getText();
        } else if(nameSpaceTree.getType() == ApplicationParser.FETCHFIELD || nameSpaceTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE) {
          for(int nameSpaceInd = 0; nameSpaceInd < nameSpaceTree.getChildCount(); nameSpaceInd++) {
            String segment = nameSpaceTree.getChild(nameSpaceInd).getText();
            nameSpace = nameSpaceInd > 0 ? nameSpace + "." + segment : segment;
          }
        }
      } else if(nameSpaceTree!=null && nameSpaceTree.getChildCount()==0 && nameSpaceTree.getType()!=ApplicationParser.APPNAME) {
        // A leaf that is not an APPNAME node becomes the prefix by itself.
        appLinkName_NameSpace = nameSpaceTree.getText();
      } 
      // When no namespace was found the prefix is used alone, and a null result means no nameSpace
      // key is written.
      nameSpace = nameSpace == null ? appLinkName_NameSpace : appLinkName_NameSpace + "." + nameSpace;
      if(nameSpace!=null)	{
        jsonObject.put("nameSpace", nameSpace);
      }
      JSONArray paramDetail = getParamDetail((CommonTree)functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS));
      if(isTask) {  
        jsonObject.put("taskName", "UserDefinedFunction");
      }
      jsonObject.put("functionName", functionName);
      jsonObject.put("params", paramDetail);
      // After the reassignment above, two getParent calls reach the parent of the user-function
      // node, so value holds the whole enclosing expression text.
      jsonObject.put("value", generator.getExpressionString((CommonTree)functionTree.getParent().getParent()));
    }
    else if(isTask && (BuiltInFunctions.isListBuiltInTask(functionName) || BuiltInFunctions.isMapBuiltInTask(functionName))) {
      CommonTree appNameVar = (CommonTree)functionTree.getChild(0);
      // An APPNAME node is unwrapped to its first child before the variable name and type are read.
      if(appNameVar.getType() == ApplicationParser.APPNAME) {
        appNameVar = (CommonTree)appNameVar.getChild(0);
      }
      String varName = generator.getExpressionString(appNameVar);
      String exprType = getExpressionType(appNameVar);
      boolean isList = FunctionsUtil.isList(exprType);
      String taskName = functionName.toLowerCase();
      // List tasks take a lowercase suffix and map tasks an uppercase one, e.g. "add" on a list
      // gives "add_list" and "Put" on a map gives "put_MAP".
      taskName = isList ? taskName + "_" + "LIST".toLowerCase() : taskName + "_" + "MAP";
      jsonObject.put("type", exprType);
      jsonObject.put("fieldName", varName);
      Object[] paramDetail = BuiltInFunctions.getBuiltInTaskDetail(functionName);
      if(paramDetail != null && paramDetail.length > 0) {
        // The first element of the task detail is the argument count; arguments are read only when
        // it is above zero, and value is stored only when at least one argument exists.
        int totalArg = (Integer)paramDetail[0];
        if(totalArg > 0) {
          CommonTree args = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
          if(taskName.equals("put".toLowerCase()+ "_" + "MAP") && args.getChildCount() == 1) {
            // A map put with one argument becomes "putall_MAP", since "putAll" is lowercased as
            // well.
            taskName = "putAll".toLowerCase()+ "_" + "MAP";
          }
          JSONArray paramDet = getParamDetail(args);
          if(paramDet.length() > 0) {
            jsonObject.put("value", paramDet);
          }
        }
      }
      
      jsonObject.put("taskName", taskName);

    }
    else if(functionName.toLowerCase().equals("openUrl".toLowerCase())) {
      jsonObject.put("taskName", "OpenURL");
      JSONArray paramDet = getParamDetail((CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS)); 
      jsonObject.put("params", paramDet);
    }
    else if(ConstantsUtil.isConditionalStatement(functionName)) {
      // For conditional statements only the parent expression's text is stored, with no taskName.
      jsonObject.put("value", generator.getExpressionString((CommonTree)functionTree.getParent()));
    }
    else if(DelugeFunctionUtil.isBuiltInFunction(functionName) || functionName.toUpperCase().equals("encodeUrl".toUpperCase())) {
      if(functionName.toLowerCase().equals("executeXPath".toLowerCase())) {
      jsonObject.put("taskName", "ExecuteXPath");
      JSONArray paramDet = getParamDetail((CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS));
      Object appliedDet = generator.getExpressionString((CommonTree) functionTree.getChild(0));
      JSONArray appliedDetArray = new JSONArray();
      // value becomes a two-element array: the rendered first child of the call, then the first
      // argument.
      appliedDetArray.put(0, appliedDet); 
      appliedDetArray.put(1, paramDet.get(0)); 
      jsonObject.put("value", appliedDetArray);
     }
    else {
      // Any other built-in is stored as the text of its parent expression, with no taskName.
      String exprVal = generator.getExpressionString((CommonTree)functionTree.getParent());
      jsonObject.put("value", exprVal);
    }
    }
    
    else if(DelugeFunctionUtil.isUrlFunction(functionName)) {
      // The task name is the lowercased function name, and the type is read from the parent
      // expression.
      jsonObject.put("taskName", functionName.toLowerCase());
      CommonTree argTree = (CommonTree)functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
      if(argTree != null) {
        JSONArray paramsList = getParamDetail(argTree);
        jsonObject.put("params", paramsList);
      }
      jsonObject.put("type", getExpressionType((CommonTree)functionTree.getParent()));
    }
    else if(DelugeFunctionUtil.isPackagedFunction(completeFunctionName)) {
      String taskName = "IntegrationFunction";
      if(!FunctionsUtil.isIntegrationFunction(functionName)) {
        taskName = "EncryptFunction";
        if(FunctionsUtil.isIntegrationFunction(completeFunctionName)) {
          try {
            // Runs only when the bare name is not an integration function but the qualified name
            // is; a failure is logged and the JSON is still filled.
            this.generator.getReferencer().getExternal().generateISCTicket(completeFunctionName, null);
          }catch(Exception ex) {
            logger.log(Level.INFO, "Error on generating ISC ticket");
          }
        }
      }
        jsonObject.put("taskName", taskName);
        jsonObject.put("functionName", completeFunctionName);
      CommonTree argTree = (CommonTree)functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
        if(argTree != null) {
          JSONArray paramsList = getParamDetail(argTree);
          jsonObject.put("params", paramsList);
        }
        jsonObject.put("type", getExpressionType((CommonTree)functionTree.getParent()));
    }
    		
  }
  
  /**
   * The first child holds the form link name and the second the field assignments, each a pair of
   * field name and value expression; fieldsList keeps tree order and is an empty array when no
   * fields are given.
   */
  public void updateInsertTask(CommonTree insertTaskTree, JSONObject statementDet) throws JSONException {
    
    String formLinkName = insertTaskTree.getChild(0).getText();
    statementDet.put("formLinkName", formLinkName);
    CommonTree fieldsTree = (CommonTree)insertTaskTree.getChild(1);
    CommonTree eachFieldSet = null;
    String value = null;
    CommonTree expressionTree = null;
    JSONArray fieldsList = new JSONArray();
    for(int i=0;i<fieldsTree.getChildCount();i++) {
      JSONObject fieldDet = new JSONObject();
      eachFieldSet = (CommonTree)fieldsTree.getChild(i);
      String fieldLinkName = eachFieldSet.getChild(0).getText();
      expressionTree = (CommonTree)eachFieldSet.getChild(1);
      value = generator.getExpressionString(expressionTree);
      fieldDet.put("fieldName", fieldLinkName);
      fieldDet.put("value", value);
      fieldsList.put(fieldDet);
    }
    statementDet.put("fieldsList", fieldsList);
    
  }
  
  private JSONArray getParamDetail(CommonTree argsTree){
    
    // A null ARGUMENTS node counts as zero arguments, so callers get an empty array rather than
    // null.
    int argCnt = argsTree != null ? argsTree.getChildCount() : 0;
    JSONArray paramDet = new JSONArray();
    
    for (int i = 0; i < argCnt; i++) {
      // Each argument is rendered to its expression text by the generator, in source order.
      paramDet.put(generator.getExpressionString((CommonTree) argsTree.getChild(i)));
    }
    return paramDet;
  }
}
