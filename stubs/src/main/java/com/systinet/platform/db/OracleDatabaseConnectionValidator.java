/*
 * Stand-in for the outside database platform library (com.systinet.platform.db), which cannot be
 * had from a registry. Checks an Oracle database's character set (NLS_CHARACTERSET in
 * nls_database_parameters) against the allowed encodings.
 */
package com.systinet.platform.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class OracleDatabaseConnectionValidator extends DatabaseConnectionValidator {

    public enum OracleStatus {
        ENCODING_MISMATCH,
        UNABLE_ACQUIRE_ENCODING,
        OraCharsetAL32UTF8_MISSING;

        private String lastCheckMessage;

        public String getLastCheckMessage() {
            return lastCheckMessage;
        }
    }

    private static final String RECOMMENDED_CHARSET = "AL32UTF8";

    private String connectionString;
    private String user;
    private String password;
    private String allowedEncodingOracle;

    public OracleDatabaseConnectionValidator(String driverOracle, String dbOracle) {
        super(driverOracle, dbOracle);
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A comma-separated list, such as "AL32UTF8,UTF8"; none allows every character set.
     */
    public void setAllowedEncodingOracle(String allowedEncodingOracle) {
        this.allowedEncodingOracle = allowedEncodingOracle;
    }

    public Set<OracleStatus> specificCheck() throws SQLException {
        Set<OracleStatus> result = EnumSet.noneOf(OracleStatus.class);
        String charset = null;
        try (Connection conn = DriverManager.getConnection(connectionString, user, password);
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(
                     "select \"VALUE\" from NLS_DATABASE_PARAMETERS where \"PARAMETER\" = 'NLS_CHARACTERSET'")) {
            if (rs.next()) {
                charset = rs.getString(1);
            }
        } catch (SQLException e) {
            charset = null;
        }
        if (charset == null) {
            report(result, OracleStatus.UNABLE_ACQUIRE_ENCODING, "The database character set cannot be read.");
            return result;
        }
        if (allowedEncodingOracle != null && allowedEncodingOracle.trim().length() > 0
                && !Arrays.asList(allowedEncodingOracle.toUpperCase().split("\\s*,\\s*")).contains(charset.toUpperCase())) {
            report(result, OracleStatus.ENCODING_MISMATCH, "The database character set " + charset
                    + " is not one of the allowed encodings " + allowedEncodingOracle + ".");
        }
        if (!RECOMMENDED_CHARSET.equalsIgnoreCase(charset)) {
            report(result, OracleStatus.OraCharsetAL32UTF8_MISSING, "The database character set is " + charset
                    + ", not " + RECOMMENDED_CHARSET + ".");
        }
        return result;
    }

    private static void report(Set<OracleStatus> result, OracleStatus status, String message) {
        status.lastCheckMessage = message;
        result.add(status);
    }
}
