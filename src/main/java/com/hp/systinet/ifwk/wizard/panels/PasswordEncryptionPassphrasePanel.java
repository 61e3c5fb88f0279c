/*
 * Asks for the passphrase that decrypts encrypted password properties, then rebuilds the runtime
 * context with it. On first activation the panel builds a context from the distribution's
 * configuration, then finds which properties hold encrypted values; activate returns false when
 * there are none. next requires a non-empty passphrase and sets it as a context property and as a
 * system property. It then reloads the context from the default config location and rejects the
 * passphrase if no encrypted property comes back decrypted. Names missing from the reloaded
 * context are copied from the old one, and the new context then replaces the old one in the wizard
 * iterator and the panel.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.configuration.pe.PasswordEncryptionException;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.main.Mode;

import java.awt.Cursor;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPasswordField;

/**
 * Panel for Password Encryption Passphrase
 */
public class PasswordEncryptionPassphrasePanel extends AbstractContentPanel {

    private JPasswordField passField;

    EncryptionPasswordManager fsEPM = null;

    /**
     * Encrypted properties found at activation, keyed by property name; next checks only whether
     * it is empty, and wasSomethingDecrypted reads only its keys.
     */
    private Map/*<String, String>*/ encryptedProperties;

    /**
     * Guards initCtx so the context is built only on the first activation.
     */
    private boolean ctxInitialized;

    public String getTitle() {
        return getResourceText("SETUP_PE_Label_enterPwdEnabled");
    }

    /**
     * Adds the explanatory text below the inherited title and returns the next free row.
     */
    protected int addTitle() {
        int row = super.addTitle();
        add(createResText("SETUP_PE_Label_enterPwdEnabled"),
                gbcTitle(row++));
        return row;
    }

    /**
     * Displays input field for the passphrase
     */
    public void initialize() {
        super.initialize();
        passField = createPasswordField(true);
        linkEnterKeyToNextButton(passField);

        contentPanel.add(createResLabel("SETUP_PE_Passphrase", passField),
                gbcInputLabel(0));
        contentPanel.add(passField, gbcInput(0));
    }

    public boolean activate() {
        initCtx();

        encryptedProperties = findEncryptedPasswordProperties();

        passField.grabFocus();
        getParentWizard().setBackEnabled(false);
        // Returns true only when at least one encrypted property exists; the Back button is
        // disabled either way.
        return !encryptedProperties.isEmpty();
    }

