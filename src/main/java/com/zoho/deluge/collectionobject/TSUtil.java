/*
 * Tracks nesting depth while TSArrayList and TSHashMap render themselves as text. Before each
 * element is converted, addCurrentDepth gives the element its container's depth plus one if it is
 * one of these collections, and resetCurrentDepth sets it back to zero afterwards. Past depth 50
 * the depth is logged, and past 1500 an ExecutionException stops the conversion.
 */
package com.zoho.deluge.collectionobject;

import com.adventnet.workengine.service.ClientServiceFactory;
import com.zoho.deluge.error.ExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TSUtil {

    private static final Logger LOGGER = Logger.getLogger(TSUtil.class.getName());
    public static final String C_DEPTH = "_c_depth";

    /**
     * A source that is neither collection type leaves the target's depth untouched.
     */
    public static void addCurrentDepth(Object from, Object to) {
        if (from instanceof TSArrayList) {
            addCurrentDepth(to, ((TSArrayList) from).currentDepth);
        }
        if (from instanceof TSHashMap) {
            addCurrentDepth(to, ((TSHashMap) from).currentDepth);

        }
    }

    public static void addCurrentDepth(Object obj, int currentDepth) {
        // Example: a list at depth 51 passing depth to its child logs 51 and sets the child to 52.
        if (currentDepth > 50) {
            // The custom log entry exists only around this one log call and is removed right
            // after.
            ClientServiceFactory.getInstance().addCustomLogs(C_DEPTH, currentDepth);
            LOGGER.log(Level.SEVERE,"----current depth----{0}",currentDepth);
            ClientServiceFactory.getInstance().removeCustomLogs(C_DEPTH);
        }
        // Checked before assigning, so a container at depth 1501 throws instead of giving its
        // child 1502.
        if (currentDepth > 1500) {
            throw ExecutionException.getInstance(125, "nestedMapListExp", "nestedCollectionError", -1);
        }
        if (obj instanceof TSArrayList) {
            ((TSArrayList) obj).currentDepth = currentDepth+1;
        }
        if (obj instanceof TSHashMap) {
            ((TSHashMap) obj).currentDepth = currentDepth+1;
        }
    }

    /**
     * Zero lets a later rendering that starts from this element count its depth from scratch.
     */
    public static void resetCurrentDepth(Object obj) {
        if (obj instanceof TSArrayList) {
            ((TSArrayList) obj).currentDepth = 0;
        }
        if (obj instanceof TSHashMap) {
            ((TSHashMap) obj).currentDepth = 0;
        }
    }
}
