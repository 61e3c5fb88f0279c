/*
 * Stores the current time in milliseconds in the named property; setNewProperty leaves a property
 * that is already set unchanged.
 */
package com.hp.systinet.ifwk.ant;

import org.apache.tools.ant.Task;

public class CurrentTimeInMillisTask extends Task {
    private String inputString;

    public void execute() {
        getProject().setNewProperty(inputString, String.valueOf(System.currentTimeMillis()));
    }

    public void setProperty(String inputString){
        this.inputString = inputString;
    }
}
