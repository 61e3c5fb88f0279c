/*
 * Opens a WizardFrame on a Distribution and presses its buttons from a test thread. Every Swing
 * read or write goes through `onEdt`. Button actions are posted with `invokeLater`, so a modal
 * message they open does not block the test. After each press, `settle` polls the page until it is
 * stable and appends it to `trace`. The order of calls matters: a press that opens a message
 * returns while the message is still up, and the next call must be `dismiss` (for a message) or
 * `choose` (for a file chooser) before anything else is pressed.
 */
package com.hp.systinet.ifwk.wizard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.main.Distribution;
import com.hp.systinet.ifwk.util.Message;
import com.hp.systinet.ifwk.wizard.panels.AbstractPanel;
import com.hp.systinet.ifwk.wizard.panels.ProgressPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;

/**
 * Opens the wizard as Main does (WizardFrame, RuntimeContextFactory.initEmpty, WizardIterator) and
 * presses its buttons on the event thread. Needs a display, e.g. Xvfb.
 */
public class WizardDriver {

    /**
     * Public so that tests can read `isNextEnabled` directly.
     */
    public final WizardFrame wizard;
    /** "step title: panel class" of every page shown, in order. */
    public final List<String> trace = new ArrayList<String>();

    public WizardDriver(final Distribution dist, final String installLocation, final boolean installMode) throws Exception {
        // On a headless JVM the test is skipped through Assume instead of failing.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // The frame, the message parent and a fresh empty RuntimeContext are set up on the event
        // thread. `install.location` is set as given, which is null in install mode.
        wizard = onEdt(new Callable<WizardFrame>() {
            public WizardFrame call() {
                WizardFrame w = new WizardFrame(dist);
                Message.setParent(w);
                RuntimeContextFactory.initEmpty();
                RuntimeContext tmpCtx = RuntimeContextFactory.getContext();
                tmpCtx.setProperty("install.location", installLocation);
                w.setWizardIterator(new WizardIterator(w, tmpCtx, installMode));
                w.run();
                return w;
            }
        });
        // Records the first page shown.
        settle();
    }

    /**
     * Runs `c` on the event thread and returns its result. When the caller is already on that
     * thread, `c` is called directly, because `invokeAndWait` cannot be used from the event
     * thread; this is also what lets `type` and `text` call `panel()` inside their own Callables.
     */
    public static <T> T onEdt(final Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        final AtomicReference<T> result = new AtomicReference<T>();
        // A Runnable cannot throw checked exceptions, so the exception is held here and rethrown
        // on the calling thread.
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public AbstractPanel panel() throws Exception {
        return onEdt(new Callable<AbstractPanel>() {
            public AbstractPanel call() {
                return wizard.getWizardIterator().getCurrentItem().getContentComponent();
            }
        });
    }

    /**
     * Gives "step title: panel class", with " (busy)" added when Next is disabled.
     */
    private String state() throws Exception {
        return onEdt(new Callable<String>() {
            public String call() {
                WizardIterator it = wizard.getWizardIterator();
                return it.getStepTitle(it.getCurrentItemIndex()) + ": "
                        + it.getCurrentItem().getContentComponent().getClass().getSimpleName()
                        + (wizard.isNextEnabled() ? "" : " (busy)");
            }
        });
    }

    /**
     * Waits until the page stays the same, and a running page has finished, then records it.
     */
    public String settle() throws Exception {
        // Polls every 100 ms, up to 300 times (about 30 s). A page counts as settled when two
        // reads in a row match, it is not a ProgressPanel with Next disabled, and no dialog is
        // visible. For example, the licence page reads "Introduction: LicensePanel (busy)" twice;
        // it is not a progress page, so it settles and is recorded as "Introduction:
        // LicensePanel".
        String last = null;
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            String now = state();
            boolean running = panel() instanceof ProgressPanel && now.endsWith("(busy)");
            if (now.equals(last) && !running && dialog() == null) {
                String page = now.replace(" (busy)", "");
                trace.add(page);
                return page;
            }
            last = now;
        }
        // `fail` throws, so the null return is never reached.
        fail("the wizard does not settle: " + last);
        return null;
    }

