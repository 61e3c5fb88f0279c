/*
 * Lazily creates one Spring application context from conf/setupContext.xml under the install
 * location and serves it to callers.
 */
package com.hp.systinet.ifwk.core;

import java.io.File;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpringContextHelper {
    private static final String CONTEXT_FILENAME = "conf/setupContext.xml";
    private static ApplicationContext applicationContext;

    /**
     * A leading slash is doubled, e.g. "/opt/x" becomes "//opt/x", because
     * FileSystemXmlApplicationContext strips one leading slash. Only the first call creates the
     * context; later calls are ignored, whatever location they pass.
     */
    public static void init(String installLocation) {
        if (installLocation.length() > 0 && installLocation.charAt(0) == '/') {
            installLocation = "/" + installLocation;
        }
        if (applicationContext == null ) {
            applicationContext = new FileSystemXmlApplicationContext(installLocation + File.separatorChar + CONTEXT_FILENAME);
        }
    }

    public static ApplicationContext getApplicationContext() {
        if (applicationContext == null) throw new IllegalStateException("Context not initialized, init must be called first!");
        return applicationContext;
    }
}
