// Stand-in for the platform's relational database API: hands out JDBC connections to the database
// and runs SQL text on them.
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database is named by the JDBC URL in the system property "deluge.db.url"; without it, an H2
 * database in memory that lives as long as the JVM.
 */
public class RelationalAPI {

	public static final String DB_URL_PROPERTY = "deluge.db.url";
	private static final String DEFAULT_DB_URL = "jdbc:h2:mem:deluge;DB_CLOSE_DELAY=-1";
	private static final RelationalAPI INSTANCE = new RelationalAPI();

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(System.getProperty(DB_URL_PROPERTY, DEFAULT_DB_URL));
	}

	public void execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}
}
