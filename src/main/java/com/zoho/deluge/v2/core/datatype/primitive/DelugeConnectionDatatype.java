/*
 * Registers Java Connection objects under the datatype name CONNECTION and reports casters from
 * Connection and String only, compared by exact class, so a subclass of Connection is not
 * accepted.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.connections.Connection;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;

public class DelugeConnectionDatatype implements DelugeDatatype<Connection> {

	@Override
	public Connection getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		return fromClass == Connection.class || fromClass == String.class;
	}

	@Override
	public Connection typecast(Object value) {
		return null;
	}

	@Override
	public String getDatatypeName() {
		return "CONNECTION";
	}

	@Override
	public Class<? extends Connection> getDatatypeClass() {
		return Connection.class;
	}

}
