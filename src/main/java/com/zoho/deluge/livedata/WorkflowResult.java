/*
 * Holds the state of one script run: a table of variables by name, the declared return type,
 * per-function call and logging counts, call depth figures and a running logger size. Every
 * addVariable overload ends in the three-argument form, which sets the holder on a ValueObject and
 * stores it under the name. The five-argument form reuses any ValueObject already stored under the
 * name, so its lookup and type settings carry over between assignments. It can also convert a list
 * to a declared element type. The two count maps stay null until the first add or merge creates
 * them.
 */
package com.zoho.deluge.livedata;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

public class WorkflowResult {
	
	/**
	 * getVariables returns this map itself, so callers that change it change the run's variables.
	 */
	HashMap<String, ValueObject> variables = new HashMap<>();
	
	/**
	 * Return handling casts a returned value to this type unless it equals "VOID", compared
	 * without regard to case.
	 */
	String returnType = "VOID";
	
    Long callFunctionId = null;

    /**
     * Stays null until setFunctionJson or addFunctionJson assigns it; getFunctionJson may return
     * null.
     */
    Map<Long, Integer> functionJson = null;

    /**
     * Stays null until it is set, or until addFunctionLoggingJson or mergeFunctionLoggingJson
     * creates it.
     */
    Map<Long, Integer> functionLoggingJson = null;

	public Integer callFunctionDepthMax = 0;
	public Integer callFunctionDepth = 0;
	public Integer currentLoggerSize = 0;

	public boolean loggerLimitExceeded = false;

	public void setLoggerLimitExceeded(boolean loggerLimitExceeded) {
		this.loggerLimitExceeded = loggerLimitExceeded;
	}

    public boolean getLoggerLimitExceeded() {
        return this.loggerLimitExceeded ;
    }

	public void setCurrentLoggerSize(Integer loggerSize) {
		this.currentLoggerSize = loggerSize;
	}

	/**
	 * Auto-unboxing here needs currentLoggerSize and the argument to be non-null, or it throws
	 * NullPointerException.
	 */
	public void addCurrentLoggerSize(Integer loggerSize) {
		this.currentLoggerSize += loggerSize;
	}

	public Integer getCurrentLoggerSize() {
		return this.currentLoggerSize;
	}

	public void updateCallFunctionDepth(Integer callFunctionDepth){
		this.callFunctionDepth = callFunctionDepth;
	}

	public void updateCallFunctionDepthMax(Integer callFunctionDepthMax){
		this.callFunctionDepthMax = callFunctionDepthMax;
	}

	public Integer getCallFunctionDepthMax(){
		return this.callFunctionDepthMax;
	}

	public Integer getCallFunctionDepth(){
		return this.callFunctionDepth;
	}

    public Long getCallFunctionId() {
        return this.callFunctionId ;
    }

    public void setCallFunctionId(Long callFunctionId) {
        this.callFunctionId = callFunctionId ;
    }

    public Map<Long, Integer> getFunctionJson() {
        return this.functionJson ;
    }

    public Map<Long, Integer> getFunctionLoggingJson() {
        return this.functionLoggingJson ;
    }

	public void setFunctionLoggingJson(Map<Long, Integer> functionLoggingJson) {
		this.functionLoggingJson = functionLoggingJson;
	}

	/**
	 * Counts logging calls per function id: the first call stores 1 and each later call adds 1, so
	 * three calls for id 7 leave 7=3.
	 */
	public void addFunctionLoggingJson(Long functionId) {
		if(this.functionLoggingJson == null){
            this.functionLoggingJson = new HashMap<>();
        }
        if(this.functionLoggingJson.containsKey(functionId)){
			this.functionLoggingJson.put(functionId, this.functionLoggingJson.get(functionId)+1);
		}
		else{
			this.functionLoggingJson.put(functionId, 1);
		}
	}

    /**
     * Adds another map's counts into this one key by key and reads the argument without changing
     * it; a null argument adds nothing. For example {1=2} merged with {1=3, 4=1} becomes {1=5,
     * 4=1}.
     */
    public void mergeFunctionLoggingJson(Map<Long, Integer> functionLoggingJson) {
        if(functionLoggingJson == null){
            functionLoggingJson = new HashMap<>();
        }
        if(this.functionLoggingJson == null){
            this.functionLoggingJson = new HashMap<>();
        }
        for(Map.Entry<Long, Integer> functionEntry : functionLoggingJson.entrySet()){
            if(this.functionLoggingJson.containsKey(functionEntry.getKey())){
                this.functionLoggingJson.put(functionEntry.getKey(), this.functionLoggingJson.get(functionEntry.getKey())+functionEntry.getValue());
            } else {
                this.functionLoggingJson.put(functionEntry.getKey(), functionEntry.getValue());
            }
        }
    }

