/*
 * Base class for Ant tasks that need a JDBC connection. The final execute method checks the five
 * connection attributes, loads the driver through DBConfigurationHelper.loadDriverFromTemp, opens
 * the connection with DriverManager, and passes it to executeInternal. It closes the connection
 * afterwards, even when executeInternal throws. Subclasses override executeInternal, and the
 * default does nothing.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.db.DBConfigurationHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class TaskDatabaseAware extends Task {

    private String url;
    private String username;
    private String password;
    private String driverClass;
    private String driverDir;
    
    /**
     * Declared final so subclasses cannot bypass opening and closing the connection.
     */
    public final void execute() throws org.apache.tools.ant.BuildException {
        Connection conn = getConnection();
        
        try {
            executeInternal(conn);
        } finally {
            try {
                // Errors from closing are ignored, so they cannot replace an exception thrown by
                // executeInternal.
                conn.close();
            } catch(SQLException e) {
                // ignore
            }
        }
    }

    protected void executeInternal(Connection conn) throws BuildException {
    }

    private Connection getConnection() throws BuildException {
        // All five attributes must be set. If any is missing, the task fails before the driver is
        // loaded.
        if(url != null && username != null && password != null && driverClass != null && driverDir != null) {
        } else {
            throw new LocalizedBuildException(new L10nIFTask("TDA_PARAM_ERR"));
        }

        try {
            DBConfigurationHelper.loadDriverFromTemp(driverClass, driverDir);
            return DriverManager.getConnection(url, username, password);
        } catch(ClassNotFoundException e) {
            // The message names the driver class and directory that were searched.
            throw new LocalizedBuildException(new L10nIFTask("TDA_DRIVER_NOT_FOUND", driverClass, driverDir));
        } catch(SQLException e) {
            throw new LocalizedBuildException(new L10nIFTask("TDA_CANNOT_CONNECT"), e);
        }
    }

    protected void close(PreparedStatement ds, PreparedStatement is) {
        try {
            // The nested try/finally closes the second statement even if closing the first throws.
            // SQL errors from either close are ignored.
            try {
                if(ds != null) {
                    ds.close();
                }
            } finally {
                if(is != null) {
                    is.close();
                }
            }
        } catch(SQLException e) {
            // ignore
        }
    }
    /*
     * Setters
     */

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public void setDriverDir(String driverDir) {
        this.driverDir = driverDir;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
