// Stand-in for the platform's connection meta service (a sign-in service): tokens, tickets and service URLs come from settings.
package com.adventnet.workengine.service;

import com.zoho.deluge.connections.Connections;

/**
 * Each value is a setting: workengine.oauthtoken.&lt;service&gt;, workengine.iscticket,
 * workengine.integration.&lt;name&gt; and workengine.domain.&lt;service&gt;. An unset one gives null.
 */
public class ConnectionMeta {

	public String getOrgOauthAccessToken(String serviceName, String scopeId, Connections connection, String remoteUserIP, String remoteServiceIP) {
		return System.getProperty("workengine.oauthtoken." + serviceName);
	}

	public String getiscTicket(Integer serviceId, long zuid, String serviceNumber) {
		return System.getProperty("workengine.iscticket");
	}

	public String getIntegrationUrl(String name) {
		return System.getProperty("workengine.integration." + name);
	}

	public String getDomainValue(String service) {
		return System.getProperty("workengine.domain." + service);
	}
}
