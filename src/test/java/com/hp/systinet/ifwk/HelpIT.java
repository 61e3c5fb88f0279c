/*
 * Starts the packaged installer and setup program in child JVMs through Program and checks their
 * help output and exit codes. It covers the general usage text, the scenario and step listings in
 * install and setup mode, and exit code 1 for an unknown option or a stray argument.
 */
package com.hp.systinet.ifwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class HelpIT {

    @Test
    public void helpListsUsageScenariosAndSteps() throws Exception {
        Program p = Program.installer("--help");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(p.out, p.out.contains("-i, --install-to <dir>"));
        p = Program.installer("--help", "scenarios");
        assertTrue(p.out, p.out.contains("Available scenarios:\n\tDefault - (Typical)Creates the database schema"));
        // In install mode the scenario list leaves out setup-only scenarios, and without "steps"
        // no step names are listed under them.
        assertFalse("only scenarios shown in install mode", p.out.contains("Reconfigure"));
        assertFalse(p.out, p.out.contains("\t\tDatabase"));
        // "-h" behaves like "--help", and "steps" adds each scenario's steps, indented by two
        // tabs.
        p = Program.installer("-h", "steps");
        assertTrue(p.out, p.out.contains("\tAdvanced - Choose which steps to install.\n\t\tDatabase\n\t\tNotes\n\t\tApplication"));

        // The built distribution folder serves as the installed product for the setup program.
        File product = new File("target/classes/distribution");
        p = Program.setup(product, "--help");
        assertEquals(0, p.exit);
        assertTrue(p.out, p.out.contains("-a, --dbadmin-mode"));
        p = Program.setup(product, "--help", "steps");
        assertTrue(p.out, p.out.contains("\tReconfigure - Configures the application again.\n\t\tApplication"));
        // The "--help=scenarios" form gives the same listing as two separate arguments.
        p = Program.setup(product, "--help=scenarios");
        assertTrue(p.out, p.out.contains("\tAdvanced - Choose which steps to run."));

        assertEquals(1, Program.installer("--bogus").exit);
        assertEquals(1, Program.setup(product, "-c", "stray").exit);
    }
}
