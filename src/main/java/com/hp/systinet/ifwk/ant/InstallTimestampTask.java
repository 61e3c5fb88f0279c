package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that stores an encrypted timestamp into the runtime context. If such timestamp has
 * already been set, the task won't change (overwrite) it.
 */
public class InstallTimestampTask extends Task {

    /**
     * The encryption password we will use.
     */
    private static final String TPP = "com.systinet.platform.Repository";

    /**
     * Prefix put in front of the encrypted timestamp.
     */
    private static final String LM_PREFIX = "[LM]";

    /**
     * The runtime context property used to store the timestamp.
     */
    public static final String TIMESTAMP_PROPERTY = "shared.license.flag1";

    public void execute() throws BuildException {
        RuntimeContext ctx = RuntimeContextFactory.getContext();
        // Writes only when the property is null or blank, so an existing timestamp is kept across
        // reruns.
        if (empty(ctx.getProperty(TIMESTAMP_PROPERTY))) {

            // init the spring context
            SpringContextHelper.init(getProject().getProperty("install.location"));

            EncryptionPasswordManager epm = EncryptedPasswordHelper.
                createClientEPManager(TPP);
            // mark the value with the LM prefix
            String encryptedNow = LM_PREFIX + epm.encrypt(Long.toString(System
                .currentTimeMillis()));
            ctx.setProperty(TIMESTAMP_PROPERTY, encryptedNow);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

}
