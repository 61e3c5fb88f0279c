/*
 * Supplies the installer's environment defaults (install folder, host name, IP address, OS check)
 * and runs the selected setup steps for a source distribution, which is either a directory or a
 * jar. run takes the step list from CurrentSteps and the shared RuntimeContext, runs each step
 * through the lazily built Setup, and reports progress on the panel. It saves the context to XML
 * files, a backup copy and, when possible, the database. The Syncer's state, checked between
 * steps, decides whether the run finishes, suspends or is cancelled. The configured Mode is parsed
 * once from the source tree and cached.
 */
package com.hp.systinet.ifwk.main;

import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.core.filter.DatabaseExcludeFilter;
import com.hp.systinet.ifwk.core.filter.ProductExceptExcludeFilter;
import com.hp.systinet.ifwk.core.properties.HierarchicalProperties;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;
import com.hp.systinet.ifwk.util.Message;
import com.hp.systinet.ifwk.util.StringUtils;
import com.hp.systinet.ifwk.util.Syncer;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.jar.JarFile;

import org.w3c.dom.Document;

public class Distribution {
    private static String PROGRAM_FILES_DEFAULT = "C:\\Program Files";
    public static final String DBADMIN_MODE_PROPERTY = "install.decoupled.dba";
    public static final String DISTRIBUTION_ENTRY_NAME = "distribution";
    public static final String INSTALL_STEP_NAME = "Install";
    public static final String SETUP_STEP_NAME = "Setup";

    /**
     * Monitor that continueInterruptedInstallation signals.
     */
    private final Object lock = new Object();
    private String sourcePath = null;
    private JarFile sourceJar = null;
    /**
     * Always the source path plus Main.STEP_DIR_POSTFIX; setSourcePath keeps the two fields in
     * step.
     */
    private String stepDirPath = null;
    private Setup caller = null;
    private Mode mode = null;

    protected Distribution(String source, JarFile jar) {
        this.sourceJar = jar;
        setSourcePath(source);
    }

    /**
     * When jarFile is true, opens source as a jar and wraps an IOException in IfwkException;
     * otherwise the jar stays null and isJar reports false.
     */
    public static Distribution getDistribution(String source, boolean jarFile) {
        JarFile jar = null;
        if (jarFile) {
            try {
                jar = new JarFile(source);
            } catch (IOException e) {
                throw new IfwkException(e);
            }
        }
        return new Distribution(source, jar);
    }

    public void continueInterruptedInstallation() {
        synchronized (lock) {
            // Wakes every thread waiting on lock's monitor.
            lock.notifyAll();
        }
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
        this.stepDirPath = path + Main.STEP_DIR_POSTFIX;
    }

    public String getStepDirPath() {
        return stepDirPath;
    }

    public static String getDefaultInstallationDir() {
        // On Windows the localized default may contain the placeholder ${ProgramFiles}, which is
        // replaced by the ProgramFiles environment variable, or by C:\Program Files if that
        // variable is unset.
        if (isWin()) {
            // get default target folder from prop file
            String defaultDir = new L10nIFWK("TARGET_FOLDER_DEFAULT_WIN").getString();
            // get env variable "ProgramFiles"
            String programFiles = System.getenv("ProgramFiles");
            if (programFiles == null){
                programFiles = PROGRAM_FILES_DEFAULT;
            }
            // in default target folder replace string by value from variable
            return defaultDir.replace("${ProgramFiles}", programFiles);
        } else {
            return new L10nIFWK("TARGET_FOLDER_DEFAULT_UNIX").getString();
        }
    }

    public static String getDefaultDomainName() {
        String host = null;
        try {
            // Looks up the local address and resolves it back to a name. If that fails, it takes
            // the local host name, and as a last resort uses "localhost"; a found name is
            // lowercased, so "BuildBox" becomes "buildbox".
            host = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
        } catch (UnknownHostException e) {
            try {
                host = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException ee) {
                // Exception intentionally hushed
            }
        }
        if (host == null) {
            host = "localhost";
        } else {
            host = host.toLowerCase();
        }
        return host;
    }

