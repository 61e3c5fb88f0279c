/*
 * Ant task that, when executed, pushes its message attribute onto the shared TextStack singleton.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.core.text.TextStack;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Custom ant task.
 * Adds finish message to the TextStack.
 */
public class AddFinishMessage extends Task {

    /**
     * Defaults to empty, so a task with no message attribute passes an empty string.
     */
    private String message = "";

    @Override
    public void execute() throws BuildException {
        TextStack.getInstance().addMessage(this.message);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
