package com.zoho.deluge.livedata;

/**
 * A holder kept with a variable whose value lives in another object, such as the element of a
 * collection that a loop variable stands for.
 */
public interface DynamicValue {
}
