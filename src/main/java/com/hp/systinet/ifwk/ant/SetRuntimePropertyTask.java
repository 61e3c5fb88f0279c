package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Sets application specific runtime properties. 
 */
public class SetRuntimePropertyTask extends Task {

    /**
     * Represents "property" elements of the task.
     */
    public class Property {
        public String name;
        public String value;

        /**
         * Set attribute `name'
         * @param name - name of property 
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Set attribute `value'
         * @param value - value of property
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    private List props = new ArrayList();

    /**
     * Creates new `property' element.
     * 
     * @return property to fill
     */
    public Property createProperty() {
        // Ant calls this once per nested property element.
        Property prop = new Property();
        this.props.add(prop);

        return prop;
    }

    public void execute() throws BuildException {
        RuntimeContext ctx = RuntimeContextFactory.getContext();

        // Properties are applied in the order declared. Name and value are passed as given,
        // including null for an omitted attribute.
        for (Iterator it = props.iterator(); it.hasNext();) {
            Property prop = (Property)it.next();
            ctx.setProperty(prop.name, prop.value);
        }

    }

}
