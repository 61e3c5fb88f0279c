/*
 * Stand-in for the outside database platform library (com.systinet.platform.db), which cannot be
 * had from a registry. Checks that the MS SQL server offers XA transactions: the procedure
 * xp_sqljdbc_xa_init must be visible through the connection's metadata.
 */
package com.systinet.platform.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Set;

public class MssqlDatabaseConnectionValidator extends DatabaseConnectionValidator {

    public enum MssqlStatus {
        UNABLE_DETECT_XA;

        private String lastCheckMessage;

        public String getLastCheckMessage() {
            return lastCheckMessage;
        }
    }

    private String connectionString;
    private String host;
    private int port;
    private String name;
    private String user;
    private String password;

    public MssqlDatabaseConnectionValidator(String driverMsSql, String dbMsSql) {
        super(driverMsSql, dbMsSql);
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Set<MssqlStatus> specificCheck() {
        Set<MssqlStatus> result = EnumSet.noneOf(MssqlStatus.class);
        boolean xa = false;
        try (Connection conn = DriverManager.getConnection(connectionString, user, password);
             ResultSet rs = conn.getMetaData().getProcedures(null, null, "%")) {
            while (rs.next()) {
                xa |= "xp_sqljdbc_xa_init".equalsIgnoreCase(rs.getString("PROCEDURE_NAME"));
            }
        } catch (SQLException e) {
            xa = false;
        }
        if (!xa) {
            MssqlStatus.UNABLE_DETECT_XA.lastCheckMessage = "Cannot tell whether XA transactions are enabled on "
                    + host + ":" + port + "/" + name + " (xp_sqljdbc_xa_init not found).";
            result.add(MssqlStatus.UNABLE_DETECT_XA);
        }
        return result;
    }
}
