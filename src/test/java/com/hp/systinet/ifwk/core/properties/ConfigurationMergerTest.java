/*
 * Checks ConfigurationMerger's three-way merge and CommentedProperties filtering on in-memory
 * FileConfiguration objects, then saving a runtime context to the database. The merge compares
 * remote and local against backup and updates local in place. It records names deleted locally in
 * a separate configuration, and binary values are compared by their file contents. The last test
 * runs the props step and calls saveToDB with a combined filter.
 */
package com.hp.systinet.ifwk.core.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.util.BinaryValueHolderImpl;
import com.hp.systinet.ifwk.StepRunner;
import com.hp.systinet.ifwk.core.filter.DatabaseExcludeFilter;
import com.hp.systinet.ifwk.core.filter.ProductExceptExcludeFilter;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationMergerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a configuration from alternating names and values. The argument count must be even,
     * or the last name has no value and indexing past the end throws.
     */
    private static FileConfiguration cfg(String... nameValues) {
        FileConfiguration c = new FileConfiguration();
        for (int i = 0; i < nameValues.length; i += 2) {
            c.setProperty(nameValues[i], nameValues[i + 1]);
        }
        return c;
    }

    @Test
    public void remoteChangesReachTheLocalConfigurationOnlyWhereItIsUnchanged() {
        // same is equal everywhere. remote changed only remotely, from 1 to 2. both changed on
        // both sides, to 2 and to 3. deleted is in remote and backup but not in local. added
        // exists only remotely.
        FileConfiguration remote = cfg("same", "1", "remote", "2", "both", "2", "deleted", "1", "added", "5");
        FileConfiguration backup = cfg("same", "1", "remote", "1", "both", "1", "deleted", "1");
        FileConfiguration local = cfg("same", "1", "remote", "1", "both", "3");
        FileConfiguration removed = new FileConfiguration();
        ConfigurationMerger.merge(remote, backup, local, null, removed);
        assertEquals("1", local.getProperty("same"));
        assertEquals("remote changed, local not: remote wins", "2", local.getProperty("remote"));
        assertEquals("both changed: local wins", "3", local.getProperty("both"));
        assertNull("deleted locally stays deleted", local.getProperty("deleted"));
        // A name deleted locally stays out of local and is listed in removed with the value
        // remove.
        assertEquals("remove", removed.getProperty("deleted"));
        assertEquals("5", local.getProperty("added"));
    }

    @Test
    public void aFilterThatRewritesValuesStoresTheRewrittenValue() {
        Properties src = new Properties();
        src.setProperty("a", "raw");
        // Upper-cases every value, so a target holding raw would show that the filter's return was
        // dropped.
        PropertyFilter upper = new PropertyFilter() {
            @SuppressWarnings("unchecked")
            public <T> T process(String propertyName, T propertyValue) {
                return (T) ((String) propertyValue).toUpperCase();
            }
        };
        CommentedProperties props = new CommentedProperties();
        // Both merge forms get the true flag, and each must store the filtered value rather than
        // the source value.
        props.merge(src, upper, true);
        assertEquals("RAW", props.getProperty("a"));
        FileConfiguration cfg = cfg();
        ConfigurationMerger.merge(src, cfg, upper, true);
        assertEquals("RAW", cfg.getProperty("a"));
    }

    /**
     * Wraps a new temporary file holding the given UTF-8 content. Each call makes a distinct file,
     * so equal results can only come from equal bytes, not from sharing one file.
     */
    private BinaryValueHolderImpl bytes(String content) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return new BinaryValueHolderImpl(f.toURI().toURL());
    }

    @Test
    public void aBinaryValueChangedRemotelyAndNotLocallyIsAdopted() throws Exception {
        FileConfiguration remote = cfg();
        remote.setProperty("logo", bytes("new"));
        remote.setProperty("mine", bytes("old"));
        FileConfiguration backup = cfg();
        backup.setProperty("logo", bytes("old"));
        backup.setProperty("mine", bytes("old"));
        FileConfiguration local = cfg();
        local.setProperty("logo", bytes("old"));
        local.setProperty("mine", bytes("changed"));
        // logo changed only remotely, so local adopts new. mine changed only locally, so it keeps
        // changed. getProperty returns the content as a byte array.
        ConfigurationMerger.merge(remote, backup, local, null, new FileConfiguration());
        assertEquals("new", new String((byte[]) local.getProperty("logo"), "UTF-8"));
        assertEquals("changed", new String((byte[]) local.getProperty("mine"), "UTF-8"));
    }

    private List<String> names(String url) throws Exception {
        List<String> names = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection(url, "sa", "changeit");
             ResultSet rs = c.createStatement().executeQuery("select name from systemConfiguration order by name")) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }

    @Test
    public void savingToTheDatabaseFiltersAndRemoves() throws Exception {
        // The product and database exclude filters, combined, decide which context properties
        // reach the table. After the props run only shared.app., shared.license. and shared.test.
        // names are stored.
        StepRunner r = new StepRunner(tmp.getRoot());
        r.withDatabase();
        PropertyFilter filter = new CombinedFilter(new PropertyFilter[] {new ProductExceptExcludeFilter(), new DatabaseExcludeFilter()});
        String driverDir = r.product + "/lib/jdbc";
        r.run("props", "execute");
        assertTrue(r.ctx.saveToDB(filter, driverDir));
        String url = r.ctx.getProperty("shared.db.url");
        assertEquals("[shared.app.greeting, shared.license.flag1, shared.test.a, shared.test.b]", names(url).toString());

        // forget drops shared.test.a from the context, and the next save must delete its row too.
        r.run("props", "forget");
        assertTrue(r.ctx.saveToDB(filter, driverDir));
        assertFalse(names(url).contains("shared.test.a"));

        // When the database can't be opened, saveToDB returns false rather than throwing.
        r.ctx.setProperty("shared.db.url", url + "-gone;IFEXISTS=TRUE");
        assertFalse(r.ctx.saveToDB(filter, driverDir));
    }
}
