/*
 * Validates a JDBC connection for one of three database types chosen by dbType. It checks the
 * required attributes, loads the driver from driverDir, opens a connection, and builds a validator
 * for the type. It then logs the driver and database versions and runs the type's own check,
 * reporting findings as GUI messages and log entries. Last, the driver and database versions are
 * checked: a major mismatch fails the build and a minor one only warns. The connection is closed
 * on every path, and SQL errors become a BuildException.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.db.DBConfigurationHelper;
import com.hp.systinet.ifwk.util.Message;
import com.hp.systinet.ifwk.util.Message.MessageType;
import com.systinet.platform.db.DatabaseConnectionValidator;
import com.systinet.platform.db.Db2DatabaseConnectionValidator;
import com.systinet.platform.db.Db2DatabaseConnectionValidator.Db2Status;
import com.systinet.platform.db.MssqlDatabaseConnectionValidator;
import com.systinet.platform.db.OracleDatabaseConnectionValidator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * It validates given db connection.<br/>
 * Only Oracle, DB2 and MS SQL databases are supported.
 * 
 */
public class DatabaseConnectionValidateTask extends Task {

    /**
     * dbType must equal one of these exactly; the comparison is case-sensitive.
     */
    private final static String DB2_IDENT = "db2";
    private final static String MSSQL_IDENT = "mssql";
    private final static String ORACLE_IDENT = "oracle";

    private String driverDir;
    private String driverClass;
    protected String connectionString;
    private String user;
    private String password;
    /**
     * Read from the "charset" system property when the task is created, with "UTF8" if it is
     * unset.
     */
    private String charSet = System.getProperty("charset", "UTF8");
    private String databaseHost;
    private String databasePort;
    private String databaseName;
    private String dbType;
    private String driverOracle;
    private String dbOracle;
    private String allowedEncodingOracle;
    private String driverMsSql;
    private String dbMsSql;
    private String driverDb2;
    private String dbDb2;

