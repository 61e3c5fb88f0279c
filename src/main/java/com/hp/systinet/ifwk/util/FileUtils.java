package com.hp.systinet.ifwk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * File helpers used by the installer framework and its Ant tasks.
 */
public class FileUtils {

    /**
     * Copies src to a new temporary file and returns it.
     */
    public static File copyFileToTempFile(File src, String prefix, String suffix, boolean deleteOnExit) throws IOException {
        File tmp = File.createTempFile(prefix, suffix);
        if (deleteOnExit) {
            tmp.deleteOnExit();
        }
        copy(new FileInputStream(src), tmp);
        return tmp;
    }

    /**
     * Copies src into destDir under destName. A missing src throws FileNotFoundException; destDir
     * must exist.
     */
    public static void copyFileToDestination(File src, String destName, String destDir) throws IOException {
        copy(new FileInputStream(src), new File(destDir, destName));
    }

    /**
     * Writes the entry to destDir/destRelativePath, creating the folders it needs. A folder entry
     * only creates the folder.
     */
    public static void extractFileToDestination(JarFile jar, ZipEntry entry, String destDir, String destRelativePath) throws IOException {
        File dest = new File(destDir, destRelativePath);
        if (entry.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("Cannot create " + dest);
            }
            return;
        }
        File parent = dest.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        copy(jar.getInputStream(entry), dest);
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteWholeDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteWholeDir(child);
            }
        }
        dir.delete();
    }

    /**
     * True for a name ending in ".xml" in any case, as CustomScenarioStepsMediator decides.
     */
    public static boolean isXMLFile(String path) {
        return path.toLowerCase().endsWith(".xml");
    }

    /**
     * The environment variable, or null when it is not set.
     */
    public static String getEnvProperty(String name) {
        return System.getenv(name);
    }

    /**
     * The environment variable, or defaultValue when it is not set.
     */
    public static String getEnvProperty(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Writes everything from in to dest, and closes in.
     */
    private static void copy(InputStream in, File dest) throws IOException {
        try (InputStream source = in) {
            Files.copy(source, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
