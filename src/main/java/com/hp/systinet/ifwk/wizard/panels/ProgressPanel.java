/*
 * Runs an ICaller on a background thread and shows its output in a scrolling text area and its
 * step count in a progress bar. activate starts the thread, and run wraps caller.execute between
 * setStartOfExecution and setEndOfExecution. Those two calls set the volatile progress flag and
 * the wizard's Next, Back and Cancel buttons. While running, the caller reports through the step
 * and message methods and shares the Syncer passed to it. cancel writes that Syncer's state under
 * its lock, and the run's result is read from that state after execute returns, or is a failure if
 * execute throws.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.ValidateException;
import com.hp.systinet.ifwk.ifaces.ICaller;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.Syncer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Wizard page that runs the ICaller on its own thread and shows its output and step count. Cancel
 * is coordinated through Syncer.state: RUN means running, SUSPEND means cancel asked and awaiting
 * the answer, and STOP means cancel confirmed.
 */
public class ProgressPanel extends AbstractPanel implements IProgressPanel, Runnable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * currentStep counts setNextStep calls since the last setNumberOfSteps and is never raised
	 * past stepsCount.
	 */
	private int currentStep = 0;
	private int stepsCount = 0;
	private JProgressBar progressBar;
	private JTextArea stepsList;
	JLabel progressLabel;
	private ICaller caller = null;
	private Syncer syncer = new Syncer();
	/**
	 * True from setStartOfExecution until setEndOfExecution. The worker thread writes it and
	 * cancel reads it, so volatile makes each write visible across threads.
	 */
	private volatile boolean progress = false;
	/**
	 * Both flags are read only by setEndOfExecution. allowBackOnError also decides Back after a
	 * successful run.
	 */
	private boolean allowNextOnError = false;
	private boolean allowBackOnError = true;
	private static final boolean NEXT_SUCCESS_DEFAULT = true;
	/**
	 * When true, a successful run advances the wizard by itself. After setNextOnSuccess(false), a
	 * successful run appends a done message and waits for the user instead.
	 */
	private boolean nextOnSuccess = NEXT_SUCCESS_DEFAULT;

	public void setNextOnSuccess(boolean next){
		this.nextOnSuccess = next; 
	}

	@Override
	public void initialize() {
		super.initialize();
		initComponents();
	}
	
	public void setCaller(ICaller caller) 
	{
		this.caller = caller;
	}
	
	public String getTitle() 
	{
		return "Progress panel";
	}
	
	public void setAllowNextOnError(boolean allow) 
	{
		this.allowNextOnError = allow;
	}
	
	public void setAllowBackOnError(boolean allow) 
	{
		this.allowBackOnError = allow;
	}
	
	public void setLabel(String label) 
	{
		// Works only after initialize, because the label is created in initComponents.
		this.progressLabel.setText(label);
	}
	
	/**
	 * UI methods
	 */
	
	private void initComponents() {
    	// Builds four rows in column 0: the progress label, the bar, the output title and the
    	// scrollable output. Only the output row has vertical weight, so it takes any extra
    	// height.
    	progressLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        JScrollPane stepsScrollPane = new javax.swing.JScrollPane();
        stepsList = new javax.swing.JTextArea();
        JLabel stepsLabel = new javax.swing.JLabel();

        progressLabel.setForeground(new java.awt.Color(0, 0, 0));
        progressLabel.setText(getResourceText(Main.isInstallMode() ? "LBL_ProgressPanel.Progress.Install" : "LBL_ProgressPanel.Progress.Setup"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(11, 6, 0, 6);
        add(progressLabel, gridBagConstraints);


        // getParentWizard must already be set when initialize runs.
        progressBar.setBackground(getParentWizard().getColor("CLR_Button.Background"));
        progressBar.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 6, 0, 7);
        add(progressBar, gridBagConstraints);

        stepsLabel.setForeground(new java.awt.Color(0, 0, 0));
        stepsLabel.setText(new L10nIFWK("PANEL_ProgressOutputTitle").getString());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 6, 0, 6);
        add(stepsLabel, gridBagConstraints);


        stepsScrollPane.setAutoscrolls(true);
        stepsList.setEditable(false);
        stepsScrollPane.setViewportView(stepsList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 6, 0, 6);
        add(stepsScrollPane, gridBagConstraints);
	}
	
	public void setProgress(int progress) 
	{
		this.progressBar.setValue(progress);
	}
	
	public void addStep(String step) 
	{
		this.stepsList.append(step + "\n");
		// Moving the caret to the end of the text keeps the newest line in view as output grows.
		this.stepsList.setCaretPosition(stepsList.getText().length());
	}
	
	public void addMessage(String message) 
	{
		this.stepsList.append(message + "\n");
		this.stepsList.setCaretPosition(stepsList.getText().length());
	}
	
	public boolean activate() 
	{
		// Returns at once while the work runs on a new thread. The buttons disabled here are
		// enabled again by setEndOfExecution when run finishes.
		this.getParentWizard().setNextEnabled(false);
		this.getParentWizard().setBackEnabled(false);
		this.getParentWizard().setCancelEnabled(true);
		
		Thread thread = new Thread(this);
		thread.start();
		
		return true;
	}
	
	public boolean cancelButtonPressed() 
	{
		
		return this.getParentWizard().cancelButtonPressed();
	}
	
	/**
	 * During a run, sets SUSPEND and shows a yes/no dialog while holding syncer.lock, so any
	 * thread entering that lock blocks until the user answers. The answer sets STOP or RUN, and
	 * notifyAll wakes threads waiting on the lock. Cancel stays disabled during the dialog so a
	 * second request can't start. With no run in progress it returns true.
	 */
	public boolean cancel() 
	{
		if (this.progress == true) 
		{
			this.getParentWizard().setCancelEnabled(false);
			synchronized (this.syncer.lock) 
			{
				// SUSPEND: cancel requested, waiting for confirmation
				this.syncer.state = Syncer.SUSPEND;
				int response = JOptionPane.showConfirmDialog(this, getResourceText("MSG_ProgressPanel.cancel"), getResourceText("TTL_ProgressPanel.cancel"), JOptionPane.YES_NO_OPTION);
				if (response == JOptionPane.YES_OPTION) 
				{
					// STOP: cancel confirmed
					this.syncer.state = Syncer.STOP;
				} 
				else 
				{
					this.syncer.state = Syncer.RUN;
				}
				this.syncer.lock.notifyAll();
			}
			this.getParentWizard().setCancelEnabled(true);
			// Returning false keeps the wizard open during a run. Stopping is left to the caller
			// when it sees STOP.
			return false;
		} else 
		{
			return true;
		}
	}
	
	public boolean next() 
	{
		return true;
	}
	
	/**
	 * Resets the bar to zero with the given maximum. For example, setNumberOfSteps(4) followed by
	 * five setNextStep calls leaves the bar at 4, because the fifth call is ignored.
	 */
	public void setNumberOfSteps(int stepsCount) 
	{
		this.stepsCount = stepsCount;
		this.progressBar.setMaximum(stepsCount);
		this.progressBar.setValue(0);
		this.currentStep = 0;
	}
	
	public void setNextStep() 
	{
		if ( this.currentStep < this.stepsCount ) 
		{
			this.progressBar.setValue(++this.currentStep);
		}
	}
	
	public void setStartOfExecution() 
	{
		this.progress = true;
		this.getParentWizard().setNextEnabled(false);
		this.getParentWizard().setBackEnabled(false);
		// Clears the output of any earlier run before the caller writes new lines.
		this.stepsList.setText("");
		this.stepsList.invalidate();
	}
	
	public void setEndOfExecution(boolean result) 
	{
		this.progress = false;
		if (result == true) 
		{
			this.getParentWizard().setNextEnabled(true);
			this.getParentWizard().setBackEnabled(this.allowBackOnError);
			this.getParentWizard().setCancelEnabled(true);
			// The automatic advance runs while holding the AWT tree lock.
			if(nextOnSuccess){
				synchronized (getTreeLock()) {
					this.getParentWizard().nextStep();
					this.nextOnSuccess = NEXT_SUCCESS_DEFAULT;
				}
			}else{
				
				this.addStep(" ");
				this.addStep(getResourceText("MSG_ProgressPanel.done"));
			}
		} 
		else 
		{
			// On failure, Cancel is always enabled, and Next and Back follow the two OnError
			// flags.
			this.getParentWizard().setCancelEnabled(true);
			this.getParentWizard().setNextEnabled(this.allowNextOnError);
			this.getParentWizard().setBackEnabled(this.allowBackOnError);
		}
	}
	
	public void run() 
	{
		// Resets the shared Syncer to RUN so that a STOP left from an earlier run does not mark
		// this run as cancelled.
		this.syncer.state = Syncer.RUN;
		if (this.caller == null) 
		{
			this.addStep("No caller set");
		}
		else 
		{
			try 
			{
				// Clears any exception stored by an earlier run, so later readers see only this
				// run's outcome.
				getRuntimeContext().setSessionProperty("setup.validate.exception", null);
				this.setStartOfExecution();
				this.caller.execute(this, this.syncer);
				// Only a confirmed cancel (STOP) counts as failure here. RUN and SUSPEND both
				// count as success.
				this.setEndOfExecution(this.syncer.state != Syncer.STOP);
			}
			catch (ValidateException e)
			{
				// A ValidateException is stored for later readers and shown as a warning without
				// going into the output. Any other Throwable is appended to the output and
				// reported together with the distribution's log path.
				getRuntimeContext().setSessionProperty("setup.validate.exception", e);
				this.setEndOfExecution(false);
				this.showWarningMessage(DebugUtils.exceptionToString(e));
				
			}
			catch (Throwable e) 
			{
				String errMessage = DebugUtils.exceptionToString(e);
				this.addMessage(errMessage);
				this.setEndOfExecution(false);
				this.showErrorLogMessage(errMessage, getParentWizard().getDistribution().getLogPath(), true);
			}
		}
	}
}