    public void execute() throws BuildException {
        // Only the first missing attribute is reported. dbType is not checked here; a wrong value
        // is caught only after the connection is open.
        if (driverClass == null) {
            throw new LocalizedBuildException(new L10nIFTask("DCV_DRIVERCLASS_MISSING"));
        }
        if (driverDir == null) {
            throw new LocalizedBuildException(new L10nIFTask("DCV_DRIVERDIR_MISSING"));
        }
        if (connectionString == null) {
            throw new LocalizedBuildException(new L10nIFTask("DCV_CONNSTRING_MISSING"));
        }
        if (user == null) {
            throw new LocalizedBuildException(new L10nIFTask("DCV_USER_MISSING"));
        }
        if (password == null) {
            throw new LocalizedBuildException(new L10nIFTask("DCV_PASSWORD_MISSING"));
        }

        try {
            // The driver must be loaded before DriverManager.getConnection, which finds only
            // drivers that are already registered.
            DBConfigurationHelper.loadDriverFromTemp(driverClass, driverDir);
        } catch (ClassNotFoundException e) {
            throw new LocalizedBuildException(new L10nIFTask("DCV_DRIVER_CLASS_NOT_FOUND", driverClass));
        }

        try {
            final Properties properties = new Properties();
            properties.put("user", user);
            properties.put("password", password);
            properties.put("charSet", charSet);

            // The login timeout is static on DriverManager, so the 30 seconds also applies to
            // other connections made in the same JVM.
            DriverManager.setLoginTimeout(30);
            Connection conn = DriverManager.getConnection(connectionString, properties);
            try {
                conn.setAutoCommit(false);

                DatabaseConnectionValidator validator = null;
                if (ORACLE_IDENT.equals(dbType)) {
                    // Oracle and MS SQL validators receive connection details through setters
                    // after the versions are printed, because printVersions needs only the open
                    // connection.
                    OracleDatabaseConnectionValidator oraValidator = new OracleDatabaseConnectionValidator(driverOracle, dbOracle);
                    validator = oraValidator;

                    //print driver and db specific versions
                    printVersions(validator, conn);

                    oraValidator.setDriverDir(driverDir);
                    oraValidator.setConnectionString(connectionString);
                    oraValidator.setUser(user);
                    oraValidator.setPassword(password);
                    oraValidator.setAllowedEncodingOracle(allowedEncodingOracle);

                    // Each Oracle status is reported on its own as a warning, and none of them
                    // stops the build.
                    Set<OracleDatabaseConnectionValidator.OracleStatus> oraStatus = oraValidator.specificCheck();

                    if (oraStatus.contains(OracleDatabaseConnectionValidator.OracleStatus.ENCODING_MISMATCH)) {
                        Message.showGuiMessage(OracleDatabaseConnectionValidator.OracleStatus.ENCODING_MISMATCH.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        String logMess = Message.getPrefixedMessage(OracleDatabaseConnectionValidator.OracleStatus.ENCODING_MISMATCH.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        // The message type's ordinal is used as the Ant log level, so the order of
                        // MessageType constants decides the level.
                        log(logMess, MessageType.TYPE_WARNING.ordinal());
                    }

                    if (oraStatus.contains(OracleDatabaseConnectionValidator.OracleStatus.UNABLE_ACQUIRE_ENCODING)) {
                        Message.showGuiMessage(OracleDatabaseConnectionValidator.OracleStatus.UNABLE_ACQUIRE_ENCODING.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        String logMess = Message.getPrefixedMessage(OracleDatabaseConnectionValidator.OracleStatus.UNABLE_ACQUIRE_ENCODING.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        log(logMess, MessageType.TYPE_WARNING.ordinal());
                    }

                    if (oraStatus.contains(OracleDatabaseConnectionValidator.OracleStatus.OraCharsetAL32UTF8_MISSING)) {
                        Message.showGuiMessage(OracleDatabaseConnectionValidator.OracleStatus.OraCharsetAL32UTF8_MISSING.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        String logMess = Message.getPrefixedMessage(OracleDatabaseConnectionValidator.OracleStatus.OraCharsetAL32UTF8_MISSING.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        log(logMess, MessageType.TYPE_WARNING.ordinal());
                    }

                } else if (DB2_IDENT.equals(dbType)) {
                    // Unlike the other two validators, the DB2 one receives only driverDir before
                    // its check.
                    Db2DatabaseConnectionValidator db2Validator = new Db2DatabaseConnectionValidator(driverDb2, dbDb2);
                    db2Validator.setDriverDir(driverDir);
                    validator = db2Validator;

                    //print driver and db specific versions
                    printVersions(validator, conn);

                    Set<Db2Status> db2Status = db2Validator.specificCheck();
                    // A missing license jar is reported only as information.
                    if (db2Status.contains(Db2Status.LICENSE_JAR_MISSING)) {
                        Message.showGuiMessage(Db2Status.LICENSE_JAR_MISSING.getLastCheckMessage(), MessageType.TYPE_INFO);
                        String logMess = Message.getPrefixedMessage(Db2Status.LICENSE_JAR_MISSING.getLastCheckMessage(), MessageType.TYPE_INFO);
                        log(logMess, MessageType.TYPE_INFO.ordinal());
                    }
                } else if (MSSQL_IDENT.equals(dbType)) {
                    MssqlDatabaseConnectionValidator msValidator = new MssqlDatabaseConnectionValidator(driverMsSql, dbMsSql);

                    validator = msValidator;

                    //print driver and db specific versions
                    printVersions(validator, conn);

                    msValidator.setDriverDir(driverDir);
                    msValidator.setConnectionString(connectionString);
                    msValidator.setHost(databaseHost);
                    // A null or non-numeric databasePort throws NumberFormatException. That is not
                    // a SQLException, so it escapes unwrapped, though finally still closes the
                    // connection.
                    msValidator.setPort(Integer.parseInt(databasePort));
                    msValidator.setName(databaseName);
                    msValidator.setUser(user);
                    msValidator.setPassword(password);
                    msValidator.setDriverDir(driverDir);
                
                    Set<MssqlDatabaseConnectionValidator.MssqlStatus> msStatus = msValidator.specificCheck();

                    if (msStatus.contains(MssqlDatabaseConnectionValidator.MssqlStatus.UNABLE_DETECT_XA)) {
                        Message.showGuiMessage(MssqlDatabaseConnectionValidator.MssqlStatus.UNABLE_DETECT_XA.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        String logMess = Message.getPrefixedMessage(MssqlDatabaseConnectionValidator.MssqlStatus.UNABLE_DETECT_XA.getLastCheckMessage(), MessageType.TYPE_WARNING);
                        log(logMess, MessageType.TYPE_WARNING.ordinal());
                    }

                } else {
                    // Thrown inside the try, so the connection opened above is still closed. It
                    // propagates as IllegalStateException, not BuildException.
                    throw new IllegalStateException("property shared.db.type is not set!");
                }

                // The driver version is checked before the database version. A major driver
                // mismatch throws, so the database version is then never checked.
                Set<DatabaseConnectionValidator.VersionStatus> driverStatus = validator.validateDriverVersion(conn);
                if (driverStatus.contains(DatabaseConnectionValidator.VersionStatus.MAJOR_MISMATCH)) {
                    throw new LocalizedBuildException(DatabaseConnectionValidator.VersionStatus.MAJOR_MISMATCH.getLastCheckMessage());
                }
                if (driverStatus.contains(DatabaseConnectionValidator.VersionStatus.MINOR_MISMATCH)) {
                    Message.showGuiMessage(DatabaseConnectionValidator.VersionStatus.MINOR_MISMATCH.getLastCheckMessage(), MessageType.TYPE_WARNING);
                    String logMess = Message.getPrefixedMessage(DatabaseConnectionValidator.VersionStatus.MINOR_MISMATCH.getLastCheckMessage(), MessageType.TYPE_WARNING);
                    log(logMess, MessageType.TYPE_WARNING.ordinal());

                }

                Set<DatabaseConnectionValidator.VersionStatus> dbStatus = validator.validateDatabaseVersion(conn);
                if (dbStatus.contains(DatabaseConnectionValidator.VersionStatus.MAJOR_MISMATCH)) {
                    throw new LocalizedBuildException(DatabaseConnectionValidator.VersionStatus.MAJOR_MISMATCH.getLastCheckMessage());
                }
                if (dbStatus.contains(DatabaseConnectionValidator.VersionStatus.MINOR_MISMATCH)) {
                    Message.showGuiMessage(DatabaseConnectionValidator.VersionStatus.MINOR_MISMATCH.getLastCheckMessage(), MessageType.TYPE_WARNING);
                    String logMess = Message.getPrefixedMessage(DatabaseConnectionValidator.VersionStatus.MINOR_MISMATCH.getLastCheckMessage(), MessageType.TYPE_WARNING);
                    log(logMess, MessageType.TYPE_WARNING.ordinal());
                }
            } finally {
                // Runs on every exit from the try block, including the build failures for major
                // mismatches.
                conn.close();
            }

        } catch (SQLException e) {
            // Covers failures from opening the connection, from the version and specific checks,
            // and from close.
            throw new BuildException(e);
        }
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public void setDriverDir(String driverDir) {
        this.driverDir = driverDir;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public void setDbDb2(String dbDb2) {
        this.dbDb2 = dbDb2;
    }

    public void setDbMsSql(String dbMsSql) {
        this.dbMsSql = dbMsSql;
    }

    public void setDbOracle(String dbOracle) {
        this.dbOracle = dbOracle;
    }

    public void setDriverDb2(String driverDb2) {
        this.driverDb2 = driverDb2;
    }

    public void setDriverMsSql(String driverMsSql) {
        this.driverMsSql = driverMsSql;
    }

    public void setDriverOracle(String driverOracle) {
        this.driverOracle = driverOracle;
    }

    public void setDatabaseHost(String databaseHost) {
        this.databaseHost = databaseHost;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * Kept as text and parsed only in the MS SQL branch, so other database types never need it.
     */
    public void setDatabasePort(String databasePort) {
        this.databasePort = databasePort;
    }

    public void setAllowedEncodingOracle(String allowedEncodingOracle) {
        this.allowedEncodingOracle = allowedEncodingOracle;
    }
    
    /**
     * Writes both versions to the log at info level only, with no GUI message. A SQLException here
     * aborts the validation before the specific check runs.
     */
    private void printVersions(DatabaseConnectionValidator validator, Connection conn) throws SQLException {
        String consMess = Message.getPrefixedMessage(new L10nIFTask("DCV_DRIVER_VERSION", validator.extractDriverVersion(conn).getVersion()).toString(), MessageType.TYPE_INFO);
        log(consMess, MessageType.TYPE_INFO.ordinal());
        consMess = Message.getPrefixedMessage(new L10nIFTask("DCV_DATABASE_VERSION", validator.extractDatabaseVersion(conn).getVersion()).toString(), MessageType.TYPE_INFO);
        log(consMess, MessageType.TYPE_INFO.ordinal());
    }
}
