package com.zoho.deluge.v2.core;

import org.json.JSONObject;

/**
 * Supplies execution-time configuration for a task execution request,
 * such as invokeURL settings and task limitations.
 */
public interface ExecutionConfigurations {

    /**
     * Implementations decide the JSON keys. This interface fixes no particular shape.
     */
    JSONObject getTaskLimitations();

    JSONObject getInvokeUrlConfiguration();

}