    public static String getIP(String hostname) {
        String host = null;
        try {
            // An unresolvable hostname falls back to this machine's own address, then to the
            // loopback address 127.0.0.1.
            host = InetAddress.getByName(hostname).getHostAddress();
        } catch (UnknownHostException e) {
            try {
                host = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException ee) {
                // Exception intentionally hushed
            }
        }
        if (host == null) {
            host = "127.0.0.1";
        }
        return host;
    }

    public static boolean isWin() {
        String osName = System.getProperty("os.name");
        // Matches any os.name containing "Windows" or "dos"; the match is case sensitive.
        return osName.indexOf("Windows") != -1 || osName.indexOf("dos") != -1;
    }

    public String getLogPath() {
        // For example, with install.location "/opt/app" in install mode this yields
        // /opt/app/log/install.log; outside install mode the file is setup.log.
        return RuntimeContextFactory.getContext().getProperty("install.location") + File.separator + "log" + File.separator +
                (Main.isInstallMode() ? "install.log" : "setup.log");
    }

    public boolean isJar() {
        return sourceJar != null;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public JarFile getSourceJar() {
        try {
            String debugJar = System.getProperty("debug.from.jar");
            // The debug.from.jar system property is used only when no jar was opened; an
            // IOException opening it yields null instead of an error.
            return (sourceJar != null ? sourceJar : debugJar == null ? null : new JarFile(debugJar));
        } catch (IOException ignore) {
            return null;
        }
    }

    public Mode getMode() {
        // The mode name is fixed to "server"; the first call parses the mode file under sourcePath
        // and caches the result, and later calls return the cached Mode without touching the file.
        String modeName = "server";
        if (mode == null) {
            final File source = new File(sourcePath + File.separatorChar + Mode.SETUP_CONFIG_FILE_PATH);
            if (!source.exists()) {
                throw new IfwkException(new L10nIFWK("DIST_NO_MODE_FILE", source.getAbsolutePath(), modeName));
            }
            Document modeDocument = XMLUtils.parseFile(source);
            mode = Mode.createMode(modeDocument.getDocumentElement(), modeName, stepDirPath);
        }

        return mode;
    }

    public Setup getSetup() {
        // Setup is created once per Distribution, but createAntLog runs on every call; its
        // IfwkException is printed and not rethrown.
        if (caller == null) {
            caller = new Setup(getLogPath(), getDebug());
        }
        try {
            caller.createAntLog();
        } catch (IfwkException e) {
            e.printStackTrace();
        }
        return caller;
    }

    public void run(IProgressPanel panel, boolean console, Syncer syncer) {
        CurrentSteps steps = CurrentSteps.getInstance();
        RuntimeContext ctx = RuntimeContextFactory.getContext();
        // Ensures caller is set, since the code below uses the field directly.
        this.getSetup();
        caller.setUIInterface(panel);
        panel.setNumberOfSteps(steps.size());
        // Step conditions and executions see the context's properties through this
        // HierarchicalProperties view.
        Properties targetProperties = new HierarchicalProperties(ctx.getProperties());
        caller.logTimeStamp("---------------------------------------------------------------------");
        // Console validation task started here
        if (console && !Main.isExtractOnly()) {
            // Running console validations
            panel.addMessage(new L10nIFWK("DIST_RUNNING_VALIDATIONS").getString());
            if (Main.isDebugMode()) {
                caller.logProperties("Validation properties:", targetProperties);
            }
            caller.runConsoleValidations(steps, targetProperties);
        }
        final String installLocation = ctx.getProperty("install.location");
        String setupDir = installLocation + Main.STEP_DIR_POSTFIX + File.separator;
        File configurationFile = new File(setupDir + "configuration-properties.xml");
        String backupDir = setupDir + "backup";
        // Simulation always using file access
        if (Main.isSimulation() && Main.isGuiMode()) {
            // In GUI simulation, the scenario is stored in the session as an index; it is turned
            // into the scenario's name before the context is saved to the user's chosen file.
            // INSTALLATION_DONE_FILTER is used there because DEFAULT_FILTER would reject every
            // "setup" property, including setup.selected.scenario.
            int scenarioInd = ((Integer) ctx.getSessionProperty("setup.selected.scenario"));
            String scenario = Mode.getMode().getScenario(scenarioInd).getConfiguration().getName();
            ctx.setProperty("setup.selected.scenario", scenario);
            if ("Advanced".equals(scenario)) {
                String customSteps = (String) ctx.getSessionProperty("setup.selected.steps");
                ctx.setProperty("setup.selected.steps", customSteps);
            }
            String saveFilePath = Main.getSaveConfigPath();
            flushRuntimeContextToFile(ctx, new File(saveFilePath), INSTALLATION_DONE_FILTER);
            String text = new L10nIFWK(Main.isInstallMode() ? "PANEL_Simulation_install" : "PANEL_Simulation_setup", saveFilePath).getString();
            panel.addMessage(text);
            panel.setProgress(steps.size());
            caller.setEndOfInstallation(true);
        } else {
            // Prepared for validation only mode
            if (!Main.isValidationOnly()) {
                // flush config before executing steps
                flushRuntimeContextToFile(ctx, configurationFile, backupDir);
                caller.logProperties("Setup properties:", targetProperties);
                try {
                    if (!Main.isInstallMode()) {
                        // Outside install mode the context also goes to the database first; a
                        // failure only adds a message to the panel and does not stop the steps.
                        flushRuntimeContextToDb(ctx, installLocation);
                    }
                } catch (RuntimeException e) {
                    panel.addMessage(StringUtils.exceptionToString(e));
                }
                panel.addMessage(new L10nIFWK("DIST_EXECUTING_STEPS").getString());

                // Set after a DB-admin step has run while install.decoupled.dba is true. The next
                // step that is not a DB-admin step then stops the run, so the remaining steps are
                // saved for a later "setup -c".
                boolean stopForDBA = false;
                for (Iterator<Step> i = steps.iterator(); i.hasNext();) {
                    final Step step = i.next();
                    if (stopForDBA && !step.getConfiguration().isDbAdmin()) {
                        panel.addMessage(new L10nIFWK("DIST_DBA_SUSPENDING", installLocation + File.separatorChar + "sql", installLocation + File.separatorChar +
                                "bin" + File.separatorChar + "setup -c").getString());
                        steps.saveState();
                        break;
                    }

                    // A step runs only if it has a build file, is not GUI-only and its runtime
                    // condition holds. Skipped steps are still removed below.
                    if ((step.getBuildXml() != null) && (!step.getConfiguration().isGuiOnly()) && (step.checkRuntimeCondition(targetProperties))) {
                        if (!step.getConfiguration().isInvisible()) {
                            panel.addMessage(new L10nIFWK("DIST_EXECUTING_STEP", step.getLabel()).getString());
                        }
                        caller.execute(step, targetProperties);
                    }
                    // Removing each handled step leaves steps.saveState with only the steps still
                    // to run.
                    i.remove();
                    if (step.getConfiguration().isDbAdmin() && Boolean.parseBoolean(ctx.getProperty(DBADMIN_MODE_PROPERTY))) {
                        stopForDBA = true;
                    }
                    // extract-only mode logs the extracted location, saves the remaining steps and stops
                    if (Main.isExtractOnly()) {
                        panel.addMessage(new L10nIFWK("DIST_EXTRACTED_CONTINUE_WITH", installLocation).getString());
                        // SUSPEND is set under the syncer lock before the remaining steps are
                        // saved.
                        synchronized (syncer.lock) {
                            syncer.state = Syncer.SUSPEND;
                        }
                        steps.saveState();
                        break;
                    } else {
                        panel.setNextStep();
                    }
                    // STOP ends the loop after the current step, which has already been
                    // removed.
                    if (syncer.state != Syncer.RUN) {
                        synchronized (syncer.lock) {
                            if (syncer.state == Syncer.STOP) break;
                        }
                    }
                }
                // When the database save fails, the context goes to the main file only, without
                // the backup copy, and an info message names that file. This message is not shown
                // in extract-only mode or when the install.decoupled.dba system property is true.
                if (!flushRuntimeContextToDb(ctx, installLocation)) {
                    if (!Main.isExtractOnly() && !Boolean.parseBoolean(System.getProperty(DBADMIN_MODE_PROPERTY))) {
                        Message.showInfo(new L10nIFWK("DIST_CANNOT_STORE_CFG_TO_DB", configurationFile.getAbsolutePath()));
                    }
                    flushRuntimeContextToFile(ctx, configurationFile);
                } else {
                    flushRuntimeContextToFile(ctx, configurationFile, backupDir);
                }
                // STOP marks the run as not finished and reports the cancel.
                if (syncer.state != Syncer.STOP) {
                    caller.setEndOfInstallation(true);
                } else {
                    panel.addMessage(new L10nIFWK(Main.isInstallMode() ? "PANEL_Cancel_Install" : "PANEL_Cancel_Setup").getString());
                    caller.setEndOfInstallation(false);
                }
            } else {
                // Validation-only mode saves the main file without a backup and runs no steps.
                flushRuntimeContextToFile(ctx, configurationFile);
                panel.addMessage(new L10nIFWK("DIST_VALIDATION_ONLY").getString());
            }
        }
    }

    private static boolean flushRuntimeContextToDb(RuntimeContext ctx, String installLocation) {
        final PropertyFilter[] filters = { new ProductExceptExcludeFilter(), new DatabaseExcludeFilter() };
        // The JDBC driver folder is built under the install location without doubling the
        // separator: both "/opt/app" and "/opt/app/" give "/opt/app/lib/jdbc". Both exclusion
        // filters are combined before saving.
        String driverDir = installLocation + ((installLocation.endsWith(File.separator)) ? "" : File.separator) + "lib/jdbc";
        return ctx.saveToDB(new CombinedFilter(filters), driverDir);
    }

    private static void flushRuntimeContextToFile(RuntimeContext ctx, File file, String backupDir) {
        flushRuntimeContextToFile(ctx, file);
        // The backup keeps the main file's name inside backupDir; both copies use DEFAULT_FILTER.
        final File backupFile = new File(backupDir, file.getName());
        flushRuntimeContextToFile(ctx, backupFile);
    }

    private static void flushRuntimeContextToFile(RuntimeContext ctx, File file) {
        flushRuntimeContextToFile(ctx, file, DEFAULT_FILTER);
    }

    private static void flushRuntimeContextToFile(RuntimeContext ctx, File file, PropertyFilter filter) {
        ctx.save(file, filter);
    }

    private boolean getDebug() {
        return Main.isDebugMode();
    }

    /**
     * Rejects a property by returning null and passes every other value unchanged. It rejects
     * product.name, install.location, password.encryption.passphrase, shared.license.flag1 and any
     * name starting with platform.ui.perspective.
     */
    private static class BasicFilter implements PropertyFilter {

        public <T> T process(String propertyName, T propertyValue) {
            boolean accept = !"product.name".equals(propertyName)
                    && !"install.location".equals(propertyName)
                    && !propertyName.startsWith("platform.ui.perspective")
                    && !"password.encryption.passphrase".equals(propertyName)
                    && !"shared.license.flag1".equals(propertyName);

            if (accept) {
                return propertyValue;
            }
            return null;
        }
    }

    private static final PropertyFilter DEFAULT_FILTER = new BasicFilter() {
        public <T> T process(String propertyName, T propertyValue) {
            // Also rejects names starting with ifwk, setup, time or cfgdb before applying the base
            // rules. So "setup.selected.steps" returns null here, while "db.host" reaches
            // BasicFilter.
            boolean accept = !propertyName.startsWith("ifwk")
                    && !propertyName.startsWith("setup")
                    && !propertyName.startsWith("time")
                    && !propertyName.startsWith("cfgdb");

            return accept ? super.process(propertyName, propertyValue) : null;
        }
    };

    private static final PropertyFilter INSTALLATION_DONE_FILTER = new BasicFilter() {
        public <T> T process(String propertyName, T propertyValue) {
            // Also rejects install.in.progress and any install.resume.* property, so a saved
            // simulation file carries no resume state.
            boolean accept = !propertyName.startsWith("install.resume.")
                    && !propertyName.equals("install.in.progress");

            return accept ? super.process(propertyName, propertyValue) : null;
        }
    };
}
