/*
 * Installs a product protected by the passphrase "P", then drives the setup wizard on it. The test
 * tries an empty passphrase, then a wrong one, then the right one. It picks Advanced, goes back
 * and forward again, and toggles two step boxes. It then runs the steps and checks the output and
 * the trace. A Next on the last page leads back to scenario selection.
 */
package com.hp.systinet.ifwk.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.Program;
import com.hp.systinet.ifwk.main.Distribution;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupWizardIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setupWizardRunsTheChosenStepsToCompletion() throws Exception {
        File product = Program.install(tmp.getRoot(), "--passphrase", "P");

        WizardDriver w = new WizardDriver(Distribution.getDistribution(product.getPath(), false), product.getPath(), false);
        w.next();
        // An empty passphrase opens a message. Dismissing it records the passphrase page again, as
        // does the wrong passphrase below, which is why the page appears three times in the trace.
        w.next();
        assertEquals("Enter the passphrase.", w.dismiss());
        w.type("wrong");
        w.next();
        assertEquals("The passphrase is wrong; the passwords cannot be decrypted.", w.dismiss());
        w.type("P");
        w.next();
        w.click("Advanced");
        w.next();
        // Going back and forward records ScenarioSelectionPanel and CustomScenarioPanel a second
        // time.
        w.back();
        w.next();
        // Each click toggles that step's box on the custom scenario page.
        w.click("Database schema");
        w.click("Application");
        // These four presses reach the Notes summary twice, then the Configuration summary and the
        // progress page. The progress page settles only once its run is over, so the output below
        // is complete.
        w.next();
        w.next();
        w.next();
        w.next();
        assertTrue(w.text(), w.text().contains("Executing step Database schema\nExecuting step Notes\n"));
        assertTrue(w.text(), w.text().contains("[echo] Hello, the application in " + product + " is configured"));
        w.next();
        assertTrue(w.text(), w.text().contains("The application is configured; its settings are in"));
        assertEquals(Arrays.asList(
                "Introduction: WelcomePanel",
                "Introduction: PasswordEncryptionPassphrasePanel",
                "Introduction: PasswordEncryptionPassphrasePanel",
                "Introduction: PasswordEncryptionPassphrasePanel",
                "Introduction: ScenarioSelectionPanel",
                "Introduction: CustomScenarioPanel",
                "Introduction: ScenarioSelectionPanel",
                "Introduction: CustomScenarioPanel",
                "Notes: SummaryPanel",
                "Notes: SummaryPanel",
                "Configuration: SummaryPanel",
                "Configuration: ProgressPanel",
                "Configuration: CompletePanel"), w.trace);

        // A Next on the complete page starts over at scenario selection.
        w.next();
        assertEquals("again", "Introduction: ScenarioSelectionPanel", w.trace.get(w.trace.size() - 1));
    }
}
