/*
 * Describes one function parameter; getParamType "CONNECTION" triggers connection lookup.
 */
package com.zoho.deluge.v2.core.engine.function;

import java.util.List;

public interface ParamDetails {

    public abstract String getName();

    public abstract List<String> getType();

    public abstract String getParamType();

}
