/*
 * Holds one user-defined function parameter as a name and a single type string, which
 * DelugeFunctionDetails reads through getParamType when checking argument types.
 */
package com.zoho.deluge.v2.function;

import com.zoho.deluge.v2.core.engine.function.ParamDetails;

import java.util.Collections;
import java.util.List;

public class DelugeFunctionParam implements ParamDetails {

    private String param_name;
    private String param_type;

    /**
     * Neither value is checked, so a null type is stored as given.
     */
    public DelugeFunctionParam(String param_name, String param_type) {
        this.param_name = param_name;
        this.param_type = param_type;
    }

    @Override
    public String getName() {
        return param_name;
    }

    @Override
    public List<String> getType() {
        // The one type of getParamType, as DatatypecasteUtil reads a parameter's types.
        return Collections.singletonList(param_type);
    }

    @Override
    public String getParamType() {
        return param_type;
    }
}
