// Stand-in for the platform's ClientServiceFactory: the per-thread custom log fields and the connection meta service.
package com.adventnet.workengine.service;

import java.util.HashMap;
import java.util.Map;

public class ClientServiceFactory {

	private static final ClientServiceFactory INSTANCE = new ClientServiceFactory();

	private final ThreadLocal<Map<String, Object>> customLogs = ThreadLocal.withInitial(HashMap::new);

	private final ConnectionMeta connectionMeta = new ConnectionMeta();

	public static ClientServiceFactory getInstance() {
		return INSTANCE;
	}

	public void addCustomLogs(String key, Object value) {
		customLogs.get().put(key, value);
	}

	public void removeCustomLogs(String key) {
		customLogs.get().remove(key);
	}

	public ConnectionMeta getConnectionMeta() {
		return connectionMeta;
	}
}
