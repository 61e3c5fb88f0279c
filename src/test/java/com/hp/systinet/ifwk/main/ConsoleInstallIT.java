/*
 * Runs the packaged installer in console mode as a separate process and checks its exit code,
 * output, log and saved configuration. The first test installs with a configuration file, then
 * checks the refusals for a non-empty target, a missing -u and an unset JAVA_HOME. The second only
 * extracts the distribution and lets setup resume the remaining steps.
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
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleInstallIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void consoleInstallUnpacksAndRunsTheDefaultScenario() throws Exception {
        File cfg = write(tmp.newFile("settings.xml"), configuration("shared.app.greeting", "Howdy"));
        File dir = new File(tmp.getRoot(), "product");
        Program p = installer("-c", "-u", cfg.getPath(), "-i", dir.getPath());
        assertEquals(p.toString(), 0, p.exit);
        // The regex fixes the order: unpacking, scenario Typical, validations and the install
        // message. Then come the Database schema, Notes and Application steps, and the greeting
        // from settings.xml.
        assertTrue(p.out, p.out.matches("(?s).*Unpacking the distribution\\.\\.\\..*Using scenario Typical.*Running validations\\.\\.\\."
                + ".*\\[echo\\] Installed into " + dir + "\n.*Executing step Database schema.*Executing step Notes"
                + ".*Executing step Application\n.*\\[echo\\] Howdy, the application in " + dir + " is configured.*"));
        assertTrue(read(new File(dir, "log/install.log")).contains("Installed into"));
        String saved = read(new File(dir, "conf/setup/configuration-properties.xml"));
        assertTrue(saved, saved.contains("<property name=\"shared.app.greeting\" value=\"Howdy\"/>"));
        // shared.db.url is built from the target directory.
        assertTrue(saved, saved.contains("<property name=\"shared.db.url\" value=\"jdbc:h2:" + dir + "/data/product\"/>"));

        // A second install into the same directory is refused with exit 1.
        p = installer("-c", "-u", cfg.getPath(), "-i", dir.getPath());
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("The target directory is not empty"));
        p = installer("-c", "-i", new File(tmp.getRoot(), "other").getPath());
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("A console installation needs a configuration file: use -u/--use-config <file>.\nUsage:"));
        // Launched with a plain java -jar command through Program.run. The installer must stop on
        // JAVA_HOME before it creates the target directory.
        p = Program.run(Arrays.asList(Program.java(), "-jar", Program.JAR, "-c", "-u", cfg.getPath(), "-i", dir + "2"), false);
        assertEquals(1, p.exit);
        assertTrue(p.out, p.out.contains("JAVA_HOME is not set."));
        assertFalse(new File(dir + "2").exists());
    }

    @Test
    public void extractOnlySavesTheStepsThatSetupResumes() throws Exception {
        File dir = tmp.newFolder("product");
        // -x only extracts. No step runs, and the steps still owed are saved in
        // install.resume.steps.
        Program p = installer("-x", dir.getPath());
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.contains("The distribution was extracted to " + dir + ". Continue"));
        assertFalse(p.out, p.out.contains("Executing step Database"));
        String saved = read(new File(dir, "conf/setup/configuration-properties.xml"));
        assertTrue(saved, saved.contains("<property name=\"install.resume.steps\" value=\"Database,Notes,Application\"/>"));

        // A plain -c setup finds the saved steps, runs them in order and removes the
        // install.resume entries from the file.
        p = setup(dir, "-c");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.matches("(?s).*Resuming the interrupted scenario Default.*Executing step Database schema"
                + ".*Executing step Notes.*Executing step Application.*"));
        assertFalse(read(new File(dir, "conf/setup/configuration-properties.xml")).contains("install.resume"));
    }
}
