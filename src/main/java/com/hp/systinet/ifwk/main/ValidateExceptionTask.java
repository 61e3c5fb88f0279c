/*
 * An Ant task that always fails with a localized build exception, for testing how validation
 * reports failures.
 */
package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.ant.LocalizedBuildException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ValidateExceptionTask extends Task {
    public void execute() throws BuildException {
        throw new LocalizedBuildException("Test exception");
    }
}
