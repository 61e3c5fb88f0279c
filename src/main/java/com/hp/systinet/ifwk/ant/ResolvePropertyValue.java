package com.hp.systinet.ifwk.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that can resolve property to it's value.
 * 
 *  Example:
 * <pre>
 * 
 *  <resolve-property property="propertyName" resolved="resolvedPropertyName"/>
 * 
 *  </pre>
 *  
 */
public class ResolvePropertyValue extends Task {

    /**
     * Original named property.
     */
    protected String property = null;

    /**
     * Resolved property.
     */
    protected String resolved = null;

    /**
     * Sets "property="
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Sets "resolved="
     */
    public void setResolved(String resolved) {
        this.resolved = resolved;
    }

    public void execute() throws BuildException {
        validateAttributes();

        // Copies the current value of the property named by property into the property named by
        // resolved. An undefined property gives an empty string, so resolved is always set.
        String value = getProject().getProperty(property);
        if(value == null) {
            value = "";
        }
        getProject().setUserProperty(resolved, value);
    }

    /**
     * Validates the attributes passed to this task.
     */
    protected void validateAttributes() throws BuildException {
        // Both property and resolved are required.
        if (resolved == null || property == null) {
            throw new LocalizedBuildException(new L10nIFTask("RPV_PARAM_ERR"));
        }
    }
}
