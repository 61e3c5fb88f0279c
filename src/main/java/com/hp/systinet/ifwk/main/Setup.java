/*
 * Runs the Ant builds of installation steps: console and GUI validation call the "validate"
 * target, and execute calls the "execute" target. Each call builds a fresh AntRunner with the
 * step's directory, its build file, the shared log stream and a UI stream. createAntLog opens the
 * log before any logging. setEndOfInstallation closes the log and resets it, so createAntLog can
 * open it again later. Ant output sent to the UI stream reaches the progress panel one line at a
 * time, so setUIInterface must be called before any run writes output.
 */
package com.hp.systinet.ifwk.main;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.ant.AntRunner;
import com.hp.systinet.ifwk.config.StepCfg;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;
import com.hp.systinet.ifwk.util.ByteBuffer;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.UTF8Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.hp.systinet.localization.L10n;

/**
 * Setup engine part of IfWk.
 *
 */
public class Setup {
    /**
     * Put into the caller's Properties before every Ant run, holding the step's configured
     * directory.
     */
    public static final String STEP_DIR_PROPERTY = "setup.step.dir"; // directory of the actual step

    private boolean debug = false;
    private File logFile = null;
    private PrintStream logOutput = null;
    private IProgressPanel uiPanel = null;
    /**
     * Forwards each completed line to uiPanel; a line written while uiPanel is null throws
     * NullPointerException.
     */
    private SetupOutputStream uiOutput = new SetupOutputStream();

    public Setup(String logPath, boolean debug) {
        this.debug = debug;
        logFile = new File(logPath);
        // With no open stream, nothing is logged until createAntLog runs.
        logOutput = null;
    }

    public void setUIInterface(IProgressPanel panel) {
        uiPanel = panel;
    }

    /**
     * Does nothing while a stream is already open. Otherwise it creates any missing parent folders
     * and the empty file, then opens it for appending, so earlier runs stay in the file. Every
     * IOException is reported as the same localized error.
     */
    public void createAntLog() {
        try {
            if (logOutput == null) {
                if (!logFile.exists()) {
                    File d = logFile.getAbsoluteFile().getParentFile();
                    if (d != null && !d.exists())
                        if (!d.mkdirs()) {
                            throw new IfwkException(new L10nIFWK("SETUP_CANNOT_CREATE_LOG", logFile.getAbsolutePath()));
                        }
                    if (!logFile.createNewFile()) {
                        throw new IfwkException(new L10nIFWK("SETUP_CANNOT_CREATE_LOG", logFile.getAbsolutePath()));
                    }
                }
                logOutput = UTF8Logger.createUTF8PrintStream(new FileOutputStream(logFile, true));
            }
        } catch (IOException e) {
            throw new IfwkException(new L10nIFWK("SETUP_CANNOT_CREATE_LOG", logFile.getAbsolutePath()));
        }
    }

    public void setEndOfInstallation(boolean result) {
        if (logOutput != null) {
            logOutput.flush();
            logOutput.close();
        }
        logOutput = null;
    }

    /**
     * Unlike the one-argument form, this one needs a non-null e when the log is open, and it
     * always needs uiPanel set.
     */
    public void setEndOfInstallation(boolean result, Exception e) {
        if (logOutput != null) {
            e.printStackTrace(logOutput);
            logOutput.flush();
            logOutput.close();
        }
        logOutput = null;
        uiPanel.setEndOfExecution(result);
    }

    /**
     * Skips a step that opts out of validation, is GUI-only, has no build.xml or fails its runtime
     * condition. The first failure throws and stops the loop.
     */
    public void runConsoleValidations(CurrentSteps steps, Properties targetProperties) {
        for (Step step : steps) {
            StepCfg stepCfg = step.getConfiguration();
            if (!stepCfg.skipValidation() && !stepCfg.isGuiOnly() && step.getBuildXml() != null
                    && step.checkRuntimeCondition(targetProperties)) {
                runConsoleValidation(step, targetProperties);
            }
        }
    }

