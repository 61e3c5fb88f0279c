/*
 * Stand-in for the outside database platform library (com.systinet.platform.db), which cannot be
 * had from a registry. Compares the versions that a connection's metadata reports with the
 * supported ones, given as "major.minor" (for example "11.2"); an empty one is not checked.
 */
package com.systinet.platform.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Set;

public abstract class DatabaseConnectionValidator {

    public enum VersionStatus {
        MAJOR_MISMATCH,
        MINOR_MISMATCH;

        private String lastCheckMessage;

        /**
         * What the most recent check that reported this status found.
         */
        public String getLastCheckMessage() {
            return lastCheckMessage;
        }
    }

    /**
     * A version as the metadata reports it.
     */
    public static class Version {
        private final String version;
        private final int major;
        private final int minor;

        Version(String version, int major, int minor) {
            this.version = version;
            this.major = major;
            this.minor = minor;
        }

        public String getVersion() {
            return version;
        }
    }

    private final String supportedDriverVersion;
    private final String supportedDatabaseVersion;
    protected String driverDir;

    protected DatabaseConnectionValidator(String supportedDriverVersion, String supportedDatabaseVersion) {
        this.supportedDriverVersion = supportedDriverVersion;
        this.supportedDatabaseVersion = supportedDatabaseVersion;
    }

    public void setDriverDir(String driverDir) {
        this.driverDir = driverDir;
    }

    public Version extractDriverVersion(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        return new Version(md.getDriverVersion(), md.getDriverMajorVersion(), md.getDriverMinorVersion());
    }

    public Version extractDatabaseVersion(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        return new Version(md.getDatabaseProductVersion(), md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion());
    }

    public Set<VersionStatus> validateDriverVersion(Connection conn) throws SQLException {
        return compare("JDBC driver", extractDriverVersion(conn), supportedDriverVersion);
    }

    public Set<VersionStatus> validateDatabaseVersion(Connection conn) throws SQLException {
        return compare("database", extractDatabaseVersion(conn), supportedDatabaseVersion);
    }

    private static Set<VersionStatus> compare(String what, Version found, String supported) {
        Set<VersionStatus> result = EnumSet.noneOf(VersionStatus.class);
        if (supported == null || supported.trim().length() == 0) {
            return result;
        }
        String[] parts = supported.trim().split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : found.minor;
        VersionStatus status = major != found.major ? VersionStatus.MAJOR_MISMATCH
                : minor != found.minor ? VersionStatus.MINOR_MISMATCH : null;
        if (status != null) {
            status.lastCheckMessage = "The " + what + " version " + found.getVersion()
                    + " differs from the supported version " + supported.trim() + ".";
            result.add(status);
        }
        return result;
    }
}
