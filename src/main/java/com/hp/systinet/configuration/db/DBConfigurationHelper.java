package com.hp.systinet.configuration.db;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.pe.EncryptedDBConfiguration;
import com.hp.systinet.configuration.util.ClassLoaderHelper;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.util.FileUtils;
import com.systinet.utils.rdbms.RdbmsCoreException;
import com.systinet.utils.rdbms.core.SequenceBooker;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides db access methods needed for instance configuration.
 *
 */
public class DBConfigurationHelper {

    /**
     * Maps each driver class name to the wrapper last registered for it, so that loading the same
     * driver again can deregister the previous wrapper first.
     */
    private static Map<String, Driver> registeredDrivers = new ConcurrentHashMap<String, Driver>();

    private static final Log log = LogFactory.getLog(DBConfigurationHelper.class);


    /**
     * Release connection to database and release resources.
     *
     * @param dbConfiguration from which the connection should be released
     */
    public static void releaseConnection(DBConfiguration dbConfiguration) {
        try {
            DataSource ds = dbConfiguration.getJdbcTemplate().getDataSource();

            if (ds != null) {
                // Only a BasicDataSource is closed. A null data source or any other DataSource
                // type is left as it is.
                if (BasicDataSource.class.isAssignableFrom(ds.getClass())) {
                    BasicDataSource bds = (BasicDataSource) ds;
                    bds.close();
                }
            }
        } catch (SQLException e) {
            // The SQLException from closing the pool is rethrown unchecked.
            throw new ConfigurationException(e);
        }
    }


    /**
     * Returns DBConfiguration constructed from client configuration.
     *
     * @param clientCfg   {@link com.hp.systinet.configuration.file.FileConfiguration}
     * @param dbDrivers   the directory containing database drivers
     * @param ignoreDecryptErrors  passed on to the other getDBConfiguration
     * @return constructed DBConfiguration
     */
    public static DBConfiguration getDBConfiguration(FileConfiguration clientCfg, String dbDrivers, boolean ignoreDecryptErrors) {
        // A missing "password.encryption.enabled" property parses as false, so encryption stays
        // off.
        return getDBConfiguration((String) clientCfg.getProperty("shared.db.url"),
                (String) clientCfg.getProperty("shared.db.username"),
                (String) clientCfg.getProperty("shared.db.password"),
                (String) clientCfg.getProperty("shared.db.driver.class"), dbDrivers,
                Boolean.parseBoolean((String) clientCfg.getProperty("password.encryption.enabled")),
                (String) clientCfg.getProperty("password.encryption.passphrase"), ignoreDecryptErrors);
    }

    /**
     * Constructs DBConfiguration.
     *
     * @param connectionURL db connection url
     * @param userName      db user name
     * @param password      db password
     * @param driverClass   name of JDBC driver class
     * @param dbDrivers     the directory containing database drivers
     * @param peEnabled     a flag indicating password encryption is used
     * @param pePassphrase  pass phrase for generating master password in password encryption
     * @param ignoreDecryptErrors  not used
     * @return constructed DBConfiguration
     */
    public static DBConfiguration getDBConfiguration(String connectionURL,
                                                     String userName,
                                                     String password,
                                                     String driverClass,
                                                     String dbDrivers,
                                                     boolean peEnabled,
                                                     String pePassphrase,
                                                     boolean ignoreDecryptErrors) {
        try {
            // With no driver class, nothing is loaded here, and connections depend on a driver
            // that is already registered with DriverManager.
            if (driverClass != null) {
                DBConfigurationHelper.loadDriverFromTemp(driverClass, dbDrivers);
            }
        } catch (ClassNotFoundException e) {
            // A driver class not found in the driver directory surfaces as a
            // ConfigurationException.
            throw new ConfigurationException(e);
        }

        DataSource ds;
        // No driver class name is set on the pool, so it finds the driver through DriverManager by
        // URL. That is why the loaders register a wrapper there. The pool starts with one
        // connection, allows at most 15 active, and auto-commits.
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl(connectionURL);
        dataSource.setUsername(userName);
        dataSource.setPassword(password);
        dataSource.setInitialSize(1);
        dataSource.setMaxActive(15);
        dataSource.setDefaultAutoCommit(true);
        ds = dataSource;

        ScopeFactory scopes = ConfigurationScopeFactory.instance();
        DBConfigurationImpl cfg = new DBConfigurationImpl(scopes);
        cfg.setDataSource(ds);

        //override sequence booker so that no sequence tables are written
        cfg.setSequenceBooker(new SequenceBooker() {
            // Every allocate call returns this same 0, whatever the sequence name or block size.
            private Long RESULT = 0L;
            public boolean sequenceExists(String sequenceName) throws RdbmsCoreException {
                return true;
            }

            public void createSequence(String sequenceName, long initValue, long step, boolean merge) throws RdbmsCoreException {
                //do nothing
            }

            public long allocate(String sequenceName, int block) throws SQLException, RdbmsCoreException {
                //return constant
                return RESULT;
            }
        });

        // The encrypter is created even when peEnabled is false.
        EncryptedDBConfiguration encrypted = new EncryptedDBConfiguration();
        encrypted.setConfiguration(cfg);
        encrypted.setEncryptionEnabled(peEnabled);
        encrypted.setEncrypter(EncryptedPasswordHelper.createEPManager(pePassphrase, true));

        return encrypted;
    }

