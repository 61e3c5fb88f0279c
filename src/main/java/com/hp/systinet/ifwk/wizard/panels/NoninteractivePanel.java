/*
 * Acts as a console-only progress sink for runs without a GUI: steps and messages go to standard
 * output and errors to standard error, while progress counts, step tracking and start/end notices
 * are ignored.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.ifaces.IProgressPanel;

/**
 * Dummy implementation of interface IProgressPanel. It is used when the wizard runs non-interactively.
 */
public class NoninteractivePanel implements IProgressPanel {

    public void setProgress(int progress) {
    }

    public void addStep(String step) {
        System.out.println(step);
    }

    public void addMessage(String message) {
        System.out.println(message);
    }

    /**
     * Never reports a cancel, since there is no button to press.
     */
    public boolean cancelButtonPressed() {
        return false;
    }

    public void setNumberOfSteps(int stepsCount) {
    }

    public void setNextStep() {
    }

    public void setStartOfExecution() {
    }

    public void setEndOfExecution(boolean result) {
    }

    public void showErrorMessage(String errorMessage, String dialogTitle) {
        System.err.println(errorMessage);
    }

    public void showErrorLogMessage(String errorMessage, String dialogTitle, String errorLogPath) {
        System.err.println(errorMessage);
    }
}
