/*
 * Base for wizard pages: a Swing panel that keeps a link to its parent wizard frame and a runtime
 * context, and offers lifecycle hooks (next, back, finish, cancel) that accept by default and that
 * subclasses override. The parent wizard must be set before initialize() runs, because initialize
 * reads the background colour from it. The runtime context must be set before any property helper
 * is called. Keyboard helpers share one map, so a component linked a second time through them
 * loses its earlier Enter handler instead of gaining a second one.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.util.Message;
import com.hp.systinet.ifwk.wizard.WizardFrame;

import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class AbstractPanel extends JPanel {

    private WizardFrame installationWizard;
    private RuntimeContext rcontext;
    /**
     * Holds the key listener each component last received through setListener, so that listener
     * can be removed before a replacement is added.
     */
    private Map<JComponent, KeyAdapter> keyListeners = new HashMap<JComponent, KeyAdapter>();

    public JComponent getComponent() {
        return this;
    }

    /**
     * Activate the current panel.
     */
    public abstract boolean activate();

    /**
     * Proceeds the installation process to the next panel. Generally installation
     * data is collected in this method.
     * 
     * @return false if there is any problem, otherwise true.
     */
    public boolean next() {
        return true;
    }

    /**
     * Moves to the previous panel.
     */
    public void back() {
    }

    /**
     * End the wizard process. The user pushed the finish button.
     */
    public void finish() {
    }

    /**
     * The user cancels the wizard using the cancel button.
     */
    public boolean cancel() {
        return true;
    }

    public void showErrorMessage(String errorMessage) {
        Message.showMessage(errorMessage, Message.TYPE_ERROR);
    }

    public void showWarningMessage(String message) {
        Message.showMessage(message, Message.TYPE_WARNING);
    }

    public int showConfirmationMessage(String errorMessage, String dialogTitle) {
        return JOptionPane.showConfirmDialog(this, errorMessage, dialogTitle, JOptionPane.YES_NO_OPTION);
    }

    public void showErrorLogMessage(String errorMessage, String errorLogLocation, boolean showSupport) {
        // A null message is passed on as an empty string, and the dialog title is the COMMON_ERROR
        // resource text.
        new ErrorLogDialog(getParentWizard(), true, errorMessage != null ? errorMessage : "",
                getResourceText("COMMON_ERROR"), errorLogLocation, getParentWizard())
                .setVisible(true);
    }

    /**
     * Returns the reference to the installation wizard.
     */
    public WizardFrame getParentWizard() {
        return installationWizard;
    }

    /**
     * Sets the reference to the installation wizard.
     *
     * @param wizard Parent wizard.
     */
    public void setParentWizard(WizardFrame wizard) {
        installationWizard = wizard;
    }

    public void setRuntimeContext(RuntimeContext ctx) {
        rcontext = ctx;
    }

    public RuntimeContext getRuntimeContext() {
        return rcontext;
    }

    /**
     * Initializes the components.
     */
    public void initialize() {
        setLayout(new GridBagLayout());
        // Throws NullPointerException if setParentWizard has not been called yet, so the wizard
        // reference must be assigned before initialization.
        setBackground(getParentWizard().getColor("CLR_Content.Background"));
    }

    /**
     * Returns the title of this panel.
     */
    public abstract String getTitle();

    /**
     * The session property wins, then the context property, then the default. For example, with no
     * session value for "x" and a context value "a", the result is "a"; with neither, it is
     * defaultValue. A session value that is not a String fails the cast.
     */
    protected String getPropertyValue(String propertyName, String defaultValue) {
        String val = (String) getRuntimeContext().getSessionProperty(propertyName);
        if (val == null) {
            val = getRuntimeContext().getProperty(propertyName);
            if (val == null) {
                val = defaultValue;
            }
        }

        return val;
    }

    protected Map<String, String> getPropertiesStartsWith(String prefix) {
        Map<String, String> retVal = new HashMap<String, String>();
        Properties props = getRuntimeContext().getProperties();
        // The raw double cast lets the Object keys of Properties be iterated as Strings; a
        // non-String key would throw ClassCastException in the loop. Only context properties are
        // scanned here; session properties are ignored, unlike in getPropertyValue.
        Set<String> keys = (Set<String>) (Set) props.keySet();
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                retVal.put(key, props.getProperty(key));
            }
        }
        return retVal;
    }

    public String getResourceText(String key) {
        return new L10nIFWKPanel(this, key).getString();
    }

    public String getResourceText(String key, Object... args) {
        return new L10nIFWKPanel(this, key, args).getString();
    }

    protected void linkEnterKeyToNextButton(JComponent component) {
        linkEnterKeyToNextButton(component, null);
    }

    /**
     * Only Enter is handled. It moves focus to targetIfEnabled when that is non-null and enabled;
     * otherwise it fires the wizard's Next action, but only if Next is currently enabled.
     */
    protected void linkEnterKeyToNextButton(JComponent src, final JComponent targetIfEnabled) {
        setListener(src, new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (targetIfEnabled != null && targetIfEnabled.isEnabled()) {
                        targetIfEnabled.grabFocus();
                    } else if (getParentWizard().isNextEnabled()) {
                        getParentWizard().nextButtonActionPerformed();
                    }
                }
            }
        });
    }

    protected void linkByEnterKey(JComponent first, final JComponent second) {
        setListener(first, new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    second.grabFocus();
                }
            }
        });
    }

    /**
     * Removing the previously tracked listener first keeps repeated link calls from stacking
     * handlers; listeners added to the component by other code are left alone.
     */
    private void setListener(JComponent component, KeyAdapter newListener) {
        KeyAdapter oldListener = keyListeners.remove(component);
        if (oldListener != null) component.removeKeyListener(oldListener);
        component.addKeyListener(newListener);
        keyListeners.put(component, newListener);
    }

    protected void focusNextButton() {
        getParentWizard().focusNextButton();
    }

    /**
     * Components that are not JTextComponent get nothing. On focus gain all text is selected, and
     * on focus loss the selection collapses to position 0. Each call adds one more focus listener.
     */
    protected void autoSelectAll(final JComponent component) {
        if (JTextComponent.class.isAssignableFrom(component.getClass()))
            component.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent evt) {
                    ((JTextComponent) component).selectAll();
                }

                public void focusLost(FocusEvent evt) {
                    ((JTextComponent) component).select(0, 0);
                }
            });
    }

    /**
     * On focus gain the caret moves past the last character; for the text "abc" it lands at
     * position 3.
     */
    protected void autoGoToEnd(final JComponent component) {
        if (JTextComponent.class.isAssignableFrom(component.getClass()))
            component.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent evt) {
                    ((JTextComponent) component).setCaretPosition(((JTextComponent) component).getText().length());
                }

                public void focusLost(FocusEvent evt) {
                }
            });
    }
}