    /**
     * Tries load driver class with a driver classloader contained within directory.
     *
     * @param driverClass Name of the jdbc driver class.
     * @param driverDir   Path to the directory with jdbc driver.
     * @throws ClassNotFoundException
     */
    public static void loadDriver(String driverClass, String driverDir) throws ClassNotFoundException {
        try {
            // A driver already on the classpath is expected to register itself when its class
            // initializes, so nothing is registered here in that case.
            Class.forName(driverClass);
        } catch (Throwable e) {
            // Any Throwable, including NoClassDefFoundError, falls through to loading from
            // driverDir.
            driverDir = driverDir.replace('/', File.separatorChar);
            // try reflection with driver in driverDir
            ClassLoader loader = ClassLoaderHelper.construct(driverDir);
            // A ClassNotFoundException from the directory loader propagates to the caller.
            Class clazz = Class.forName(driverClass, true, loader);
            try {
                final Driver originalDriver = (Driver) clazz.newInstance();
                // Removes the earlier wrapper for the same class name, so DriverManager keeps only
                // one wrapper per class.
                if (registeredDrivers.containsKey(driverClass)) {
                    Driver oldDriver = registeredDrivers.get(driverClass);
                    DriverManager.deregisterDriver(oldDriver);
                }
                final Driver wrapper = new DriverWrapper(originalDriver);
                DriverManager.registerDriver(wrapper);
                registeredDrivers.put(driverClass, wrapper);
            } catch (Exception ex) {
                // A failure to instantiate or register is only logged, and the method still
                // returns normally.
                log.error(ex);
            }
        }
    }

    /**
     * Tries load driver class with a driver jars copied to tmp.
     *
     * @param driverClass Name of the jdbc driver class.
     * @param driverDir   Path to the directory with jdbc driver.
     * @throws ClassNotFoundException
     */
    public static void loadDriverFromTemp(@NotNull String driverClass, @NotNull String driverDir) throws ClassNotFoundException {

        final File srcDir = new File(driverDir);
        // Both checks throw IllegalArgumentException when driverDir is missing or is not a
        // directory.
        Validate.isTrue(srcDir.exists());
        Validate.isTrue(srcDir.isDirectory());

        // Only plain .jar and .zip files directly in the directory are used. Subdirectories are
        // not searched.
        File[] srcJars = srcDir.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile() && (f.getName().endsWith(".jar") || f.getName().endsWith(".zip"));
            }
        });

        List<File> tempJars = new ArrayList<File>(srcJars.length);
        for (File jar : srcJars) {
            try {
                // Every archive is copied with a ".jar" suffix, including .zip files. An archive
                // that fails to copy is skipped, so its classes are then not found.
                tempJars.add(FileUtils.copyFileToTempFile(jar, "driver", ".jar", true));
            } catch (IOException e) {
                // not fatal error
            }
        }
        // try reflection with driver in driverDir
        URLClassLoader cl = ClassLoaderHelper.constructFromFiles(tempJars);
        // Initializing the class runs the driver's static initializer. A ClassNotFoundException
        // here propagates.
        Class clazz = Class.forName(driverClass, true, cl);
        try {
            final Driver originalDriver = (Driver) clazz.newInstance();
            if (registeredDrivers.containsKey(driverClass)) {
                Driver oldDriver = registeredDrivers.get(driverClass);
                DriverManager.deregisterDriver(oldDriver);
            }
            final Driver wrapper = new DriverWrapper(originalDriver);
            DriverManager.registerDriver(wrapper);
            registeredDrivers.put(driverClass, wrapper);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * DriverManager hands out only drivers whose class is visible to the caller's class loader.
     * This wrapper is loaded by the application's loader, so it makes a driver from a separate
     * URLClassLoader usable. Every call is delegated unchanged.
     */
    public static class DriverWrapper implements Driver {

        private Driver driver;

        public DriverWrapper(Driver driver) {
            this.driver = driver;
        }

        public boolean acceptsURL(String url) throws SQLException {
            return driver.acceptsURL(url);
        }

        public Connection connect(String url, Properties info) throws SQLException {
            return driver.connect(url, info);
        }

        public int getMajorVersion() {
            return driver.getMajorVersion();
        }

        public int getMinorVersion() {
            return driver.getMinorVersion();
        }

        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
            return driver.getPropertyInfo(url, info);
        }

        public boolean jdbcCompliant() {
            return driver.jdbcCompliant();
        }

        public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
            return driver.getParentLogger();
        }
    }
}