    public void runConsoleValidation(Step step, Properties properties) {
        String buildFile = step.getBuildXml().getAbsolutePath();
        String baseDir = step.getConfiguration().getDir();
        // Changes the caller's Properties, so the last step run leaves its directory in them.
        properties.put(STEP_DIR_PROPERTY, baseDir);
        AntRunner runner = new AntRunner(baseDir, buildFile, logOutput, uiOutput, debug);
        runner.init(properties);
        try {
            runner.logMessage("Validate " + step.getLabel());
            runner.runAntDontCatchBuildException("validate", new Properties());
        } catch (BuildException e) {
            Throwable cause = e.getCause();
            // The cause, when there is one, is usually the more specific message.
            L10n msg = new L10nIFWK("SETUP_VALIDATION_FAILED", DebugUtils.exceptionToString(cause == null ? e : cause));
            runner.logMessage(msg.getString());
            throw new IfwkException(msg);
        }
    }

    /**
     * Logs the BuildException and rethrows it unwrapped, so the GUI caller can handle it itself.
     */
    public void runGUIValidation(Step step, Properties properties) throws BuildException, IfwkException {
        String buildFile = step.getBuildXml().getAbsolutePath();
        String baseDir = step.getConfiguration().getDir();
        properties.put(STEP_DIR_PROPERTY, baseDir);
        AntRunner runner = new AntRunner(baseDir, buildFile, logOutput, uiOutput, debug);
        runner.init(properties);
        try {
            runner.runAntDontCatchBuildException("validate", new Properties());
        } catch (BuildException e) {
            runner.logMessage(e.toString());
            throw e;
        }
    }

    public void execute(Step step, Properties properties) {
        String buildFile = step.getBuildXml().getAbsolutePath();
        String baseDir = step.getConfiguration().getDir();
        properties.put(STEP_DIR_PROPERTY, baseDir);
        AntRunner runner = new AntRunner(baseDir, buildFile, logOutput, uiOutput, debug);
        runner.init(properties);
        runner.runAnt("execute");
    }

    /**
     * Writes nothing while the log is closed. Keys are sorted, so the order is the same on every
     * run.
     */
    public void logProperties(String header, Properties properties) {
        if (logOutput != null) {
            logOutput.println(header);
            logOutput.println("------------------------------");
            Set<Object> keySet = properties.keySet();
            String[] keys = keySet.toArray(new String[keySet.size()]);
            Arrays.sort(keys);
            for (String name : keys) {
                String value = null;
                try {
                  value = properties.getProperty(name);
                } catch (ConfigurationException ignore) {
                  // if some value could not be resolved it is logged as null
                }
                // For example, "db.password" logs as "db.password=*****", while
                // password.encryption.enabled shows its real value.
                if ((name.indexOf("passw") > -1) && (!"password.encryption.enabled".equals(name))) {
                    logOutput.println(name + "=*****");
                } else {
                    logOutput.println(name + "=" + value);
                }
            }
            logOutput.println("------------------------------");
        }
    }

    /**
     * Needs an open log: logOutput is used without a null check.
     */
    public void logTimeStamp(String header) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        if (header != null) {
            logOutput.println(header);
        }
        logOutput.println(dateFormater.format(new Date()));
        logOutput.println();
    }

    public class SetupOutputStream extends OutputStream {
        private ByteBuffer row = new ByteBuffer();

        public void write(int b) {
            // Bytes are collected until the newline, so multi-byte UTF-8 characters decode whole.
            // A '\r' stays in the row.
            if (b == '\n') {
                String rows;
                try {
                    rows = row.toString("UTF-8");
                }
                catch(UnsupportedEncodingException e) {
                     // Falls back to the platform default charset.
                     rows = row.toString();
                }
                uiPanel.addMessage(rows);
                row.clear();
            } else {
                row.append((byte) b);
            }
        }
    }
}
