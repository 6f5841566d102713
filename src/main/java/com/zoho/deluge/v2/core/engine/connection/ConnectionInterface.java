/*
 * Declares what the engine needs from its host to work with named connections: fetching a
 * connection by link name or service type id, turning connection and connector names into link
 * names, building authentication data for a request, and checking validity and connection state.
 * Every method declares Exception, so callers must handle host failures.
 */
package com.zoho.deluge.v2.core.engine.connection;

import com.zoho.deluge.connections.IConnections;

import java.util.Map;

public interface ConnectionInterface {

    IConnections getConnection(String connectionLinkName) throws Exception;

    IConnections getConnection(Long serviceTypeId) throws Exception;

    /**
     * The two flag parameters are Boolean objects, so callers can pass null; how null is treated
     * is up to the implementation.
     */
    Map<String, Object> getAuthenticationMap(String url,Map<Object, Object> params,String connectionLinkName,String method,Boolean getOAuthproperties,Boolean refreshExpiredToken)  throws Exception;

    void validateConnectionLinkName(String connectionLinkName) throws Exception;

    Boolean getUserDefined(String connectionLinkName) throws Exception;

    Long getConnectionServiceId(String connectionLinkName) throws Exception;

    String getConnectionLinkName(String connectionName) throws Exception ;

    String getConnectorLinkName(String connectorName) throws Exception;

    String getMultiDCUrl(String userDomain, String connectorName) throws Exception;

    Boolean isValidDomainUrl(String connectorName, String userDomain)  throws Exception;

    boolean isConnected(String connectionName) throws Exception;

    void generateAuthentication(String connectionLinkName,  String logicId) throws Exception;

    boolean isZohoConnection(String connectorLinkName) throws Exception;

    boolean isFlowConnection(String connectionId) throws Exception;
}
