/*
 * Runs the setup program: main copies -Dkey=value arguments into system properties and detects
 * whether it was started from a jar. It then registers command-line options with GetoptManager,
 * naming a handler method on a Main instance for each, and the handlers set the static mode flags
 * and instance fields. run() then reads those flags and either opens the wizard window or, in
 * console mode, optionally extracts the jar and picks a scenario or step list. The scenario comes
 * from the options, the config file or a resumed install, and is run through the Distribution. The
 * static flags are read by other code through the public getters. Help, listing and every error
 * path end the JVM with System.exit instead of returning.
 */
package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.checkers.JavaCheckStatus;
import com.hp.systinet.ifwk.config.ModeCfg;
import com.hp.systinet.ifwk.config.ScenarioCfg;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.Message;
import com.hp.systinet.ifwk.util.Syncer;
import com.hp.systinet.ifwk.util.UTF8Logger;
import com.hp.systinet.ifwk.util.Unpacker;
import com.hp.systinet.ifwk.util.XMLUtils;
import com.hp.systinet.ifwk.wizard.WizardFrame;
import com.hp.systinet.ifwk.wizard.WizardIterator;
import com.hp.systinet.ifwk.wizard.panels.NoninteractivePanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JFrame;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.systinet.getopt.PassphraseUtil;
import org.systinet.getopt.manager.GetoptManager;
import org.w3c.dom.Document;

/**
 * <code>Main</code> class runs everything decides, whether to start in gui
 * mode, or non-gui mode, displays eventual help messages like <code>--help
 * steps</code> etc.
 * 
 */
public class Main {

	/**
	 * Starts with a separator so it can be appended straight to a directory path, e.g.
	 * "/conf/setup" on Unix.
	 */
	public static final String STEP_DIR_POSTFIX = "" + File.separatorChar
			+ "conf" + File.separatorChar + "setup";

	public static final String PROPERTY_NOT_INSTALLED = "setup.not.installed";

	/**
	 * Starts equal to jarMode, is set by --install and --install-to, cleared by --extract, and
	 * overwritten by listSteps.
	 */
	private static boolean installMode = false;

	/**
	 * True only when java.class.path opens as a jar file; decides whether the distribution is read
	 * from the jar and whether run() extracts it.
	 */
	private static boolean jarMode = false;

	/**
	 * Defaults to true; --console, --install, --install-to and --extract switch it off.
	 */
	private static boolean guiMode = true;

	private static boolean debugMode = false;

	private static boolean devMode = false;

	private String scenarioName = null;

	private String installLocation = null;

	private String[] stepsList = null;
	
	private static String configFile = null;
	
	/**
	 * Stays null unless --save-config is given; isSimulation reports whether it was set.
	 */
	private static String saveConfigPath;

	private String passphrase;

	private static boolean validationOnly;

	/**
	 * Resolves a relative path against the working directory; only usable after --save-config,
	 * since new File(null) throws NullPointerException.
	 */
	public static String getSaveConfigPath() {
		File f = new File(saveConfigPath);
		return f.getAbsolutePath();
	}

	public static boolean isSimulation() {
		return saveConfigPath != null;
	}

	public static boolean isInstallMode() {
		return installMode;
	}

	public static boolean isJarMode() {
		return jarMode;
	}

