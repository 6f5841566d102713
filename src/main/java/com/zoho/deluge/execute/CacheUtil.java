package com.zoho.deluge.execute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps analyzed transaction layers by file ID. The stored layer itself is handed back, still
 * bound to the referencer of its last run.
 */
public class CacheUtil {

	private static final Map<Long, TransactionLayer> WORKFLOW_CACHE = new ConcurrentHashMap<Long, TransactionLayer>();

	public static TransactionLayer getWorkFlowFromCGCache(Long fileID) {
		return WORKFLOW_CACHE.get(fileID);
	}

	public static void putWorkFlowToCGCache(Long fileID, TransactionLayer transactionLayer) {
		WORKFLOW_CACHE.put(fileID, transactionLayer);
	}
}
