package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.UTF8Logger;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.hp.systinet.localization.L10n;

/**
 * Instance of this class should be used for calling ANT targets
 *
 */
public class AntRunner {

    /**
     * Info level is used for normal output and verbose level for debug log output.
     */
    private static int INF_OUTPUT_LEVEL = Project.MSG_INFO; // will be 2
    private static int VER_OUTPUT_LEVEL = Project.MSG_VERBOSE; // will be 3

    private String baseDir;
    private String buildFileName = null;
    private boolean debug = false;

    private PrintStream logOutput = null;
    private OutputStream uiOutput = null;

    private Project project = null;


    /**
     * Creates one instance of AntRunner
     *
     * @param buildPath name of the build folder path
     * @param buildFN Build file name used by AntRunner
     * @param logOutput print stream for the output log
     * @param uiOutput where uiMessages will bo redirected
     * @param debug verbose output to the log stream
     */
    public AntRunner(String buildPath, String buildFN, PrintStream logOutput, OutputStream uiOutput, boolean debug) {
        // The project is only initialized and loaded in init, which must run before any runAnt
        // call.
        this.project = new Project();
        this.baseDir = buildPath;
        this.buildFileName = buildFN;
        this.logOutput = logOutput;
        this.uiOutput = uiOutput;
        this.debug = debug;
    }


    /**
     * Initialize AntRunner. Build file defined in AntRunner initialization will bo be loaded.
     *
     * @param buildProperties    ANT properties for Project initialization
     */
    public void init(Properties buildProperties) {
        //check build file existence
        File buildFile = new File(buildFileName);
        if (debug) {
            logOutput.println("");
            logOutput.println(new L10nIFTask("ANT_RUNNER_LOADING_FILE", buildFileName));
            logOutput.println("");
        }
        if (!buildFile.exists()) {
            L10n msg = new L10nIFTask("ANT_RUNNER_FILE_NOT_FOUND", buildFileName);
            logOutput.println(msg);
            throw new IfwkException(msg);
        }

        try {
            project.init();
            // The log stream gets verbose output in debug mode. The UI stream always gets info
            // level, through a UTF8Logger in debug mode and an IfwkLogger otherwise.
            DefaultLogger logger = new UTF8Logger(logOutput, debug ? VER_OUTPUT_LEVEL : INF_OUTPUT_LEVEL);
            project.addBuildListener(logger);
            project.addBuildListener(debug ? new UTF8Logger(uiOutput, INF_OUTPUT_LEVEL) : new IfwkLogger(uiOutput, INF_OUTPUT_LEVEL));

            // Properties are set as user properties before the build file is parsed, so the file
            // sees them and its own property tasks cannot override them.
            setProjectProperties(project, buildProperties);
            project.setUserProperty("ant.file", buildFile.getAbsolutePath());
            if (baseDir != null) {
                project.setBasedir(baseDir);
            }
            //initialise ProjectHelper
            ProjectHelper.getProjectHelper().parse(project, buildFile); //here build file is loaded

        } catch (RuntimeException r) {
            throw new IfwkException(r);
        } catch (Error er) {
            // Errors are wrapped as well, so callers only need to catch IfwkException.
            throw new IfwkException(er);  //eat all errors and wrap into IfwkException
        }
    }


    /**
     * Calls ANT target buildTarget
     *
     * @param buildTarget name of target
     */
    public void runAnt(String buildTarget) {
        runAnt(buildTarget, new Properties());
    }


    /**
     * Calls ANT target buildTarget
     *
     * @param buildTarget name of target
     * @param projectProperties  additional properties to hand over
     */
    public void runAnt(String buildTarget,
                       Properties projectProperties) {
        try {
            // A null or blank target name is rejected before anything runs.
            if (buildTarget == null || buildTarget.trim().length() == 0) {
                L10n msg = new L10nIFTask("ANT_RUNNER_NO_TARGET");
                logOutput.println(msg);
                throw new IfwkException(msg);
            }
            // User properties stay on the project, so values set here remain for later calls.
            setProjectProperties(project, projectProperties);

            //run required target and wait for finish
            CallTarget caller = (CallTarget) project.createTask("antcall");
            caller.setTarget(buildTarget);
            caller.execute();

        } catch (RuntimeException e) {
            // The thrown exception carries only the message. The stack trace, of the cause when
            // there is one, goes to the log stream.
            L10n msg = new L10nIFTask("ANT_RUNNER_BUILD_FAILED", buildTarget, e.getMessage());
            logOutput.println(msg);
            logOutput.println(DebugUtils.exceptionToString((e.getCause() != null) ? e.getCause() : e));
            throw new IfwkException(msg);

        } catch (Error e) {
            L10n msg = new L10nIFTask("ANT_RUNNER_BUILD_FAILED", buildTarget, e.getMessage());
            logOutput.println(msg);
            logOutput.println(DebugUtils.exceptionToString((e.getCause() != null) ? e.getCause() : e));
            throw new IfwkException(msg);
        }
    }

    /**
     * Calls ANT target buildTarget, does not catch BuildException passed by super method
     *
     * @param buildTarget name of target
     * @param projectProperties  properties to hand over
     */
    public void runAntDontCatchBuildException(String buildTarget, Properties projectProperties) {

        // Same checks as runAnt, but any BuildException from the target reaches the caller
        // unchanged.
        if (buildTarget == null || buildTarget.trim().length() == 0) {
            L10n msg = new L10nIFTask("ANT_RUNNER_NO_TARGET");
            logOutput.println(msg);
            throw new IfwkException(msg);
        }
        setProjectProperties(project, projectProperties);

        //run required target and wait for finish
        CallTarget caller = (CallTarget) project.createTask("antcall");
        caller.setTarget(buildTarget);
        caller.execute();
    }


    /**
     * Logs message.
     *
     * @param message Message to log.
     */
    public void logMessage(String message) {
        logOutput.println(message);
    }


    private void setProjectProperties(Project project, Properties properties) {
        if (properties == null || properties.isEmpty()) {
            return;
        }
        String val = null;
        if (debug) logOutput.println("Setting properties:");
        Iterator keys = properties.keySet().iterator();
        while (keys.hasNext()) {
            String name = (String) keys.next();
            try {
                // A ConfigurationException from the lookup is ignored so that the remaining
                // properties are still set.
                val = properties.getProperty(name);
            } catch (ConfigurationException ignore) {
                // keep going so that the remaining properties still get set
            }
            if (debug) {
                // Names containing "password" are masked in the debug log. The match is
                // case-sensitive.
                if (name.contains("password")) {
                    logOutput.print(name + "=*****; ");
                } else {
                    logOutput.print(name + "=" + val + "; ");
                }
            }
            // A null value is stored as an empty string.
            project.setUserProperty(name, (val == null) ? "" : val);
        }
        if (debug) {
            logOutput.println();
        }
    }
}