    public void next() throws Exception {
        press(new Runnable() {
            public void run() {
                wizard.nextButtonActionPerformed();
            }
        });
    }

    public void back() throws Exception {
        press(new Runnable() {
            public void run() {
                wizard.previousStep();
            }
        });
    }

    /**
     * Written on the event thread and read on the test thread, hence volatile.
     */
    private volatile boolean pressing;

    /**
     * A press may open a modal message: then it returns while the message is shown.
     */
    private void press(final Runnable action) throws Exception {
        // If the action is still running when `act` returns, it is blocked in a modal message.
        // Settling would then wait for the message to close, so it is left to `dismiss` or
        // `choose`.
        act(action);
        if (!pressing) {
            settle();
        }
    }

    private void act(final Runnable action) throws Exception {
        // The flag is set before posting, so the wait loop below never sees the false value left
        // by an earlier press.
        pressing = true;
        // `invokeLater` is used because `invokeAndWait` would block for as long as a modal dialog
        // opened by the action stays open.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    pressing = false;
                }
            }
        });
        // Returns once the action has finished or a dialog has appeared, whichever comes first.
        while (pressing && dialog() == null) {
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first visible JDialog among all open windows, or null when none is showing.
     */
    private static JDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private JDialog waitForDialog() throws Exception {
        JDialog d = null;
        // Waits up to 100 × 100 ms for a dialog to appear.
        for (int i = 0; i < 100 && (d = dialog()) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("a dialog is shown", d);
        return d;
    }

    /**
     * Closes the open message and returns its text.
     */
    public String dismiss() throws Exception {
        final JDialog shown = waitForDialog();
        String text = onEdt(new Callable<String>() {
            public String call() {
                // Takes the message of the first JOptionPane in the dialog. Hiding the modal
                // dialog lets the action that opened it continue.
                Object message = find(shown.getContentPane(), JOptionPane.class).get(0).getMessage();
                shown.setVisible(false);
                return String.valueOf(message);
            }
        });
        // Waits for that action to finish before settling, so the page recorded is the one left
        // after the message.
        while (pressing) {
            Thread.sleep(50);
        }
        settle();
        return text;
    }

    /**
     * Chooses the folder in the open file chooser.
     */
    public void choose(final File folder) throws Exception {
        final JDialog shown = waitForDialog();
        onEdt(new Callable<Void>() {
            public Void call() {
                // Approving the selection closes the chooser and lets the Browse action go on; no
                // settle follows, so no page is recorded.
                JFileChooser chooser = find(shown.getContentPane(), JFileChooser.class).get(0);
                chooser.setSelectedFile(folder);
                chooser.approveSelection();
                return null;
            }
        });
        while (pressing) {
            Thread.sleep(50);
        }
    }

    /**
     * Depth first: each component is listed before the components nested inside it.
     */
    public static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Clicks the button or box of the current page with this text.
     */
    public void click(final String text) throws Exception {
        // Only the first button with exactly this text is clicked. `act` is used instead of
        // `press`, so a click records no page.
        for (final AbstractButton b : find(panel(), AbstractButton.class)) {
            if (text.equals(b.getText())) {
                act(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return;
            }
        }
        fail("no " + text + " on " + panel().getClass().getSimpleName());
    }

    /**
     * Types into the first editable text field of the current page.
     */
    public void type(final String text) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                // Sets only the first editable text component; read-only ones are passed over.
                for (JTextComponent t : find(panel(), JTextComponent.class)) {
                    if (t.isEditable()) {
                        t.setText(text);
                        return null;
                    }
                }
                fail("no text field on " + panel().getClass().getSimpleName());
                return null;
            }
        });
    }

    /**
     * The texts the current page shows.
     */
    public String text() throws Exception {
        return onEdt(new Callable<String>() {
            public String call() throws Exception {
                StringBuilder all = new StringBuilder();
                // Each component's text is followed by a newline, so tests can match lines in
                // order, such as "Executing step Database schema\nExecuting step Notes".
                for (JTextComponent t : find(panel(), JTextComponent.class)) {
                    all.append(t.getText()).append('\n');
                }
                return all.toString();
            }
        });
    }
}
