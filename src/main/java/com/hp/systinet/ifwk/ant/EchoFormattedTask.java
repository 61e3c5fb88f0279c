package com.hp.systinet.ifwk.ant;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Echo;

/**
 * This task formats the string message with {@link MessageFormat}
 * (it provides msg1 {0} msg2 interpolation) using the values of nested params.
 * 
 */
public class EchoFormattedTask extends Echo {
    private List<Param> params = new ArrayList<Param>();

    public class Param {

        public String value;

        public void setValue(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public EchoFormattedTask() {
    	super();
    }
    
    public void execute() throws BuildException {
        // Formatting runs only when there is a message and at least one param. MessageFormat
        // treats single quotes as escapes, so "don't {0}" loses its quote. A format error is
        // swallowed, and the message is echoed as written.
        if (message != null && params.size() > 0) {
            final Object[] args = params.toArray();
            try {
                message = MessageFormat.format(message, args);
            } catch (Exception ignore) {
            }
        }
        super.execute();
    }

    /**
     * Params fill {0}, {1} and so on in nesting order. MessageFormat uses each Param's toString,
     * which is its value.
     */
    public Param createParam() {
        Param param = new Param();
        params.add(param);
        return param;
    }

    // reported under the name of the standard echo task
    public String getTaskName() {
        return "echo";
    }

    // whitespace-only text is ignored
    public void addText(String s) {
        if (s.trim().length() > 0) {
            super.addText(s);
        }
    }
}
