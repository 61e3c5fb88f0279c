/*
 * Runs the install wizard end to end on a copy of the built installer jar. Main is first set to
 * install mode with the GUI, and the jar's mode file gets an extra "Hidden" scenario, placed
 * before Default, whose condition is not met. A WizardDriver then walks through the licence page,
 * a target folder that is refused because it is not empty, a folder picked with Browse, unpacking,
 * scenario choice and the run. The test finally checks the recorded page trace and the files
 * written into the product.
 */
package com.hp.systinet.ifwk.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.Program;
import com.hp.systinet.ifwk.main.Distribution;
import com.hp.systinet.ifwk.main.Main;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallWizardIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installWizardUnpacksIntoTheChosenFolderAndInstalls() throws Exception {
        // as java -jar: install mode with the wizard
        new Main().optionInstall(null);
        // Both options are passed null, as when the jar is started plainly.
        new Main().optionGui(null);
        // the product's mode file puts a scenario that its condition hides before the default one
        Path jar = Files.copy(Paths.get(Program.JAR), tmp.getRoot().toPath().resolve("installer.jar"));
        // Closing the zip file system writes the edited entry back into the copied jar, so the
        // write must finish before the Distribution reads the jar.
        try (FileSystem fs = FileSystems.newFileSystem(jar, (ClassLoader) null)) {
            Path mode = fs.getPath("distribution/conf/setup/META-INF/setup-server.xml");
            Files.write(mode, new String(Files.readAllBytes(mode), "UTF-8").replace("<scenario name=\"Default\"",
                    "<scenario name=\"Hidden\" showInInstall=\"true\" condition=\"${shared.hidden} = yes\"><label>Hidden</label>"
                    + "<description>Hidden</description><steps><step name=\"Application\"/></steps></scenario><scenario name=\"Default\"")
                    .getBytes("UTF-8"));
        }
        // There is no install location yet, and install mode is on; the first page, WelcomePanel,
        // is recorded by the constructor.
        WizardDriver w = new WizardDriver(Distribution.getDistribution(jar.toString(), true), null, true);
        w.next();
        assertTrue(w.text(), w.text().contains("LICENCE AGREEMENT (placeholder)"));
        // Next stays disabled until the licence box is ticked.
        assertFalse(w.wizard.isNextEnabled());
        w.click("I accept the terms of the licence agreement");
        assertTrue(w.wizard.isNextEnabled());
        w.next();
        assertTrue(w.text(), w.text().contains("/opt/product"));
        // The temporary root is typed as the target and then made non-empty, so the next Next
        // opens an error message instead of moving on. Dismissing it records TargetPanel a second
        // time in the trace.
        w.type(tmp.getRoot().getPath());
        tmp.newFile("occupied");
        w.next();
        assertEquals("The target directory is not empty; choose an empty or a new directory.\n", w.dismiss());
        File product = new File(tmp.getRoot(), "product");
        // The click only opens the file chooser, and the choose call does not settle either, so
        // neither adds a trace entry.
        w.click("Browse...");
        w.choose(product);
        assertTrue(w.text(), w.text().contains(product.getPath()));
        w.next();
        // The Next from the target page unpacks the distribution into the chosen folder.
        assertTrue(new File(product, "conf/setup/META-INF/setup-server.xml").isFile());
        // These go to the Notes summary, the Installation summary and the progress page; the last
        // call returns only after the run has finished. The Hidden scenario never shows up in the
        // trace.
        w.next();
        w.next();
        w.next();
        assertTrue(w.text(), w.text().contains("Executing step Database schema\nExecuting step Notes"));
        w.next();
        assertTrue(w.text(), w.text().contains("The installation is finished."));
        assertEquals(Arrays.asList(
                "Introduction: WelcomePanel",
                "Introduction: LicensePanel",
                "Introduction: TargetPanel",
                "Introduction: TargetPanel",
                "Introduction: ScenarioSelectionPanel",
                "Notes: SummaryPanel",
                "Installation: SummaryPanel",
                "Installation: ProgressPanel",
                "Installation: CompletePanel"), w.trace);
        assertTrue(new File(product, "log/install.log").isFile());
        // The run writes its settings into the product's configuration-properties.xml.
        assertTrue(Program.read(new File(product, "conf/setup/configuration-properties.xml")).contains("shared.app.configured"));
    }
}
