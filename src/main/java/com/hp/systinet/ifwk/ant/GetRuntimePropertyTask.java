package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that reads a property from the runtime context into an Ant property.
 */
public class GetRuntimePropertyTask extends Task {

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
		RuntimeContext ctx = RuntimeContextFactory.getContext();

		// A property missing from the runtime context yields an empty string instead of leaving
		// resolved unset.
		String value = ctx.getProperty(property);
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
			throw new BuildException(new L10nIFTask("RPV_PARAM_ERR").getString());
		}
	}
}
