package com.hp.systinet.ifwk.checkers;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.main.Distribution;
import com.hp.systinet.ifwk.util.FileUtils;
import com.hp.systinet.ifwk.util.JdkUtils;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents status of java location check.
 */
public enum JavaCheckStatus {

    /**
     * JVM version doesn't meet the requirement.
     */
    LOW_JAVA_VERSION(CheckSeverity.ERROR),

    /**
     * JAVA_HOME is not set.
     */
    JHOME_NOT_SET(CheckSeverity.ERROR),

    /**
     * file doesn't exist (JAVA_HOME\bin\java(.exe)).
     */
    JAVA_EXEC_MISSING(CheckSeverity.ERROR),

    /**
     * file is not readable  (JAVA_HOME\bin\java(.exe)).
     */
    JAVA_EXEC_UNREADABLE(CheckSeverity.ERROR),

    /**
     * JRE referenced by JAVA_HOME is not the one we are running.
     */
    OTHER_JAVA(CheckSeverity.WARNING),

    /**
     * file doesn't exist (JAVA_HOME\bin\javac(.exe)).
     */
    JAVAC_MISSING(CheckSeverity.WARNING),

    /**
     * If java version is unrecognized
     */
    UNRECOGNIZED_JAVA(CheckSeverity.WARNING);

    /**
     * Severity of the check.
     */
    private CheckSeverity checkSeverity;

    /**
     * Defines severity of the check.
     */
    public enum CheckSeverity {
        INFO,
        WARNING,
        ERROR;
    }

    /**
     * Create enum constant with check severity.
     *
     * @param checkSeverity check severity
     */
    private JavaCheckStatus(final CheckSeverity checkSeverity) {
        this.checkSeverity = checkSeverity;
    }

    /**
     * Get check severity.
     *
     * @return check severity
     */
    public CheckSeverity getCheckSeverity() {
        return this.checkSeverity;
    }

    /**
     * Regular expression to check current java version
     */
    private static final Pattern javaVerPattern = Pattern.compile("^(\\d+)\\.(\\d+).*$");
    private static final Pattern sunJavaVerPattern = Pattern.compile("^(\\d+)\\.(\\d+)\\.\\d_(\\d+)$");

    /**
     * Check java location status.
     */
    public static Map<JavaCheckStatus, String> getJavaCheckStatus() {
        // Results are keyed by status. EnumMap iterates in declaration order, so every ERROR
        // status comes before the WARNING ones. Each check below runs regardless of earlier
        // results, so several statuses can be reported at once.
        Map<JavaCheckStatus, String> javaCheckStatus = new EnumMap<JavaCheckStatus, String>(JavaCheckStatus.class);

        // read JAVA_HOME
        boolean javaHomeOk = true;
        String javaHomePath = FileUtils.getEnvProperty("JAVA_HOME");
        if (javaHomePath == null) {
            javaHomeOk = false;
        } else {
            // A value made only of whitespace counts as unset, the same as a missing variable.
            if (javaHomePath.trim().length() == 0) {
                javaHomeOk = false;
            }
        }

        // Check JAVA_HOME is set
        if (!javaHomeOk) {
            javaCheckStatus.put(JHOME_NOT_SET, new L10nIFWK("MAIN_JAVA_HOME_NOT_SET").toString());
        }

        String javaExePath = javaHomePath + File.separator + "bin" + File.separator + "java";
        String javacExePath = javaHomePath + File.separator + "bin" + File.separator + "javac";

        // On Windows both executables carry the .exe suffix, for example JAVA_HOME\bin\java.exe.
        if (Distribution.isWin()) {
            javaExePath = javaExePath + ".exe";
            javacExePath = javacExePath + ".exe";
        }

        File javaFile = new File(javaExePath);
        // check if "java" is installed
        if (!javaFile.exists()) {
            javaCheckStatus.put(JAVA_EXEC_MISSING, new L10nIFWK("MAIN_JAVA_EXEC_DOESNT_EXIST", javaFile.getAbsolutePath()).toString());
        }

        // check if "java" is readable
        if (!javaFile.canRead()) {
            // A file that does not exist cannot be read either, so a missing executable yields
            // both JAVA_EXEC_MISSING and JAVA_EXEC_UNREADABLE.
            javaCheckStatus.put(JAVA_EXEC_UNREADABLE, new L10nIFWK("MAIN_JAVA_EXEC_NOT_READABLE", javaFile.getAbsolutePath()).toString());
        }

        // check that javac is installed
        File javacFile = new File(javacExePath);
        if (!javacFile.exists()) {
            javaCheckStatus.put(JAVAC_MISSING, new L10nIFWK("MAIN_JAVAC_NOT_PRESENT", javacFile.getAbsolutePath()).toString());
        }

        // check if current java is used
        String currentVersion = System.getProperty("java.version");
        // The version comparison is only attempted when the executable exists.
        if (javaFile.exists() && !JdkUtils.compareJavaVersion(javaExePath, currentVersion)) {
            javaCheckStatus.put(OTHER_JAVA, new L10nIFWK("MAIN_OTHER_JAVA", currentVersion, javaHomePath).toString());
        }

        // check java is the correct version
        String javaVersion = System.getProperty("java.version");
        // The version needs at least "major.minor" at the start. "1.8.0_292" gives 1 and 8, and
        // "17.0.2" gives 17 and 0. A bare "17" does not match and is reported as unrecognized.
        Matcher verMatcher = javaVerPattern.matcher(javaVersion);
        if (verMatcher.matches()) {
            // check major and minor versions are acceptable
            int major = Integer.parseInt(verMatcher.group(1));
            int minor = Integer.parseInt(verMatcher.group(2));
            int update = 0;
            boolean sunJava = false;

            // Only versions shaped like "1.5.0_09" (a single-digit third part, an underscore, then
            // the update number) yield an update; here update is 9.
            Matcher sunJavaMatcher = sunJavaVerPattern.matcher(javaVersion);
            if (sunJavaMatcher.matches()) {
                sunJava = true;
                update = Integer.parseInt(sunJavaMatcher.group(3));
            }

            // Anything below 1.5 is too old. For the underscore form, 1.5 also needs update 9 or
            // later, so "1.5.0_08" fails while "1.5.0" with no update passes.
            if ((major < 1)
                    || (major == 1 && minor < 5)
                    || (sunJava && (major == 1 && minor == 5 && update < 9))) {
                javaCheckStatus.put(LOW_JAVA_VERSION, new L10nIFWK("MAIN_OLD_JVM", javaVersion).toString());
            }
        } else {
            // unrecognized java
            javaCheckStatus.put(UNRECOGNIZED_JAVA, new L10nIFWK("MAIN_JAVA_VERSION_NOT_RECOGNIZED", javaVersion).toString());
        }

        return javaCheckStatus;
    }
}