	/**
	 * The first call for an id stores 0 and each later call adds 1, so three calls for id 7 leave
	 * 7=2.
	 */
	public void addFunctionJson(Long functionId) {
        if(this.functionJson == null){
            this.functionJson = new HashMap<>();
        }
        if(this.functionJson.containsKey(functionId)){
			this.functionJson.put(functionId, this.functionJson.get(functionId)+1);
		}
		else{
			this.functionJson.put(functionId, 0);
		}
	}

	public void setFunctionJson(Map<Long, Integer> functionJson) {
		this.functionJson = functionJson;
	}

	public void addVariable(String variableName , ValueObject valObj){
		addVariable(variableName, valObj, null);
	}

	/**
	 * Replaces any entry already under the name. valObj must be non-null because setHolderClass is
	 * called on it; holderClass may be null, as the shorter overloads pass.
	 */
	public void addVariable(String variableName , ValueObject valObj, DynamicValue holderClass){
		valObj.setHolderClass(holderClass);
		variables.put(variableName,valObj);
	}

	public void addVariable(String variableName,Object value){
		addVariable(variableName, value, null,null,null);
	}

	public void addVariable(String variableName,Object value, DynamicValue holderClass){
		addVariable(variableName, value, holderClass, null, null);
	}

	/**
	 * statementTree and datatypeFactory are needed only for a typed list declaration; the shorter
	 * overloads pass null, which skips that branch.
	 */
	public void addVariable(String variableName,Object value, DynamicValue holderClass, CommonTree statementTree,DatatypeFactory datatypeFactory){
		ValueObject valObj = null;
		if(!(value instanceof ValueObject)) {
			// Reusing the stored ValueObject keeps its NView component and data type from earlier
			// assignments.
			valObj = variables.containsKey(variableName) ? variables.get(variableName) : new ValueObject(value);
			// For a lookup field given a list, the values go to setLookupFieldValues and setValue
			// is not called.
			if(valObj.getNViewComponent()!=null && valObj.getNViewComponent().isLookup() && value instanceof List) {
				valObj.setLookupFieldValues((List) value);
			}else {
				// LIST_DECLARE marks a typed list declaration on the right-hand side
				if( value instanceof List && statementTree != null && statementTree.getChild(1).getType() == ApplicationParser.LIST_DECLARE){
					// The first child of the right-hand node gives the declared list type name.
					String listTypeName = statementTree.getChild(1).getChild(0).toString();
					if(FunctionsUtil.getListDataType(listTypeName) != "LIST"){
						// An empty list skips element conversion but still records the element
						// type below.
						if(!((List)value).isEmpty()){
							value = DataTypes.getListOfType(value, DataTypes.DelugeType.fromStringType(DelugeFunctionUtil.getListElementType(FunctionsUtil.getListDataType(listTypeName))),datatypeFactory);
						}
						valObj.setDataType(DataTypes.DelugeType.fromStringType(DelugeFunctionUtil.getListElementType(FunctionsUtil.getListDataType(listTypeName))));
					}
				}else if(!(value instanceof List) && valObj.getDataType()!=null){
					valObj.setDataType(null);
				}
				valObj.setValue(value);
			}
		}else{
			// A ValueObject given as the value is stored as it is and replaces any stored entry.
			valObj = (ValueObject)value;
		}
		addVariable(variableName,valObj,holderClass);
	}
	
	public boolean hasVariable(String variableName){
		return variables.containsKey(variableName);
	}
	
	public NView getReferenceForm(String variableName){
		// Throws NullPointerException for an unknown name, because getValueObject then returns
		// null.
		return getValueObject(variableName).getReferenceForm();
	}
	
	public Object getValue(String variableName){
		return getValueObject(variableName).getValue();
	}	
	
	public ValueObject getValueObject(String variableName){
		return variables.get(variableName);
	}
	
	public boolean isNView(String variableName){
		// Unlike getValue and getReferenceForm, an unknown name gives false instead of an
		// exception.
		if(hasVariable(variableName)){
			return getValueObject(variableName).isNView();
		}
		
		return false;
	}
	
	public boolean isCollection(String variableName){
		if(hasVariable(variableName)){
			return getValueObject(variableName).isCollection();
		}
		
		return false;
	}
	
	public HashMap<String,ValueObject> getVariables(){
		return variables;
	}
	
	public void setReturnType(String returnType){
		this.returnType = returnType;
	}
	
	public String getReturnType(){
		return returnType;
	}

}
