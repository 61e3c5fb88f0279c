/*
 * Checks that simulation mode saves the wizard's choices instead of running steps. The test
 * installs a product and sets Main's save option to a file. It then picks Advanced and toggles
 * Application in the setup wizard. Next, it checks that the saved XML holds the chosen scenario
 * and step but no install properties. Finally, it feeds that file to a console setup run, which
 * runs the saved step.
 */
package com.hp.systinet.ifwk.wizard;

import static com.hp.systinet.ifwk.Program.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.Program;
import com.hp.systinet.ifwk.main.Distribution;
import com.hp.systinet.ifwk.main.Main;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimulationIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void simulationSavesTheChoiceThatAConsoleRunThenUses() throws Exception {
        File product = Program.install(tmp.getRoot());
        File saved = new File(tmp.getRoot(), "simulated.xml");
        // With this option set, the wizard ends with the simulation message and writes the file
        // instead of running any step.
        new Main().optionSave(saved.getPath());

        WizardDriver w = new WizardDriver(Distribution.getDistribution(product.getPath(), false), product.getPath(), false);
        w.next();
        w.click("Advanced");
        w.next();
        w.click("Application");
        w.next();
        w.next();
        assertTrue(w.text(), w.text().contains("Simulation only: the setup settings were saved to " + saved + "; no step was run."));
        // No Ant echo output appears, which shows that no step ran.
        assertFalse(w.text(), w.text().contains("[echo]"));
        String xml = read(saved);
        assertTrue(xml, xml.contains("<property name=\"setup.selected.scenario\" value=\"Advanced\"/>"));
        assertTrue(xml, xml.contains("<property name=\"setup.selected.steps\" value=\"Application\"/>"));
        // Neither install.resume nor install.location appears anywhere in the saved file.
        assertFalse(xml, xml.contains("install.resume") || xml.contains("install.location"));

        // Runs setup from the console with the saved file; it must exit with 0, list only
        // Application and produce that step's echo.
        Program p = Program.setup(product, "-c", "-u", saved.getPath());
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.contains("Running steps:\nApplication\n"));
        assertTrue(p.out, p.out.contains("[echo] Hello, the application"));
    }
}
