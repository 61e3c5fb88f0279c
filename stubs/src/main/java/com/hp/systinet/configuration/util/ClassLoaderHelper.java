/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Builds class loaders over folders and jars, whose parent sees the caller's
 * classes.
 */
package com.hp.systinet.configuration.util;

import com.hp.systinet.configuration.ConfigurationException;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class ClassLoaderHelper {

    /**
     * A loader over the folder itself and the jar and zip files in it.
     */
    public static ClassLoader construct(String dir) {
        File folder = new File(dir);
        List<File> entries = new ArrayList<File>();
        entries.add(folder);
        File[] jars = folder.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile() && (f.getName().endsWith(".jar") || f.getName().endsWith(".zip"));
            }
        });
        if (jars != null) {
            for (File jar : jars) {
                entries.add(jar);
            }
        }
        return constructFromFiles(entries);
    }

    public static URLClassLoader constructFromFiles(List<File> jars) {
        URL[] urls = new URL[jars.size()];
        try {
            for (int i = 0; i < urls.length; i++) {
                urls[i] = jars.get(i).toURI().toURL();
            }
        } catch (MalformedURLException e) {
            throw new ConfigurationException(e);
        }
        return new URLClassLoader(urls, ClassLoaderHelper.class.getClassLoader());
    }
}
