package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.ValidateException;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.properties.HierarchicalProperties;
import com.hp.systinet.ifwk.ifaces.ICaller;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;
import com.hp.systinet.ifwk.main.Setup;
import com.hp.systinet.ifwk.main.Step;

import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.hp.systinet.localization.L10n;

public class Validator implements ICaller {

	private Step step;
	
	private Setup setup;
	
	private RuntimeContext context;
	
	/**
	 * Creates validator for passed step.
	 * @param step Validates the passed step.
	 * @param setup Setup to validate.
	 * @param ctx RuntimeContext of setup.
	 */
	public Validator(Step step, Setup setup, RuntimeContext ctx) {
		this.step = step;
		this.setup = setup;
		this.context = ctx;
	}

	/**
	 * Executes the validating of step.
	 * @param progressPanel Panel where to shows operation logs.
	 */
	public void execute(IProgressPanel progressPanel, Syncer syncer) {
		//use step specific ant environment
		Properties props = new HierarchicalProperties(context.getProperties());

		// A step whose runtime condition fails is skipped silently, before any progress steps are
		// set.
		if(!step.checkRuntimeCondition(props)) {
			return;
		}
		
		progressPanel.setNumberOfSteps(1);
		progressPanel.addMessage(
				new L10nIFWK("VALIDATOR_VALIDATING_STEP", step.getLabel()).getString());
		
		setup.setUIInterface(progressPanel); //graphical representation
		try {
			setup.runGUIValidation(step, props);
			progressPanel.setNextStep();
		} catch (BuildException e) {
			L10n msg;
			BuildException cause = e;

			//support for chained errors
			Throwable chainedCause = e.getCause();
			// A chained BuildException from a com.hp.systinet package is reported in place of
			// Ant's wrapper, and it becomes the cause of the thrown ValidateException.
			if (chainedCause != null && BuildException.class.isAssignableFrom(chainedCause.getClass()) && 
					chainedCause.getClass().getPackage().getName().startsWith("com.hp.systinet")) {
				cause = (BuildException) chainedCause;
				msg = new L10nIFWK("SETUP_VALIDATION_FAILED", DebugUtils.exceptionToString(cause));
			} else { //ant message handling
				String m = e.getMessage();
				//clear up ant messages
				m = m.replaceAll("[\\n\\r]", "").replaceAll("^.*xml.\\d+:", "");
				
				msg = new L10nIFWK("SETUP_VALIDATION_FAILED", m);
			}
			
            progressPanel.addMessage(DebugUtils.exceptionToString(e));
			throw new ValidateException(msg, cause);
		}
	}
}
