/*
 * Installs one product for the whole class and runs console setup against it with different
 * scenarios, step lists, configuration files and options. Because the product is shared, each test
 * sees earlier runs' saved configuration and logs. The log check therefore measures the file first
 * and matches only what its own run appends. The last test extracts a separate product to check
 * the mode that stops after the database steps.
 */
package com.hp.systinet.ifwk.main;

import static com.hp.systinet.ifwk.Program.configuration;
import static com.hp.systinet.ifwk.Program.installer;
import static com.hp.systinet.ifwk.Program.read;
import static com.hp.systinet.ifwk.Program.setup;
import static com.hp.systinet.ifwk.Program.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.Program;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleSetupIT {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File product;

    @BeforeClass
    public static void install() throws Exception {
        product = Program.install(tmp.getRoot());
    }

    private static String saved(String path) throws Exception {
        return read(new File(product, path));
    }

    @Test
    public void setupRunValidatesExecutesAndSavesTheConfiguration() throws Exception {
        // The properties file picks the Reconfigure scenario and sets the greeting. It also adds
        // names with the ifwk., time. and cfgdb. prefixes, which must not be saved.
        File props = write(tmp.newFile("run.properties"),
                "setup.selected.scenario=Reconfigure\nifwk.x=1\ntime.x=1\ncfgdb.x=1\nshared.app.greeting=Props\n");
        // A first run makes sure the log exists and is non-empty, so its size marks where the next
        // run's output begins.
        assertEquals(0, setup(product, "-c", "-n", "Reconfigure").exit);
        long logSize = new File(product, "log/setup.log").length();
        Program p = setup(product, "-c", "-u", props.getPath());
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.matches("(?s).*Using scenario Reconfigure\n.*Running validations\\.\\.\\.\nExecuting steps\\.\\.\\."
                + "\nExecuting step Application\n.*\\[echo\\] Props, the application.*"));
        String log = saved("log/setup.log");
        assertTrue("appended", log.length() > logSize && logSize > 0);
        // Only the appended part is matched. It must show the Application validate target before
        // execute.
        assertTrue(log, log.substring((int) logSize).matches("(?s).*Validate Application\n\nvalidate:\n.*execute:\n.*Props, the application.*"));
        // The local file and its backup copy must both hold the new greeting and none of the
        // excluded prefixes or names.
        for (String file : new String[] {"conf/setup/configuration-properties.xml", "conf/setup/backup/configuration-properties.xml"}) {
            String cfg = saved(file);
            assertTrue(cfg, cfg.contains("<property name=\"shared.app.greeting\" value=\"Props\"/>"));
            for (String excluded : new String[] {"setup.", "ifwk.", "time.", "cfgdb.", "install.location", "product.name"}) {
                assertFalse(excluded, cfg.contains("name=\"" + excluded));
            }
        }

        p = setup(product, "-c", "-n", "nope");
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("Scenario nope was not found."));
        // With no -n and no resume data, setup has no scenario to run and exits 1.
        p = setup(product, "-c");
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("There is no default scenario; choose one with -n/--scenario."));
    }

    @Test
    public void chosenStepsRunInTheOrderOfTheAdvancedScenario() throws Exception {
        // Steps given out of order run in the advanced scenario's own order, Database schema
        // before Application, and Notes is skipped.
        Program p = setup(product, "-c", "-p", "Application,Database");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.matches("(?s).*Running steps:\nApplication, Database\n.*Executing step Database schema\n"
                + "Executing step Application\n.*"));
        assertFalse(p.out.contains("Executing step Notes"));
        p = setup(product, "-c", "-p", "Application,Bogus");
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("Unknown step Bogus"));

        // A configuration file can pick the scenario and steps itself. A -D on the command line
        // overrides a value it sets.
        File xml = write(tmp.newFile("steps.xml"), configuration("setup.selected.scenario", "Advanced",
                "setup.selected.steps", "Application", "shared.app.greeting", "FromXml"));
        p = setup(product, "-c", "-u", xml.getPath());
        assertTrue(p.out, p.out.matches("(?s).*Running steps:\nApplication\n.*\\[echo\\] FromXml, the application.*"));
        p = setup(product, "-c", "-u", xml.getPath(), "-Dshared.app.greeting=FromCommandLine");
        assertTrue(p.out, p.out.contains("[echo] FromCommandLine, the application"));
        // A missing -u file ends the run with exit 1 and a message giving its path.
        p = setup(product, "-c", "-u", new File(tmp.getRoot(), "missing.xml").getPath());
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("The configuration file " + tmp.getRoot() + "/missing.xml was not found."));
    }

    @Test
    public void validationOnlyRunsNoStep() throws Exception {
        // --validation-only still saves the configuration, including the -D value, but runs no
        // step, so nothing is echoed.
        Program p = setup(product, "-c", "-n", "Reconfigure", "--validation-only", "-Dshared.app.greeting=Checked");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.contains("Running validations...\nValidation only: the configuration was saved and no step was run."));
        assertFalse(p.out, p.out.contains("[echo]"));
        assertTrue(saved("conf/setup/configuration-properties.xml").contains("value=\"Checked\""));
    }

    @Test
    public void decoupledDbaStopsAfterTheDatabaseStepsAndResumes() throws Exception {
        File dir = tmp.newFolder("dba");
        assertEquals(0, installer("-x", dir.getPath()).exit);
        // -a stops after the database step, leaves the SQL scripts in sql under the product for
        // the administrator and saves the remaining steps for resume.
        Program p = setup(dir, "-c", "-a");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.contains("Executing step Database schema\nThe database administration steps are finished. "
                + "Have the database administrator run the SQL scripts in " + dir + "/sql"));
        assertFalse(p.out.contains("Executing step Notes"));
        assertTrue(new File(dir, "sql/create-schema.sql").isFile());
        assertTrue(read(new File(dir, "conf/setup/configuration-properties.xml"))
                .contains("<property name=\"install.resume.steps\" value=\"Notes,Application\"/>"));

        // A plain setup resumes with Notes and Application only, without the database step.
        p = setup(dir, "-c");
        assertTrue(p.out, p.out.matches("(?s).*Resuming the interrupted scenario Default.*Executing steps\\.\\.\\.\n"
                + "Executing step Notes\n.*Executing step Application\n.*"));
        assertFalse(p.out.contains("Executing step Database"));
    }
}
