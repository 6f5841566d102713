/*
 * Describes one built-in parameter and the list of type names it accepts; an array flag on the
 * last parameter gives the function an argument count of -1.
 */
package com.zoho.deluge.v2.function.internal;

import com.zoho.deluge.v2.core.engine.function.ParamDetails;

import java.util.List;

public class BuiltinFunctionParam implements ParamDetails {

    private String name;
    private List<String> argTypes;
    private boolean isArray;

    public BuiltinFunctionParam(String name, List<String> argTypes, boolean isArray) {
        this.name = name;
        this.argTypes = argTypes;
        this.isArray = isArray;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getType() {
        return argTypes;
    }

    public boolean isArray() {
        return isArray;
    }

    @Override
    public String getParamType() {
        // Always null; type checks read getType instead.
        return null;
    }

}
