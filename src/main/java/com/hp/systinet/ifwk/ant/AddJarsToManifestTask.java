package com.hp.systinet.ifwk.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task for adding list of JARs to the manifest file
 *
 */
public class AddJarsToManifestTask extends Task {

    /**
     * Name of the attribute, where is saved list of JARs
     */
    public static final String ATTRIBUTE_CLASS_PATH = "Class-Path";

    /**
     * Name of directory with JARs
     */
    public String dir;

    /**
     * List of JARs files names.
     * Names are separated by comma (,) or semicolon (;)
     */
    public String jars;

    /**
     * Name of the manifest file
     */
    public String manifest;


    /**
     * Sets name of directory with JARs
     *
     * @param directory name of directory with JARs
     */
    public void setDir(String directory) {
        this.dir = directory;
        // Ensures dir ends with a separator so that jar names can be appended. On Unix, "lib"
        // becomes "lib/".
        if (!(directory.endsWith("\\") || directory.endsWith("/"))) {
            dir += File.separator;
        }
    }

    /**
     * Sets list of JARs files names.
     *
     * @param jarsFiles list of JARs separated by semicolon (;) or comma (,)
     */
    public void setJars(String jarsFiles) {
        this.jars = jarsFiles;
    }

    /**
     * Sets name of manifest file
     *
     * @param manifestFile name of jar manifest file.
     */
    public void setManifest(String manifestFile) {
        this.manifest = manifestFile;
    }


    /**
     * Runs this task.
     *
     * @throws BuildException in case of any problem.
     */
    public void execute() throws BuildException {
        // Both the manifest and jars attributes are required.
        if (manifest == null) {
            throw new LocalizedBuildException(new L10nIFTask("AJTM_MANIFEST_MISSING"));
        }
        if (jars == null) {
            throw new LocalizedBuildException(new L10nIFTask("AJTM_JARS_MISSING"));
        }
        Manifest mf;
        try (FileInputStream in = new FileInputStream(manifest)) {
            mf = new Manifest(in);
        } catch (IOException e) {
            throw new BuildException(e);
        }
        Attributes attrs = mf.getMainAttributes();
        String cp = attrs.getValue(ATTRIBUTE_CLASS_PATH);
        // The capacity is only an initial size hint.
        StringBuffer sb = new StringBuffer(cp == null ? 0 : cp.length() + 2 * jars.length());
        if (cp != null) {
            sb.append(cp);
        }
        // Entries may be separated by commas or semicolons. Empty tokens are skipped.
        StringTokenizer st = new StringTokenizer(jars, ",;");
        while (st.hasMoreTokens()) {
            String jarFile = st.nextToken().trim();
            // Only the name after the last slash, or failing that the last backslash, is kept.
            // "a/b/c.jar" becomes "c.jar".
            int sep = jarFile.lastIndexOf('/');
            if (sep == -1) {
                sep = jarFile.lastIndexOf('\\');
            }
            if (sep > -1) {
                jarFile = jarFile.substring(sep + 1);
            }
            String jarPath = (dir != null) ? dir + jarFile : jarFile;
            // A missing suffix is added, so "util" with dir "lib/" becomes "lib/util.jar".
            if (!jarPath.endsWith(".jar")) {
                jarPath = jarPath + ".jar";
            }
            // This is a substring check against the original Class-Path only. A name listed twice
            // in jars is appended twice.
            if (cp != null && cp.indexOf(jarPath) != -1) {
                continue;
            }
            // Manifest Class-Path entries are separated by spaces.
            if (sb.length() != 0) {
                sb.append(' ');
            }
            sb.append(jarPath);
        }
        attrs.putValue(ATTRIBUTE_CLASS_PATH, sb.toString());

        // The manifest is rewritten in place, replacing the original file.
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            mf.write(out);
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }
}
