/*
 * Handles clicked hyperlinks in a wizard panel by opening them outside the installer. Links with
 * the doc protocol are first rewritten into a file URL under a documentation directory found by
 * resolveDocPath, which may prompt the user. Links whose file part ends in .log go to a text
 * viewer or editor, and everything else goes to a web browser. Both openers choose their route
 * from the os.name property, launch external processes, and report failures through the parent
 * panel's error dialog.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Panel link listener.
 */
public class PanelLinkListener implements HyperlinkListener {

    /**
     * Panel used for error dialogs and resource text, and as the owner of the directory chooser.
     */
    AbstractPanel parent;

    public PanelLinkListener(AbstractPanel panel) {
        parent = panel;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks are handled; hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

            URL url = e.getURL();
            if (url != null) {
                // A doc link such as doc:/guide/x.html#intro keeps its fragment: ref becomes
                // #intro and is appended to the resolved file URL, while an empty or missing
                // fragment adds nothing. If resolveDocPath returns null, the string "null#..." is
                // not a valid URL, so the MalformedURLException branch drops the click.
                if ("doc".equals(e.getURL().getProtocol())) {
                    try {
                        URL eURL = e.getURL();
                        String ref = eURL.getRef();
                        ref = ((ref == null) || ref.length() == 0) ? "" : "#" + ref;
                        url = new URL(resolveDocPath(eURL.getPath()) + ref);
                    } catch (MalformedURLException e1) {
                        url = null;
                    }
                    if (url == null) {
                        return;
                    }
                }
                // The .log test uses the original event URL's file part: the log opener gets that
                // raw path, while the browser gets the whole URL, rewritten if it was a doc link.
                String fileurl = e.getURL().getFile();
                if (fileurl.toLowerCase().endsWith(".log")) {
                    openLogFile(fileurl);
                } else {
                    openWebPage(url.toString());
                }
            }
        }
    }

    /**
     * Turns the URL's file path into a filesystem path and opens it. On Windows it uses notepad
     * through cmd; elsewhere it uses $PAGER, then $EDITOR, then the first of four fixed editors
     * that can be found.
     */
    private void openLogFile(String url) {
        /* get the platform info */
        String osName = System.getProperty("os.name");

        /* find out if we are running on Windows */
        boolean isWin = false;
        if (osName.indexOf("Windows") != -1) {
            isWin = true;
        }
        if (osName.indexOf("dos") != -1) {
            isWin = true;
        }
        if (isWin) {  /* assume Windows */
            int i;
            // Drops every leading slash, so /C:/logs/a.log becomes C:/logs/a.log.
            for (i = 0; url.charAt(i) == '/'; i++) ;
            String file = url.substring(i);
            try {
                Runtime.getRuntime().exec(new String[]{"cmd", "/c", "notepad", file});
            } catch (Exception e) {
                parent.showErrorMessage(new L10nIFWK("PANEL_LINK_CANNOT_LAUNCH_NOTEPAD", file, DebugUtils.exceptionToString(e)).getString());
            }
        } else { //assume Unix or Linux
            int i;
            for (i = 0; url.charAt(i) == '/'; i++) ;
            // Keeps exactly one leading slash: //var/log/a.log becomes /var/log/a.log, and a path
            // without a leading slash is kept whole.
            String file = url.substring(i > 0 ? i - 1 : 0);
            String viewer = FileUtils.getEnvProperty("PAGER", "");
            if (viewer.length() > 0) {
                // Whether the pager or editor starts is not checked; only the fixed-editor chain
                // below reports an error.
                launchUnixBrowser(viewer, file);
            } else {
                viewer = FileUtils.getEnvProperty("EDITOR", "");
                if (viewer.length() > 0) {
                    launchUnixBrowser(viewer, file);
                } else {
                    // && short-circuits, so the editors are tried in order and the error appears
                    // only when all four are unavailable.
                    if (!launchUnixBrowser("vi", file) && !launchUnixBrowser("emacs", file)
                            && !launchUnixBrowser("mcedit", file) && !launchUnixBrowser("joe", file)) {
                        parent.showErrorMessage(new L10nIFWK("PANEL_LINK_CANNOT_VIEW_FILE", file).getString());
                    }
                }
            }
        }
    }

    /**
     * Prefix and suffix of an HTML page whose meta refresh sends the browser to the URL written
     * between them.
     */
    private final static byte REDIR_0[] =
            "<html>\n<head><meta http-equiv=\"refresh\" content=\"0;url=".getBytes();
    private final static byte REDIR_1[] =
            "\"/></head>\n<body>Redirecting to product documentation...</body>\n</html>".getBytes();


    /**
     * On Windows, a URL with a # fragment is wrapped in a temporary redirect page and that page is
     * opened instead, so the fragment travels in the refresh target; other URLs go straight to the
     * URL handler. Elsewhere five browser commands are tried in order.
     */
    private void openWebPage(String url) {
        /* get the platform info */
        String osName = System.getProperty("os.name");

        /* find out if we are running on Windows */
        boolean isWin = false;
        if (osName.indexOf("Windows") != -1) {
            isWin = true;
        }
        if (osName.indexOf("dos") != -1) {
            isWin = true;
        }
        if (isWin) {  /* assume Windows */
            try {
                if (url.indexOf('#') != -1) {
                    File redir = File.createTempFile("redir", ".html");
                    // The redirect page is deleted when the JVM exits, so the browser can still
                    // read it after this method returns.
                    redir.deleteOnExit();
                    FileOutputStream out = new FileOutputStream(redir);
                    try {
                        out.write(REDIR_0);
                        out.write(url.getBytes());
                        out.write(REDIR_1);
                    } finally {
                        // Closing in finally releases the file handle even if a write fails.
                        out.close();
                    }
                    url = redir.toURL().toString();
                }
                String[] command = {"rundll32", "url.dll,FileProtocolHandler", url};
                Runtime.getRuntime().exec(command);
            } catch (Exception e) {
                e.printStackTrace();
                parent.showErrorMessage(new L10nIFWK("PANEL_LINK_CANNOT_FIND_BROWSER").getString());
            }
        } else { //assume Unix or Linux
            boolean _found = false;
            _found = launchUnixBrowser("firefox", url);
            if (!_found) {
                _found = launchUnixBrowser("mozilla", url);
            }
            if (!_found) {
                _found = launchUnixBrowser("opera", url);
            }
            if (!_found) {
                _found = launchUnixBrowser("konqueror", url);
            }
            if (!_found) {
                _found = launchUnixBrowser("netscape", url);
            }
            if (!_found) {
                parent.showErrorMessage(new L10nIFWK("PANEL_LINK_CANNOT_FIND_BROWSER").getString());
            }
        }

    }

    /**
     * Runs which with the command name and reads all its output. A non-empty answer without
     * "which: no" counts as found, and the command is then started with the link as its argument.
     * Any exception gives false. The which process is destroyed afterwards, but the launched one
     * is not tracked.
     */
    private boolean launchUnixBrowser(String browser, String link) {
        boolean result = false;
        Process child = null;
        try {
            String command = "which " + browser;
            child = Runtime.getRuntime().exec(command);
            StringBuffer b = new StringBuffer("");
            InputStream in = child.getInputStream();
            int c;
            while ((c = in.read()) != -1) {
                b.append((char) c);
            }
            in.close();
            String answer = b.toString();
            if (answer.indexOf("which: no") == -1 && !answer.equals("")) {
                result = true;
                Runtime.getRuntime().exec(new String[]{browser, link});
            }
        } catch (Exception e) {
        } finally {
            // releases the probe and its streams
            if (child != null) {
                child.destroy();
            }
        }
        return result;
    }

    private String resolveDocPath(String file) {
        String ret = null;

        /* first try install.location/doc/index.html, absolute path will be returned */
        RuntimeContext ctx = RuntimeContextFactory.getContext();
        File index = new File(ctx.getProperty("install.location"), "doc/index.html");
        if (index.exists()) {
            ret = index.getParent() + File.separator + file;
        } else {
            /* second try in installer's jar's directory */
            if (Main.isInstallMode()) {
                // The class path is taken as the installer jar; a relative one is resolved against
                // the working directory. Documentation is looked up in the parent of the jar's
                // directory.
                File installJar = new File(System.getProperty("java.class.path")).getAbsoluteFile();
                if (installJar.exists() && installJar.getParentFile() != null) {
                    // For a jar at /media/bin/setup.jar this looks for
                    // /media/Documentation/index.html.
                    index = new File(installJar.getParentFile().getParentFile(), "Documentation/index.html");
                    if (index.exists()) {
                        ret = index.getParent() + File.separator + file; // absolute path;
                    }
                }
            }
        }

        if (ret == null) {
            /* third prompt user for index.html. */
            final JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(parent.getResourceText("CPLT_PANEL_Doc_DLG_Title"));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            File destf = new File(ctx.getProperty("install.location"));
            fc.setCurrentDirectory(destf);
            fc.setEnabled(true);
            int returnValue = fc.showOpenDialog(parent);
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                String selectedPath = fc.getSelectedFile().getAbsolutePath();
                // Trims one trailing separator before building the index path.
                if (selectedPath.endsWith(File.separator)) {
                    selectedPath = selectedPath.substring(0, selectedPath.length() - 1);
                }

                index = new File(selectedPath, "index.html");
                if (index.exists()) {
                    ret = index.getParent() + File.separator + file; // absolute path;
                }
            }
        }

        if (ret != null) {
            ret = "file:///" + ret.replaceAll("\\\\", "/");
        }
        return ret;
    }
}
