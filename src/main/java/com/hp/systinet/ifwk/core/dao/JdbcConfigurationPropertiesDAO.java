/*
 * Keeps configuration properties as name/value rows of the systemConfiguration table, opening a
 * new JDBC connection for every operation. Connection settings come either straight from the
 * constructor or, lazily, from the shared.db.* keys of a Properties object. init runs once, before
 * the first load, save or availability check, and it also loads the driver class from driverDir.
 * Values are decrypted on reading and encrypted on writing with a server-side manager that hashes
 * its passphrase, unlike the file-based store.
 */
package com.hp.systinet.ifwk.core.dao;

import com.hp.systinet.configuration.db.DBConfigurationHelper;
import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.pe.PropertyDecryptor;
import com.hp.systinet.configuration.pe.PropertyEncryptor;
import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

public class JdbcConfigurationPropertiesDAO extends AbstractConfigurationPropertiesDAO {
    /**
     * This flag is cleared only after init returns normally, so a failing init is retried on the
     * next call.
     */
    private boolean init = true;
    private String connectionURL;
    private String username;
    private String password;
    private String driverClass;
    private String driverDir;
    private Properties properties;

    /**
     * @param properties properties holding the database connection settings
     * @param driverDir  path to directory with JDBC driver
     */
    public JdbcConfigurationPropertiesDAO(Properties properties, String driverDir) {
        this.driverDir = driverDir;
        this.properties = properties;
    }

    protected void init() {
        // Only the Properties constructor sets this field; with the other constructor the fields
        // keep their given values and init only loads the driver.
        if (properties != null) {
            connectionURL = properties.getProperty("shared.db.url");
            username = properties.getProperty("shared.db.username");
            driverClass = properties.getProperty("shared.db.driver.class");
            password = properties.getProperty("shared.db.password");
        }

        try {
            if (driverClass != null) {
                DBConfigurationHelper.loadDriverFromTemp(driverClass, driverDir);
            }
        } catch (ClassNotFoundException e) {
            // A missing driver class surfaces as IfwkException, not the RuntimeException used for
            // SQL failures.
            throw new IfwkException(e);
        }
    }

    /**
     * @param driverClass   JDBC driver fully qualified class name
     * @param driverDir     path to directory with JDBC driver
     */
    public JdbcConfigurationPropertiesDAO(String connectionURL, String username, String password, String driverClass, String driverDir) {
        this.connectionURL = connectionURL;
        this.username = username;
        this.password = password;
        this.driverClass = driverClass;
        this.driverDir = driverDir;
    }

    public CommentedProperties load(boolean ignoreDecryptErrors) {
        if (init) {
            init();
            init = false;
        }

        String passphrase = System.getProperty("password.encryption.passphrase");
        // The first argument turns decryption on only when the system property is set; true makes
        // the manager hash the passphrase, matching createServerEPManager in save.
        PropertyFilter filter = new PropertyDecryptor(passphrase != null,
                EncryptedPasswordHelper.createEPManager(passphrase != null ? passphrase : "", true), ignoreDecryptErrors,
                new L10nIFWK("DBCPD_fromDB").getString());

        Connection con = null;
        Statement stmt = null;
        CommentedProperties loaded = new CommentedProperties();
        try {
            String sql = "select name, sValue from systemConfiguration";
            con = createConnection();
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String name = rs.getString(1);
                String value = rs.getString(2);
                // A null column value skips the filter and is left out. A non-null value that the
                // filter maps to null is left out too, so the result never holds null.
                if (value != null) {
                    value = filter.process(name, value);
                }

                if (value != null) {
                    loaded.put(name, value);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(con, stmt);
        }

        return loaded;
    }

    public void save(CommentedProperties props, PropertyFilter filter, boolean reset) {
        if (init) {
            init();
            init = false;
        }

        // Encryption is added only when props both enable it and carry the passphrase; otherwise
        // the caller's filter, which may be null, is used unchanged.
        if (EncryptedPasswordHelper.isEncryptionEnabled(props)) {

            String clientSharedPassphrase = props.getProperty("password.encryption.passphrase");
            if (clientSharedPassphrase != null) {
                filter = new CombinedFilter(new PropertyFilter[]{
                        filter,
                        new PropertyEncryptor(EncryptedPasswordHelper.createServerEPManager(clientSharedPassphrase))
                });
            }
        }

        Connection con = null;
        PreparedStatement ds = null;
        PreparedStatement is = null;
        try {
            con = createConnection();
            // With reset, one batched delete clears the whole table. Without it, only the rows for
            // names about to be written are deleted, so other stored rows survive.
            if (reset) {
                ds = con.prepareStatement("delete from systemConfiguration");
                ds.addBatch();
            } else {
                ds = con.prepareStatement("delete from systemConfiguration where name = ?");
            }

            is = con.prepareStatement("insert into systemConfiguration (name, sValue) values (?, ?)");

            for (Map.Entry entry : props.entrySet()) {
                String key = (String) entry.getKey();
                String value = props.getProperty(key);

                // A property that the filter maps to null is neither deleted nor inserted. Example
                // without reset: props {a=1, b=2} with a filter that drops b give one delete and
                // one insert for a, and any stored row for b stays.
                if (filter != null) {
                    value = filter.process(key, value);
                    if (value == null) {
                        continue;
                    }
                }

                if (!reset) {
                    ds.setString(1, key);
                    ds.addBatch();
                }

                is.setString(1, key);
                is.setString(2, value);
                is.addBatch();
            }

            // Auto-commit is switched off so the deletes and inserts commit together, and it is
            // turned back on only if it was on before.
            boolean autocommitMode = con.getAutoCommit();
            if (autocommitMode) {
                con.setAutoCommit(false);
            }

            // The deletes run before the inserts so that a name written again replaces its old
            // row.
            ds.executeBatch();
            is.executeBatch();

            con.commit();

            if (autocommitMode) {
                con.setAutoCommit(true);
            }
        } catch (SQLException e) {
            try {
                // A failure during rollback is swallowed so that the original SQLException is the
                // one rethrown.
                con.rollback();
            } catch (SQLException e1) {
            }
            throw new RuntimeException(e);
        } finally {
            close(con, ds);
            close(con, is);
        }
    }

    public boolean isSourceAvailable() {
        boolean available = false;

        Connection con = null;
        Statement stmt = null;
        try {
            // init runs inside the try, so a driver that cannot be loaded also yields false
            // instead of throwing.
            if (init) {
                init();
                init = false;
            }

            String sql = "select 1 from systemConfiguration";
            con = createConnection();
            stmt = con.createStatement();
            // Only the success of the query matters; an empty table still counts as available.
            stmt.executeQuery(sql);
            available = true;
        } catch (Exception e) {
            // Just return false
            return available;
        } finally {
            close(con, stmt);
        }

        return available;
    }

    protected void close(Connection con, Statement stmt) {
        // The nested try closes the connection even when closing the statement fails; an
        // SQLException from either close is ignored.
        try {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } finally {
                if (con != null) {
                    con.close();
                }
            }
        } catch (SQLException e) {
            // ignore exception.
        }
    }

    protected Connection createConnection() {
        try {
            // Each call opens a fresh connection with the current URL and credentials, and callers
            // release it through close.
            return DriverManager.getConnection(connectionURL, username, password);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
