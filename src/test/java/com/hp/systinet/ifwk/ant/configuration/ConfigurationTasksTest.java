/*
 * Checks the configuration import, export and reset tasks against a product with a database,
 * reading the systemConfiguration table back after each run. Before each test, product() writes an
 * XML import file holding one property of each kind. importing() builds the run properties that
 * point at that file and at its properties-file twin. table() returns the table as a sorted map,
 * so whole contents can be compared as strings. The last test calls the prefix-class and
 * argument-parsing helpers directly, without a run.
 */
package com.hp.systinet.ifwk.ant.configuration;

import static com.hp.systinet.ifwk.StepRunner.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.configuration.pe.EncryptionEngine;
import com.hp.systinet.ifwk.StepRunner;
import com.hp.systinet.ifwk.core.SpringContextHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * product() recreates the runner and both import files for each test. Tests therefore share
     * only singletons, such as the Spring encryption engine.
     */
    private StepRunner r;
    private File xml;
    private File bc;

    /**
     * The product gets its own folder, while the two import files sit beside it in the temporary
     * root. The XML holds one application, system, licence, platform, install and
     * database-connection property each, which the class tests tell apart.
     */
    @Before
    public void product() throws Exception {
        r = new StepRunner(tmp.newFolder("product"));
        r.withDatabase();
        xml = new File(tmp.getRoot(), "import.xml");
        bc = new File(tmp.getRoot(), "import.properties");
        Files.write(xml.toPath(), ("<configuration>"
                + "<property name=\"shared.app.x\" value=\"1\"/>"
                + "<property name=\"shared.system.mode\" value=\"S\"/>"
                + "<property name=\"shared.license.key\" value=\"L\"/>"
                + "<property name=\"platform.war.name\" value=\"p.war\"/>"
                + "<property name=\"install.foo\" value=\"F\"/>"
                + "<property name=\"shared.db.url\" value=\"jdbc:elsewhere\"/>"
                + "</configuration>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Connects with the URL held in the runner's context and fixed credentials. The TreeMap sorts
     * the names, so toString gives a stable order to compare against.
     */
    private Map<String, String> table() throws Exception {
        Map<String, String> rows = new TreeMap<String, String>();
        try (Connection c = DriverManager.getConnection(r.ctx.getProperty("shared.db.url"), "sa", "changeit");
             ResultSet rs = c.createStatement().executeQuery("select name, sValue from systemConfiguration")) {
            while (rs.next()) {
                rows.put(rs.getString(1), rs.getString(2));
            }
        }
        return rows;
    }

    /**
     * The caller's name-value pairs are applied first, then both file paths are always
     * overwritten. reset defaults to true only when the caller gave none. args is set only when
     * not null, so null leaves the task's default classes.
     */
    private Properties importing(String args, String... more) {
        Properties p = props(more);
        p.setProperty("configuration.import.file", xml.getPath());
        p.setProperty("configuration.import.file.BC", bc.getPath());
        if (p.getProperty("configuration.import.reset") == null) {
            p.setProperty("configuration.import.reset", "true");
        }
        if (args != null) {
            p.setProperty("configuration.import.args", args);
        }
        return p;
    }

    @Test
    public void importTakesTheChosenPropertyClasses() throws Exception {
        // With no args only application properties are imported, and reset clears the table first,
        // so only shared.app.x remains.
        r.run("config", "import", importing(null));
        assertEquals("{shared.app.x=1}", table().toString());
        assertTrue(r.log(), r.log().contains("Importing the application properties"));
        assertTrue(r.log(), r.log().contains("Ignoring the licence properties"));

        // Naming classes replaces the default. System and licence give two rows, and the earlier
        // application row is gone because reset is true.
        r.run("config", "import", importing("system license"));
        assertEquals("{shared.license.key=L, shared.system.mode=S}", table().toString());

        // force adds platform.war.name, yet install.foo and shared.db.url are still left out.
        r.run("config", "import", importing("force"));
        assertEquals("{platform.war.name=p.war, shared.app.x=1, shared.license.key=L, shared.system.mode=S}", table().toString());

        // With reset false, an application import adds to the existing rows instead of clearing
        // them. shared.app.x is already there, so the count stays at 4.
        r.run("config", "import", importing("application", "configuration.import.reset", "false"));
        assertEquals(4, table().size());

        // Without the XML file the task falls back to the properties file. With both deleted, it
        // fails with a message naming both paths.
        Files.write(bc.toPath(), "shared.app.y=2\n".getBytes(StandardCharsets.UTF_8));
        xml.delete();
        r.run("config", "import", importing(null));
        assertEquals("{shared.app.y=2}", table().toString());
        bc.delete();
        assertTrue(r.failure("config", "import", importing(null)).contains("Neither " + xml + " nor " + bc + " exists."));
    }

    @Test
    public void separateImportCopiesEverything() throws Exception {
        // import-separate copies every property, including the install and database ones that
        // import leaves out, so all six rows appear.
        r.run("config", "import-separate", importing(null));
        Map<String, String> t = table();
        assertEquals("F", t.get("install.foo"));
        assertEquals("jdbc:elsewhere", t.get("shared.db.url"));
        assertEquals(6, t.size());
    }

    @Test
    public void exportEncryptsAndImportNeedsThePassphrase() throws Exception {
        // The first import runs with encryption off. The next two, run after it is switched on in
        // the context, store shared.app.password with an {AES} prefix.
        r.run("config", "import-separate", importing(null));
        r.ctx.setProperty("shared.app.password", "pw");
        r.ctx.setProperty("password.encryption.enabled", "true");
        r.ctx.setProperty("password.encryption.passphrase", "P");
        r.run("config", "import-separate", importing(null));
        Files.write(xml.toPath(), ("<configuration><property name=\"shared.app.password\" value=\"pw\"/>"
                + "<property name=\"shared.app.x\" value=\"2\"/></configuration>").getBytes(StandardCharsets.UTF_8));
        r.run("config", "import-separate", importing(null));
        assertTrue("stored encrypted", table().get("shared.app.password").startsWith("{AES}"));

        File export = new File(tmp.getRoot(), "export.xml");
        // Export writes only names under configuration.prefix. The password stays encrypted in the
        // file, and the licence properties stay out.
        r.run("config", "export", props("configuration.export.file", export.getPath(), "configuration.prefix", "shared.app."));
        String exported = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("name=\"shared.app.x\" value=\"2\""));
        assertTrue(exported, exported.matches("(?s).*name=\"shared.app.password\" value=\"\\{AES\\}.*"));
        assertFalse(exported, exported.contains("shared.license"));

        r.ctx.setProperty("password.encryption.passphrase", null);
        // the shared engine keeps the last passphrase it was given: start as a new run does
        ((EncryptionEngine) SpringContextHelper.getApplicationContext().getBean("setup.encryptionEngine"))
                .setPassphraseLoader(null);
        // The exported file becomes the import source. Without a passphrase the task refuses, a
        // wrong one given through args is rejected, and passphrase=P succeeds.
        xml = export;
        assertTrue(r.failure("config", "import", importing(null)).contains("The configuration file is encrypted; supply its passphrase"));
        assertTrue(r.failure("config", "import", importing("passphrase=wrong")).contains("The passphrase given for the configuration file is wrong."));
        r.run("config", "import", importing("passphrase=P"));
        // Each {AES} value is replaced by pw before comparing, with each value ending at a comma
        // or a closing brace. Only the clear text is checked, not the ciphertext.
        assertEquals("{shared.app.password=pw, shared.app.x=2}", table().toString().replaceAll("\\{AES\\}[^,}]*", "pw"));
    }

    @Test
    public void resetRemovesThePrefixAndImports() throws Exception {
        r.run("config", "import-separate", importing(null));
        // reset deletes every row under the prefix. No import file is given here, so only the two
        // names outside shared. remain.
        r.run("config", "reset", props("configuration.prefix", "shared."));
        assertEquals("{install.foo=F, platform.war.name=p.war}", table().toString());
        // Resetting platform. with the XML as the import file removes p.war.name's row and then
        // brings the table back to six rows.
        r.run("config", "reset", props("configuration.prefix", "platform.", "configuration.import.file", xml.getPath()));
        assertEquals(6, table().size());

        // --help as the import file, or -h as args, makes the task print its usage and leave the
        // table alone. The log must hold the usage heading exactly twice, once for each call.
        r.run("config", "reset", props("configuration.prefix", "shared.", "configuration.import.file", "--help"));
        r.run("config", "import", importing("-h"));
        assertEquals("help only prints the usage", 6, table().size());
        assertEquals(2, r.log().split("Usage of the configuration tasks").length - 1);
    }

    @Test
    public void candidatesBelongToTheClassOfTheirLongestPrefix() {
        ImportDatabaseConfigurationTask task = new ImportDatabaseConfigurationTask();
        ExportImportClasses classes = new ExportImportClasses();
        // Two separate extractPrefixes calls give the include set and the exclude set for the
        // APPLICATION class.
        Set<String> include = task.extractPrefixes(EnumSet.of(PropertyClass.APPLICATION), classes).getFirst();
        Set<String> exclude = task.extractPrefixes(EnumSet.of(PropertyClass.APPLICATION), classes).getSecond();
        // shared.app.x passes. shared.license.key, which is also under shared. but in another
        // class, fails, and so does install.foo.
        assertTrue(AbstractDatabaseConfigurationTask.testCandidateProperty("shared.app.x", include, exclude));
        assertFalse(AbstractDatabaseConfigurationTask.testCandidateProperty("shared.license.key", include, exclude));
        assertFalse(AbstractDatabaseConfigurationTask.testCandidateProperty("install.foo", include, exclude));
        // parseArgs splits on runs of whitespace after trimming the ends, then splits each word at
        // its first =. A word without = maps to an empty value, and passphrase=a=b keeps a=b. Null
        // gives an empty map.
        assertEquals("{passphrase=a=b, system=}", new TreeMap<String, String>(task.parseArgs(" system  passphrase=a=b ")).toString());
        assertTrue(task.parseArgs(null).isEmpty());
    }
}
