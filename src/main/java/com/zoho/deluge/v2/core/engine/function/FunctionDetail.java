/*
 * Describes one callable function: its identifier, its return type names, per-parameter details
 * indexed by argument position, a validation hook that takes argument type names, and execute,
 * which runs the function on an argument array.
 */
package com.zoho.deluge.v2.core.engine.function;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;

public interface FunctionDetail {
    
     public FunctionIdentifier getFunctionIdenttifier();
     public String[] getReturnTypes();
     public ParamDetails[] getArgumentDetails();

    public Object execute(DatatypeFactory datatypeFactory, ExecutionReferencer executionReferencer, Object[] args) throws Exception;

    public void validate(String[] argTypes);
    public String getFunctionMetaTemplate();

}
