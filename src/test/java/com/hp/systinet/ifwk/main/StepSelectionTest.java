/*
 * Checks how the steps of a scenario are picked, resumed from saved properties, gated by scenario
 * conditions and validated before a run. The product comes from a StepRunner laid out in a
 * temporary folder. Each test reads the Mode from the Distribution found at `r.product`. The tests
 * share two pieces of state: the `CurrentSteps.getInstance()` singleton, and the properties in
 * `r.ctx`, which the code under test both reads and removes.
 */
package com.hp.systinet.ifwk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.StepRunner;
import com.hp.systinet.ifwk.core.properties.HierarchicalProperties;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StepSelectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StepRunner r;
    private Mode mode;

    @Before
    public void product() throws Exception {
        // The runner lays out a product under the temporary root; later steps use its `product`
        // folder, its `ctx` properties and its file helpers.
        r = new StepRunner(tmp.getRoot());
        // The Mode is read again for every test, so one test's edits to the product files don't
        // reach another.
        mode = Distribution.getDistribution(r.product.getPath(), false).getMode();
    }

    /**
     * Turns steps into their names, so a list compares as a string such as "[Database,
     * Application]".
     */
    private static List<String> names(List<Step> steps) {
        List<String> names = new ArrayList<String>();
        for (Step s : steps) {
            names.add(s.getName());
        }
        return names;
    }

    /**
     * Steps are loaded before the scenario is returned, because every caller reads or copies its
     * steps straight away.
     */
    private Scenario advanced() {
        Scenario advanced = mode.getScenario("Advanced");
        advanced.loadSteps();
        return advanced;
    }

    @Test
    public void customStepsKeepTheScenarioOrder() {
        // The names are given as Application, Database, Setup, yet the result follows the
        // scenario's own order, and Setup does not appear; Install, in contrast, is rejected
        // below.
        assertEquals("[Database, Application]", names(new CustomScenario(advanced(), new String[] {"Application", "Database", "Setup"}).getSteps()).toString());
        try {
            new CustomScenario(advanced(), new String[] {"Application", "Install"});
            fail();
        } catch (IfwkException e) {
            assertEquals("Unknown step Install (it is not in the Advanced scenario).", e.getMessage());
        }
        // Scenario names are matched case-sensitively, while the step lookup on the next line
        // finds "Notes" from "notes".
        assertNull(mode.getScenario("advanced"));
        assertEquals("Notes", mode.getStep("notes").getName());
    }

    @Test
    public void savedStepsAreResumedForTheSameScenarioOnly() {
        CurrentSteps steps = CurrentSteps.getInstance();
        // The saved scenario matches the one being started, so the saved list is used, filtered to
        // the scenario's steps: "Application,Configuration" gives [Application].
        r.ctx.setProperty(CurrentSteps.PROP_RESUME_SCENARIO, "Advanced");
        r.ctx.setProperty(CurrentSteps.PROP_RESUME_STEPS, "Application,Configuration");
        steps.init(advanced());
        assertEquals("[Application]", names(steps).toString());
        // Once the saved steps are used, they are removed from the context.
        assertNull(r.ctx.getProperty(CurrentSteps.PROP_RESUME_STEPS));

        // Here the saved scenario differs from the one started, so the saved steps are ignored and
        // the whole Advanced list is taken instead; the saved scenario name is cleared.
        r.ctx.setProperty(CurrentSteps.PROP_RESUME_SCENARIO, "Reconfigure");
        r.ctx.setProperty(CurrentSteps.PROP_RESUME_STEPS, "Application");
        steps.init(advanced());
        assertEquals("[Database, Notes, Application]", names(steps).toString());
        assertNull(r.ctx.getProperty(CurrentSteps.PROP_RESUME_SCENARIO));

        // After the first of [Database, Notes, Application] is removed, saving writes the scenario
        // name and the rest as "Notes,Application".
        steps.remove(0);
        steps.saveState();
        assertEquals("Advanced", r.ctx.getProperty(CurrentSteps.PROP_RESUME_SCENARIO));
        assertEquals("Notes,Application", r.ctx.getProperty(CurrentSteps.PROP_RESUME_STEPS));
        // Saving an empty list removes the steps property instead of writing an empty value.
        steps.clear();
        steps.saveState();
        assertNull(r.ctx.getProperty(CurrentSteps.PROP_RESUME_STEPS));
    }

    @Test
    public void stepConditionsComeFromTheScenario() throws Exception {
        // Adds a condition to the Application entry that closes a steps list in the mode file. If
        // that exact text is not found, `replace` changes nothing and the condition checks below
        // fail.
        File xml = r.file("conf/setup/META-INF/setup-server.xml");
        String text = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8");
        java.nio.file.Files.write(xml.toPath(), text.replace("<step name=\"Application\"/>\n    </steps>",
                "<step name=\"Application\" condition=\"${shared.app.greeting} = Hi\"/>\n    </steps>").getBytes("UTF-8"));
        // The Distribution is read again, so the edited file takes effect.
        mode = Distribution.getDistribution(r.product.getPath(), false).getMode();
        Scenario reconfigure = mode.getScenario("Reconfigure");
        reconfigure.loadSteps();
        Step application = reconfigure.getSteps().get(0);
        // The next assertions show that these properties reflect later writes to `r.ctx`: the same
        // object returns false, then true, once the greeting is set to Hi.
        HierarchicalProperties props = new HierarchicalProperties(r.ctx.getProperties());
        assertEquals(false, application.checkRuntimeCondition(props));
        r.ctx.setProperty("shared.app.greeting", "Hi");
        assertEquals(true, application.checkRuntimeCondition(props));
        // With Advanced loaded, the Application step found by name in the mode is checked against
        // the same properties.
        advanced();
        assertEquals("the custom scenario has no conditions", true, mode.getStep("Application").checkRuntimeCondition(props));
    }

    @Test
    public void failingValidationStopsTheRun() {
        // Builds a single Step from the step.xml of a step folder named "failing".
        File dir = r.step("failing");
        Step failing = Step.create(XMLUtils.parseFile(new File(dir, "META-INF/step.xml")).getDocumentElement(), dir.getPath());
        CurrentSteps steps = CurrentSteps.getInstance();
        // The singleton may still hold steps from another test, so it is cleared before the one
        // step is added.
        steps.clear();
        steps.add(failing);
        // The Ant log is created before the console validations run.
        Setup setup = new Setup(r.file("log/setup.log").getPath(), false);
        setup.createAntLog();
        try {
            // A failing validation must surface as an IfwkException whose message starts with
            // "Validation failed: " and carries the step's own "Test exception" text.
            setup.runConsoleValidations(steps, new HierarchicalProperties(r.ctx.getProperties()));
            fail();
        } catch (IfwkException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Validation failed: "));
            assertTrue(e.getMessage(), e.getMessage().contains("Test exception"));
        }
    }
}
