/*
 * Installs a product with its H2 database and checks how setup keeps the configuration both in the
 * systemConfiguration table and in conf/setup/configuration-properties.xml. Between Reconfigure
 * runs the test edits the table and the local file directly, to show which side wins. It finally
 * points setup at a database that can't be opened.
 */
package com.hp.systinet.ifwk.core;

import static com.hp.systinet.ifwk.Program.read;
import static com.hp.systinet.ifwk.Program.setup;
import static com.hp.systinet.ifwk.Program.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.Program;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConfigurationIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File product;

    /**
     * Builds the H2 file URL of the product database under data/product. product must be set
     * before this is called.
     */
    private String url() {
        return "jdbc:h2:" + product + "/data/product";
    }

    private Map<String, String> table() throws Exception {
        Map<String, String> rows = new TreeMap<String, String>();
        try (Connection c = DriverManager.getConnection(url(), "sa", "changeit");
             ResultSet rs = c.createStatement().executeQuery("select name, sValue from systemConfiguration")) {
            while (rs.next()) {
                rows.put(rs.getString(1), rs.getString(2));
            }
        }
        return rows;
    }

    private void update(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url(), "sa", "changeit")) {
            c.createStatement().executeUpdate(sql);
        }
    }

    /**
     * Rewrites the local configuration file by plain text replacement, so from must match the
     * file's text exactly.
     */
    private void editLocal(String from, String to) throws Exception {
        File local = new File(product, "conf/setup/configuration-properties.xml");
        write(local, read(local).replace(from, to));
    }

    @Test
    public void configurationIsStoredInTheTableAndMergedBack() throws Exception {
        // After install, the table holds only shared.app. names and shared.license.flag1, and the
        // licence flag is stored beginning with [LM].
        product = Program.install(tmp.getRoot(), "-Dshared.app.extra=x");
        Map<String, String> t = table();
        assertEquals("Hello", t.get("shared.app.greeting"));
        assertTrue(t.get("shared.license.flag1").startsWith("[LM]"));
        for (String name : t.keySet()) {
            assertTrue(name, name.startsWith("shared.app.") || name.equals("shared.license.flag1"));
        }

        // A value changed only in the table is taken up by the next Reconfigure, shown in the
        // output and written back to the local file.
        update("update systemConfiguration set sValue = 'FromTable' where name = 'shared.app.greeting'");
        Program p = setup(product, "-c", "-n", "Reconfigure");
        assertTrue(p.out, p.out.contains("[echo] FromTable, the application"));
        assertTrue(read(new File(product, "conf/setup/configuration-properties.xml")).contains("value=\"FromTable\""));

        // Now the local file changes greeting and drops shared.app.extra, while the table changes
        // greeting again. The local value wins and is stored in the table, and the removal reaches
        // the table too.
        editLocal("value=\"FromTable\"", "value=\"Local\"");
        editLocal("<property name=\"shared.app.extra\" value=\"x\"/>", "");
        update("update systemConfiguration set sValue = 'Ignored' where name = 'shared.app.greeting'");
        p = setup(product, "-c", "-n", "Reconfigure");
        assertTrue(p.out, p.out.contains("[echo] Local, the application"));
        t = table();
        assertEquals("Local", t.get("shared.app.greeting"));
        assertFalse("removed locally, removed from the table", t.containsKey("shared.app.extra"));

        // H2 won't open the -gone database because of IFEXISTS=TRUE. Setup still exits 0 and
        // reports that the configuration went only to the local file.
        p = setup(product, "-c", "-n", "Reconfigure", "-Dshared.db.url=" + url() + "-gone;IFEXISTS=TRUE");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.contains("[echo] Local, the application"));
        assertTrue(p.out, p.out.contains("The configuration could not be stored in the database; it was saved to "
                + product + "/conf/setup/configuration-properties.xml only."));
    }
}
