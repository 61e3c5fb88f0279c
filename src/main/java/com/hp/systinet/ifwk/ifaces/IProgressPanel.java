package com.hp.systinet.ifwk.ifaces;

/**
 * This interface is used for signaling events
 */

public interface IProgressPanel {

    /**
     * This method is called to check whether the cancel button was pressed.
     */
    boolean cancelButtonPressed();

    /**
     * this method is used to determine how many steps do we have
     */
    void setNumberOfSteps(int numberOfSteps);

    /**
     * Information about next step is SHOWN.
     */
    void setNextStep();

    /**
     * Add info text for status field
     */
    void addStep(String text);

    /**
     * Add info text for messages field
     */
    void addMessage(String text);

    /**
     * Set progress bar at certain value 0..100
     */
    void setProgress(int percentage);

    /**
     * Signals the start of the execution.
     */
    void setStartOfExecution();

    /**
     * Signals the end of the execution and whether it succeeded.
     */
    void setEndOfExecution(boolean success);

}