    /**
     * Sets up the Spring helper for the install location, then asks the helper for the properties
     * whose values are encrypted; encryption errors are rethrown as unchecked exceptions.
     */
    private Map/*<String, String>*/ findEncryptedPasswordProperties() {
        try {
            SpringContextHelper.init(RuntimeContextFactory.getContext().getProperty("install.location"));

            final EncryptionPasswordManager epm = EncryptedPasswordHelper.createEPManager();
            final Properties properties = getRuntimeContext().getProperties();
            return EncryptedPasswordHelper.findEncryptedPasswordProperties(epm, properties);
        } catch (PasswordEncryptionException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Stores entered values to properties.
     */
    protected void storeProperties() {
        // Converts the entered char array into the String property password.encryption.passphrase.
        getRuntimeContext().setProperty("password.encryption.passphrase", new String(passField.getPassword()));
    }

    public boolean next() {
        // An empty passphrase keeps the user on the panel with an error.
        if (passField.getPassword().length == 0) {
            passField.grabFocus();
            showErrorMessage(getResourceText("SETUP_ERR_noPassword"));
            return false;
        }

        storeProperties();

        RuntimeContext ctx = getRuntimeContext();

        System.setProperty("password.encryption.passphrase", new String(passField.getPassword()));

        String defaultConfigLocation = (String)ctx.getSessionProperty("ifwk.default.config.location");
        // Reloads only from the default location that initCtx recorded, with no alternative config
        // file.
        RuntimeContextFactory.init(defaultConfigLocation, null, true, null, !com.hp.systinet.ifwk.main.Main.isInstallMode());
        final RuntimeContext newCtx = RuntimeContextFactory.getContext();

        // When no property was encrypted, any passphrase is accepted.
        if (!encryptedProperties.isEmpty() && !wasSomethingDecrypted(newCtx)) {
            showErrorMessage(getResourceText("SETUP_ERR_badPassword"));
            passField.grabFocus();
            return false;

        }

        // Values in the reloaded context take precedence; only names missing from it are copied
        // from the old context, for both normal and session properties.
        Properties properties = ctx.getProperties();
        for (Object k : properties.keySet()) {
            String name = (String)k;
            if (newCtx.getProperty(name) == null) {
                newCtx.setProperty(name, (String)properties.get(k));
            }
        }
        Properties sessionProperties = ctx.getSessionProperties();
        for (Object k : sessionProperties.keySet()) {
            String name = (String)k;
            if (newCtx.getSessionProperty(name) == null) {
                newCtx.setSessionProperty(name, (String)sessionProperties.get(k));
            }
        }
        ctx = newCtx;

        // The wizard iterator and this panel must both be switched to the new context.
        getParentWizard().getWizardIterator().setRuntimeContext(ctx);
        setRuntimeContext(ctx);

        return true;
    }

    /**
     * Returns true as soon as one property listed as encrypted reads back from the new context as
     * not encrypted; if all of them are still encrypted, the passphrase is treated as wrong.
     */
    private boolean wasSomethingDecrypted(RuntimeContext newCtx) {
        try {
            final EncryptionPasswordManager epm = EncryptedPasswordHelper.createEPManager();
            for (Iterator i = encryptedProperties.entrySet().iterator(); i.hasNext();) {
                final Map.Entry entry = (Map.Entry)i.next();
                final String decrypted = newCtx.getProperty((String)entry.getKey());
                if (!epm.isEncrypted(decrypted)) {
                    return true;
                }
            }
        } catch (PasswordEncryptionException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /**
     * Runs once, under a wait cursor. Loads the context from the distribution's step directory
     * joined with the mode's properties path, with Main's config file as the alternative, and
     * records that path for next. Session and normal properties from the previous context are then
     * copied in and overwrite loaded values, which is the reverse of the precedence used in next.
     */
    private void initCtx() {
        if (!ctxInitialized) {
            String installLocation = getRuntimeContext().getProperty("install.location");
            SpringContextHelper.init(installLocation);
            getParentWizard().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final Mode mode = getParentWizard().getDistribution().getMode();
            final Properties sesprops = getRuntimeContext().getSessionProperties();
            final Properties props = getRuntimeContext().getProperties();
            final String defaultConfigLocation = getParentWizard().getDistribution().getStepDirPath()
                    + File.separator + mode.getConfiguration().getPropertiesPath();
            final String alternativeConfigLocation = Main.getConfigFile();
            RuntimeContextFactory.init(defaultConfigLocation,
                    alternativeConfigLocation,
                    true,
                    null,
                    !com.hp.systinet.ifwk.main.Main.isInstallMode());
            final RuntimeContext ctx = RuntimeContextFactory.getContext();
            // If the previous context already holds product.name or install.debug.mode, the copy
            // below overwrites these values.
            ctx.setProperty("product.name", mode.getConfiguration().getProductName());
            ctx.setProperty("install.debug.mode", Boolean.toString(com.hp.systinet.ifwk.main.Main.isDebugMode()));
            ctx.setSessionProperty("ifwk.default.config.location", defaultConfigLocation);
            // copy properties (if set)
            for (Enumeration sessionKeys = sesprops.keys(); sessionKeys.hasMoreElements();) {
                final String key = (String)sessionKeys.nextElement();
                ctx.setSessionProperty(key, sesprops.get(key));
            }
            for (Enumeration propertyKeys = props.keys(); propertyKeys.hasMoreElements();) {
                final String key = (String)propertyKeys.nextElement();
                ctx.setProperty(key, (String)props.get(key));
            }
            getParentWizard().getWizardIterator().setRuntimeContext(ctx);
            setRuntimeContext(ctx);
            getParentWizard().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            ctxInitialized = true;
        }
    }
}
