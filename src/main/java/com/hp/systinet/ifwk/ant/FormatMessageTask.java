package com.hp.systinet.ifwk.ant;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task which formats message by replacing {0}, {1}, ... placeholders with given parameters.
 * 
 * Example:
 * <s style="font-size: 9px">
 * &lt;format-message property="message" formatstring="Hello {0} - {1} world!"&gt; <br/>
 *      &lt;param value="beautiful"/&gt; <br/>
 *      &lt;param value="cruel"/&gt; <br/>
 * &lt;/format-message&gt; <br/>
 * </s>
 * This excerpt will create new ant property `message' with the value `Hello beautiful - cruel world!'.
 * 
 * Internally it uses <code>MessageFormat</code> for that, see {@link MessageFormat}.
 * 
 */
public class FormatMessageTask extends Task {
    private String formatProperty;

    private String formatString;
    private String property;

    /**
     * Holds parameters for current task.
     */
    private List params = new ArrayList();

    /**
     * Represents parameter of format message task.
     * 
     */
    public class Param {
        public String value;

        /**
         * Sets value of the parameter.
         * 
         * @param value -
         *            value string
         */
        public void setValue(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public void execute() throws BuildException {
        // property is required, together with formatstring or formatproperty.
        if (this.property == null || (this.formatString == null && this.formatProperty == null)) {
            throw new LocalizedBuildException(new L10nIFTask("FORMAT_MESS_ERR_ATTR"));
        }

        // formatproperty takes precedence: when set, the format is read from that property and
        // replaces formatstring. An undefined property fails like a missing attribute.
        if (this.formatProperty != null) {
            this.formatString = getProject().getProperty(this.formatProperty);
        }
        if (this.formatString == null) {
            throw new LocalizedBuildException(new L10nIFTask("FORMAT_MESS_ERR_ATTR"));
        }

        String value = this.formatString;

        // With no params the format string is stored as is, so quotes and braces stay literal.
        // With params MessageFormat rules apply, and an apostrophe must be written as '' (for
        // example "It''s {0}").
        if (params.size() > 0) {
            // The arguments are Param objects; MessageFormat prints them through toString, which
            // returns value.
            Object[] args = params.toArray();
            value = MessageFormat.format(formatString, args);
        }

        this.getProject().setUserProperty(property, value);
    }

    /**
     * Set attribute `formatstring'
     * 
     * @param string -
     *            format string to use
     */
    public void setFormatString(String string) {
        this.formatString = string;
    }

    /**
     * Set attribute `property'
     * 
     * @param string -
     *            name of property to hold result of formating
     */
    public void setProperty(String string) {
        this.property = string;
    }

    /**
     * Set attribute `formatproperty'
     * 
     * @param string -
     *            name of property to read as format string
     */
    public void setFormatProperty(String string) {
        this.formatProperty = string;
    }

    /**
     * Create new instance of parameter.
     * 
     * @return instance of parameter
     */
    public Param createParam() {
        // Ant calls this once per nested param, in document order, which fixes the {0}, {1}
        // indices.
        Param param = new Param();
        this.params.add(param);

        return param;
    }

}