	/**
	 * True for a jar run given --extract, which keeps jarMode but clears installMode.
	 */
	public static boolean isExtractOnly() {
		return !isInstallMode() && isJarMode();
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isGuiMode() {
		return guiMode;
	}

	public static void main(String args[]) {
		// Sets the SAX driver only when none was given, so a user-supplied -Dorg.xml.sax.driver is
		// kept.
		if (System.getProperty("org.xml.sax.driver") == null)
			System.setProperty("org.xml.sax.driver",
					"org.apache.xerces.parsers.SAXParser");

		Logger.getRootLogger().setLevel(Level.ERROR);

		// translate -Da=B to System.setProperty(a,b)
		ArrayList<String> optionArgs = new ArrayList<String>(args.length);
		for (String arg : args) {
			// Splits at the first '=': "-Dinstall.location=/opt/x" sets install.location to
			// "/opt/x", and "-Da=b=c" sets a to "b=c"; "-Dfoo" and "-D=x" (pos 0) go to the option
			// parser instead.
			if (arg.startsWith("-D")) {
				String key = arg.substring(2, arg.length());
				int pos = key.indexOf("=");
				if (pos > 0) {
					String value = key.substring(pos + 1);
					key = key.substring(0, pos);
					System.setProperty(key, value);
				} else {
					optionArgs.add(arg);
				}
			} else {
				optionArgs.add(arg);
			}
		}

		// init
		jarMode = installMode = isJar(System.getProperty("java.class.path"));

		// option handling
		Main main = new Main();

		// Handlers are passed by method name and invoked on main; parse errors go to
		// optionErrorHandler, which exits.
		GetoptManager getoptManager = new GetoptManager("Setup", optionArgs
				.toArray(new String[optionArgs.size()]), main, "optionErrorHandler");

		// options -c --console
		getoptManager.addOption('c', GetoptManager.NO_ARGUMENT, "optionConsole");
		getoptManager
				.addOption("console", GetoptManager.NO_ARGUMENT, "optionConsole");

		// options -g --gui
		getoptManager.addOption('g', GetoptManager.NO_ARGUMENT, "optionGui");
		getoptManager.addOption("gui", GetoptManager.NO_ARGUMENT, "optionGui");

		// options -n --scenario
		getoptManager.addOption('n', GetoptManager.REQUIRED_ARGUMENT, "optionScenario");
		getoptManager.addOption("scenario", GetoptManager.REQUIRED_ARGUMENT,
				"optionScenario");

		// options -p --steps
		getoptManager.addOption('p', GetoptManager.REQUIRED_ARGUMENT, "optionSteps");
		getoptManager
				.addOption("steps", GetoptManager.REQUIRED_ARGUMENT, "optionSteps");

		// options -i --install-to
		getoptManager.addOption('i', GetoptManager.REQUIRED_ARGUMENT, "optionInstallTo");
		getoptManager.addOption("install-to", GetoptManager.REQUIRED_ARGUMENT,
				"optionInstallTo");

		// options -x --extract
		getoptManager.addOption('x', GetoptManager.REQUIRED_ARGUMENT, "optionExtract");
		getoptManager.addOption("extract", GetoptManager.REQUIRED_ARGUMENT,
				"optionExtract");

		// options -l --install
		getoptManager.addOption('l', GetoptManager.NO_ARGUMENT, "optionInstall");
		getoptManager.addOption("install", GetoptManager.NO_ARGUMENT, "optionInstall");

		// options -a --dbadmin-mode
		getoptManager.addOption('a', GetoptManager.NO_ARGUMENT, "optionDecoupledDBA");
		getoptManager.addOption("dbadmin-mode", GetoptManager.NO_ARGUMENT,
				"optionDecoupledDBA");

		// -u --use-config
		getoptManager.addOption('u', GetoptManager.REQUIRED_ARGUMENT, "optionConfig");
		getoptManager.addOption("use-config", GetoptManager.REQUIRED_ARGUMENT, "optionConfig");

		// -d --debug
		getoptManager.addOption('d', GetoptManager.NO_ARGUMENT, "optionDebug");
		getoptManager.addOption("debug", GetoptManager.NO_ARGUMENT, "optionDebug");

		// --dev
		getoptManager.addOption("dev", GetoptManager.NO_ARGUMENT, "optionDevelop");

		// -s --save-config
		getoptManager.addOption("save-config", GetoptManager.REQUIRED_ARGUMENT,
				"optionSave");
		getoptManager.addOption('s', GetoptManager.REQUIRED_ARGUMENT, "optionSave");

		// --passphrase
		getoptManager.addOption("passphrase", GetoptManager.REQUIRED_ARGUMENT,
				"optionPassphrase");

		// -h --help
		getoptManager.addOption("help", GetoptManager.OPTIONAL_ARGUMENT, "optionHelp");
		getoptManager.addOption('h', GetoptManager.OPTIONAL_ARGUMENT, "optionHelp");

		// --validation-only
		getoptManager.addOption("validation-only", GetoptManager.NO_ARGUMENT,
				"optionValidationOnly");

		// Handlers run here; optionHelp exits the JVM, so run() is never reached after a help
		// request.
		getoptManager.process();

		main.run();
	}

	public void run() {
		// A console install needs a config file; a blank or whitespace-only path counts as
		// missing.
		if (!guiMode && installMode
				&& (configFile == null || configFile.trim().length() == 0)) {
			printMessage("MAIN_CONFIG_MISSING");
			printHelp();
			System.exit(1);
		}
		if (guiMode) {
			checkGUICapability();
		}

		// A location from -Dinstall.location also goes through resolveInstallDir, so it must be
		// ASCII as well.
		if (installLocation == null) {
			String prop = System.getProperty("install.location");
			if (prop != null)
				installLocation = resolveInstallDir(prop);
		}

		// Encryption is turned on only if the property is unset, so an explicit
		// -Dpassword.encryption.enabled value wins over the passphrase.
		if (passphrase != null && installMode
				&& System.getProperty("password.encryption.enabled") == null) {
			// turn on encryption
			System.setProperty("password.encryption.enabled", Boolean.TRUE
					.toString());
		}

		try {
			// In jar mode the distribution is read from the jar on the class path, otherwise from
			// installLocation, which may still be null here.
			Distribution dist = Distribution.getDistribution((jarMode)
					? System.getProperty("java.class.path")
					: installLocation, jarMode);

			if (guiMode) {
				// java.home normally points into a JRE, so a missing ../bin/javac and javac.exe
				// means no JDK; this is only a warning.
				if (!new File(System.getProperty("java.home"), "/../bin/javac")
						.exists()
						&& !new File(System.getProperty("java.home"),
								"/../bin/javac.exe").exists()) {
					Message.showMessage(new L10nIFWK("WARN_not_jdk")
							.getString(), Message.TYPE_WARNING);
				}

				WizardFrame wizard = new WizardFrame(dist);

				// show context-dependent messages, dialogs right
				Message.setParent(wizard);

				// The wizard starts with an empty context that carries only the install location;
				// the WizardIterator drives the rest.
				RuntimeContextFactory.initEmpty();

				RuntimeContext tmpCtx = RuntimeContextFactory.getContext();
				tmpCtx.setProperty("install.location", installLocation);

				wizard.setWizardIterator(new WizardIterator(wizard, tmpCtx,
						installMode));
				wizard.run();

			} else {
				if (!new File(System.getProperty("java.home"), "/../bin/javac")
						.exists()
						&& !new File(System.getProperty("java.home"),
								"/../bin/javac.exe").exists()) {
					System.out.println("\n   WARNING: "
							+ new L10nIFWK("WARN_not_jdk").getString());
				}

				// report JAVA check status only when needed
				if (installMode || jarMode) {
					// An entry with ERROR severity prints to stderr and exits at once, so entries
					// the map yields later are never printed.
					Map<JavaCheckStatus,String> jcs = JavaCheckStatus.getJavaCheckStatus();
					for (Map.Entry<JavaCheckStatus, String> checkEntry : jcs.entrySet()) {
						if (checkEntry.getKey().getCheckSeverity() == JavaCheckStatus.CheckSeverity.ERROR){
							System.err.println(checkEntry.getValue());
							System.exit(1);
						} else {
							System.out.println(checkEntry.getValue());
						}
					}
				}

				// Checked after the Java status so that Java errors are reported first.
				if (installMode && installLocation == null) {
					printMessage("MAIN_LOCATION_MISSING");
					printHelp();
					System.exit(1);
				}

				NoninteractivePanel logger = new NoninteractivePanel();
				// Extraction comes first so installLocation holds the unpacked files before it is
				// handed to SpringContextHelper and used as the source path.
				if (jarMode) {
					extract(dist, logger);
				}
				SpringContextHelper.init(installLocation);

				if (configFile != null) {
					if (configFile != null && new File(configFile).exists()) {
						printMessage("MAIN_USING_CONFIG_FILE", configFile);
					} else {
						printMessage("MAIN_FILE_NOT_FOUND", configFile);
						System.exit(1);
					}

					// check scenario/steps values in the config file
					CustomScenarioStepsMediator scenarioStepsMediator = new CustomScenarioStepsMediator(configFile);
					// Config-file values yield to options: a different -n scenario discards the
					// file's scenario, and for "Advanced" a -p list discards both the file's steps
					// and its scenario name. With no -p, the file's steps are used.
					boolean useCfgFromFile = true; 
					
					String cfScenario = scenarioStepsMediator.getScenario();
					if (cfScenario != null && scenarioName != null && !cfScenario.equals(scenarioName)) {
						useCfgFromFile = false;
					}
					
					if (useCfgFromFile && cfScenario != null	&& cfScenario.equals("Advanced")) {
						String cfSteps = scenarioStepsMediator.getSteps();
						if (stepsList != null) {
							// presence of -p parameter silently means: the steps from config file should be ignored!
							useCfgFromFile = false;							
						} else {
							setStepsList(cfSteps);
						} 
					}					
					if (useCfgFromFile && cfScenario != null) {
						scenarioName = cfScenario;
					}
				}

				Mode mode = dist.getMode();
				// The default properties file lives under the step directory; configFile, possibly
				// null, is passed as the alternative. The database is used only outside install
				// mode.
				String defaultConfigLocation = dist.getStepDirPath() + File.separator + mode.getConfiguration().getPropertiesPath();  
				String alternativeConfigLocation = configFile;
				boolean useDB = !isInstallMode();
				RuntimeContextFactory.init(defaultConfigLocation, alternativeConfigLocation, false, System.out, useDB);
				
				RuntimeContext ctx = RuntimeContextFactory.getContext();
				ctx.setProperty("install.location", installLocation);
				ctx.setProperty("product.name", mode.getConfiguration()
						.getProductName());
				ctx
						.setProperty("install.debug.mode", Boolean
								.toString(Main.isDebugMode()));

				// A resume scenario stored in the context overrides both options and config file,
				// and clearing stepsList makes that scenario run in full.
				String resumedScenario = ctx
						.getProperty("install.resume.scenario");
				if (resumedScenario != null && resumedScenario.length() > 0) {
					printMessage("MAIN_RESUMING_SCENARIO", resumedScenario);
					scenarioName = resumedScenario;
					stepsList = null;
				}

				Scenario scenario;
				// A step list is run as a CustomScenario built from the "Advanced" scenario, whose
				// steps must be loaded before wrapping.
				if (stepsList != null) {
					scenario = mode
							.getScenario("Advanced");
					if (scenario == null) {
						printMessage("MAIN_CUSTOM_SCENARIO_NOT_CONFIGURED",
								"Advanced");
						System.exit(1);
					}
					scenario.loadSteps();
					scenario = new CustomScenario(scenario, stepsList);

					printMessage("MAIN_RUNNING_STEPS");
					// Prints the list comma-separated, e.g. "a, b, c".
					for (int i = 0; i < stepsList.length; i++) {
						if (i > 0) {
							System.out.print(", ");
						}
						System.out.print(stepsList[i]);
					}
					System.out.println();
				} else {
					if (scenarioName != null) {
						scenario = mode.getScenario(scenarioName);
						if (scenario == null) {
							printMessage("MAIN_SCENARIO_NOT_FOUND",
									scenarioName);
							System.exit(1);
						}
					} else {
						// -1 means the mode configuration names no default scenario.
						int defScInd = mode.getConfiguration()
								.getDefaultScenario();
						if (defScInd == -1) {
							printMessage("MAIN_NO_DEFAULT_SCENARIO");
							System.exit(1);
						}
						scenario = mode.getScenario(defScInd);
					}
					scenario.loadSteps();
					printMessage("MAIN_USING_SCENARIO", scenario
							.getConfiguration().getLabel());
				}

				System.out.println();
				// The shared CurrentSteps must hold the chosen scenario before dist.run starts.
				CurrentSteps steps = CurrentSteps.getInstance();
				steps.init(scenario);

				dist.run(logger, true, new Syncer());

				boolean profileAnt = Boolean.parseBoolean(System
						.getProperty("debug.profile.ant"));
				if (profileAnt) {
					UTF8Logger l = new UTF8Logger(System.out, 2);
					l.printMessage(".", System.out, 2);
				}
			}

		} catch (Throwable e) {
			// Any Throwable, Errors included, prints its trace and ends the process with status 1.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * An existing non-directory target is fatal, and so is a non-empty directory, unless dev mode
	 * is on. In dev mode the existing contents become the source path and nothing is unpacked;
	 * otherwise dev mode is cleared and the jar is unpacked into the target.
	 */
	protected void extract(Distribution dist, NoninteractivePanel logger) {
		File checkDir = new File(installLocation);
		if (checkDir.exists()) {
			if (!checkDir.isDirectory()) {
				printMessage("ERROR_not_directory", installLocation);
				System.exit(1);
			} else if (checkDir.list() != null
					&& checkDir.list().length > 0) {
				printMessage("WARN_not_empty");

				if (devMode) {
					dist.setSourcePath(installLocation);
					return;
				} else 
					System.exit(1);
			}
		}
		devMode = false;

		// wasp.location is set to the target before unpacking begins.
		System.setProperty("wasp.location", installLocation);
		new Unpacker(dist.getSourceJar(), installLocation).execute(logger,
				new Syncer());
		dist.setSourcePath(installLocation);
	}

	public void optionConfig(String path) {
		configFile = path;
	}

	/**
	 * Has no effect in extract-only mode; --extract itself also clears guiMode, so "-x dir -g" and
	 * "-g -x dir" both stay in console mode.
	 */
	public void optionGui(String opt) {
		if (!isExtractOnly())
			guiMode = true;
	}

	public void optionConsole(String opt) {
		guiMode = false;
	}

	public void optionSteps(String opt) {
		setStepsList(opt);
	}

	/**
	 * Splits on commas and trims each entry: " a, b ,c" gives [a, b, c]. "a,,b" keeps an empty
	 * middle entry, while "a," gives [a] because split drops trailing empty strings.
	 */
	private void setStepsList(String list) {
		stepsList = list.split(",");
		for (int i = 0; i < stepsList.length; i++) {
			stepsList[i] = stepsList[i].trim();
		}
	}

	public void optionDebug(String opt) {
		debugMode = true;
	}

	public void optionDevelop(String opt) {
		System.out.println(new L10nIFWK("DEV_MODE").getString());
		devMode = true;
	}

	public void optionScenario(String opt) {
		scenarioName = opt;
	}

	/**
	 * Exits with status 1 for any parse error; no message is printed here.
	 */
	public void optionErrorHandler(int errorCode, int index) {
		System.exit(1);
	}

	/**
	 * "steps" lists scenarios with their steps, "scenarios" lists only scenarios, and any other or
	 * missing argument prints general help; every branch ends with exit 0.
	 */
	public void optionHelp(String mode) {
		if ("steps".equals(mode))
			listSteps(false);
		else if ("scenarios".equals(mode))
			listSteps(true);
		else
			printHelp();
		System.exit(0);
	}

	private void printHelp() {
		System.out.print(new L10nIFWK("HELP_COMMON_HEAD").getString());
		// Picks the INSTALL texts when install.location is unset and the SETUP texts otherwise,
		// building keys such as "HELP_SETUP_PASSPHRASE".
		String type = System.getProperty("install.location") == null ? "INSTALL" : "SETUP";
		System.out.print(new L10nIFWK("HELP_" + type).getString());
		System.out.print(new L10nIFWK("HELP_COMMON_TAIL_1").getString());
		System.out.print(new L10nIFWK("HELP_" + type + "_PASSPHRASE")
				.getString());
		System.out.print(new L10nIFWK("HELP_COMMON_TAIL_2").getString());
		System.out.print(new L10nIFWK("HELP_" + type + "_TAIL_3").getString());
	}

	/**
	 * Implies a console install; the path is trimmed and made absolute before it is stored.
	 */
	public void optionInstallTo(String path) {
		guiMode = false;
		installMode = true;

		installLocation = resolveInstallDir(path.trim());
	}

	/**
	 * Allowed only from a jar; clearing installMode makes isExtractOnly true.
	 */
	public void optionExtract(String path) {
		if (!isJarMode()) {
			printMessage("ERROR_EXTRACT_IN_JAR_MODE");
			System.exit(1);
		}

		guiMode = false;

		installLocation = resolveInstallDir(path.trim());
		installMode = false;
	}

	/**
	 * The argument is ignored; install.location must then come from the system property, or run()
	 * exits.
	 */
	public void optionInstall(String path) {
		guiMode = false;
		installMode = true;
	}

	public void optionDecoupledDBA(String unused) {
		System.setProperty("install.decoupled.dba", Boolean.TRUE.toString());
	}

	public void optionSave(String file) {
		saveConfigPath = file;
	}

	public void optionPassphrase(String passphrase) {
		this.passphrase = passphrase;
		PassphraseUtil.setPassphraseSystemProperty(passphrase);
	}

	public void optionValidationOnly(String unused) {
		validationOnly = true;
	}

	/**
	 * Reads the mode configuration from the jar or from install.location, prints scenarios (and
	 * their steps unless scenariosOnly), and always exits the JVM; installMode becomes true when
	 * install.location is unset.
	 */
	public void listSteps(boolean scenariosOnly) {
		String installLocation = System.getProperty("install.location");
		installMode = installLocation == null;

		Document modeDocument = null;

		try {
			if (Main.isJarMode()) {
				String jarName = System.getProperty("java.class.path");

				JarFile jar = null;
				try {
					jar = new JarFile(jarName);

					// specific zip entry
					ZipEntry xmlEntry = null;

					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						// The first entry matching the pattern wins, e.g.
						// "distribution/conf/setup/META-INF/setup-server.xml".
						if (entry.getName().matches(
								"distribution/conf/setup/META-INF/setup-.*\\.xml")) {
							xmlEntry = entry;
							break;
						}
					}

					if (xmlEntry == null)
						throw new IfwkException(new L10nIFWK(
								"MAIN_MODE_CFG_NOT_FOUND", jarName));

					modeDocument = XMLUtils.parseStream(jar
							.getInputStream(xmlEntry));
					if (modeDocument == null)
						throw new IfwkException(new L10nIFWK(
								"MAIN_INVALID_XML_ARG"));

				} catch (IOException e) {
					throw new IfwkException(e);
				} finally {
					// A failure to close the jar is ignored so that it cannot hide the earlier
					// result.
					if (jar != null)
						try {
							jar.close();
						} catch (IOException e) {
						}
				}

			} else {
				File source = new File(installLocation + File.separatorChar
						+ Mode.SETUP_CONFIG_FILE_PATH);
				modeDocument = XMLUtils.parseFile(source);
			}
			ModeCfg modeCfg = ModeCfg.createMode(modeDocument
					.getDocumentElement(), "mode");

			List<ScenarioCfg> scenatios = modeCfg.getScenarios();

			printMessage(scenariosOnly ? "MAIN_AVAILABLE_SCENARIOS"
					: "MAIN_AVAILABLE_STEPS");

			for (ScenarioCfg scenarioCfg : scenatios) {
				String name = scenarioCfg.getName();
				// Scenarios without a name are not listed.
				if (name == null)
					continue;

				String label = scenarioCfg.getLabel();
				// Label is shown only when it differs from the name: name "basic", label "Basic",
				// description "X" prints "\tbasic - (Basic)X".
				System.out.println("\t"
						+ name
						+ " - "
						+ (name.equals(label) ? ""
								: ("(" + label + ')'))
						+ scenarioCfg.getDescription());
				if (!scenariosOnly) {
					List<ScenarioCfg.ScenarioStep> steps = scenarioCfg
							.getSteps();
					for (ScenarioCfg.ScenarioStep step : steps) {
						System.out.println("\t\t" + step.name);
					}
				}
			}
		} catch (IfwkException e) {
			System.out.println(DebugUtils.exceptionToString(e));
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Check if we can run in GUI mode.
	 */
	private void checkGUICapability() {
		// Creating a JFrame fails in a headless environment (HeadlessException); any Throwable
		// here is treated as no GUI available.
		try {
			new JFrame();
		} catch (Throwable t) {
			printMessage("MAIN_CANNOT_LAUNCH_GUI");
			printHelp();
			System.exit(1);
		}
	}

	/**
	 * Return absolute path to installation directory root <br>
	 * path value is taken from command line input, maybe it is necessary to
	 * consider current working directory
	 * 
	 * @param path
	 * @return absolute location
	 */
	public static String resolveInstallDir(String path) {
		String upath = null;
		File currDir = new File(".");
		// "." resolves to e.g. "/home/u/.", and the next step cuts the last two characters
		// (separator and dot) to give "/home/u".
		String currDirPath = currDir.getAbsolutePath();

		// remove trailing dot
		if (currDirPath.endsWith("."))
			currDirPath = currDirPath.substring(0, currDirPath.length() - 2);

		// On Windows a path with a drive letter ("C:\x") or a leading backslash is taken as
		// absolute; anything else is prefixed with the working directory.
		if (Distribution.isWin()) {
			if ((path.length() < 2 || path.charAt(1) != ':')
					&& !path.startsWith("\\"))
				upath = currDirPath + File.separator + path;
		} else {
			if (!path.startsWith("/"))
				upath = currDirPath + File.separator + path;
		}

		if (upath == null)
			upath = path;
		upath = new File(upath).getAbsolutePath();

		// Strips every trailing separator: "/home/u/inst//" becomes "/home/u/inst".
		while (upath.endsWith("/") || upath.endsWith("\\"))
			upath = upath.substring(0, upath.length() - 1);

		// install.location must be an ascii conforming directory
		for (int i = 0; i < upath.length(); i++) {
			// Any character above 0x7F aborts with IfwkException.
			if (upath.charAt(i) > '\u007f')
				throw new IfwkException(new L10nIFWK("ERROR_nonAsciiInstallDir",
						upath));
		}

		return upath;
	}

	/**
	 * Always false under a surefire test class path; otherwise true only if the path opens as a
	 * jar, so a class path with several entries gives false.
	 */
	private static boolean isJar(String path) {
		try {
			if (path == null || System.getProperty("surefire.test.class.path") != null)
				return false;
			new JarFile(path).close();
			return true;
		} catch (IOException ignore) {
		}
		return false;
	}

	private static void printMessage(String key) {
		System.out.println(new L10nIFWK(key).getString());
	}

	/**
	 * Fills the parameters of the localized message, e.g. the file name in MAIN_FILE_NOT_FOUND.
	 */
	private static void printMessage(String key, String... param) {
		System.out.println(new L10nIFWK(key, param).getString());
	}

	public static boolean isDevMode() {
		return devMode;
	}

	public static String getConfigFile() {
		return configFile;
	}

	public static boolean isValidationOnly() {
		return validationOnly;
	}

}
