/*
 * Ant task that gathers SQL scripts into the sql directory under the install location and records
 * them in all.sql. The first run in a session deletes every plain file there and sets a session
 * flag, so later runs in that session keep what earlier ones added. Each run then either copies
 * the script and appends an @name; line to all.sql, copies it only, or appends its content inline
 * under a comment header.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.Constants;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This Ant task copies sql scripts from
 * extensions and feature plugins to one directory.
 *
 */
public class AddSQLTask extends Task {

    /**
     * "the variable path denomination" to sql directory
     */
    public static final String SQL_DIR = "sql";

    /**
     * all.sql file name
     */
    public static final String ALL_SQL_FILE = "all.sql";

    /**
     * Property.
     * Signalizes, that directory was cleared.
     * Directory has to be cleared at the beginning and only if addSQL was called
     */
    public static final String PROP_DIR_CLEARED = "addsql.dir.cleared";

    /**
     * Modes selected through setAddToAll; INCLUDE is the default.
     */
    private static interface Mode {
        public static final int INCLUDE = 1;
        public static final int INLINE = 2;
        public static final int NO = 3;
    }

    private String file;
    private int addToAll = Mode.INCLUDE;

    /**
     * Runs this task.
     *
     * @throws BuildException in case of any problem.
     */
    @Override
    public void execute() throws BuildException {
        RuntimeContext ctx = RuntimeContextFactory.getContext();
        String installLocation = ctx.getProperty(Constants.INSTALL_LOCATION);
        File sqlDir = new File(installLocation + File.separator + SQL_DIR);

        // The flag is stored as a string; a missing value parses as false, so the first call in a
        // session clears the directory.
        if (!Boolean.parseBoolean((String) ctx.getSessionProperty(PROP_DIR_CLEARED))) {
            // listFiles returns null when the directory does not exist yet. Subdirectories are
            // never deleted.
            File[] files = sqlDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (!file.delete()) {
                            throw new LocalizedBuildException(new L10nIFTask("ADD_SQL_ERR_DELETING_FILE", file.getPath()));
                        }
                    }
                }
            }
            // The flag is set before the file attribute is checked, so a call that lacks file
            // still counts as having cleared the directory.
            ctx.setSessionProperty(PROP_DIR_CLEARED, Boolean.TRUE.toString());
        }
        if (file == null) {
            throw new LocalizedBuildException(new L10nIFTask("ANT_TASK_ATTR_MISSING", "file"));
        }

        if (!sqlDir.exists()) {
            sqlDir.mkdirs();
        }

        // The result of mkdirs is not checked; this re-test decides between proceeding and
        // failing.
        if (sqlDir.exists() && sqlDir.isDirectory()) {
            try {
                File sf = new File(file);
                if (addToAll == Mode.INCLUDE || addToAll == Mode.NO) {
                    FileUtils.copyFileToDestination(sf, sf.getName(), sqlDir.getPath());
                }
                if (addToAll == Mode.INLINE) {
                    // write comment to all.sql with name of file to differ between files
                    File allFile = new File(sqlDir, ALL_SQL_FILE);
                    // Append mode keeps the entries written by earlier calls in the session.
                    FileOutputStream out = new FileOutputStream(allFile, true);
                    try {
                        PrintWriter pw = new PrintWriter(out);
                        pw.write("\n-- ");
                        pw.write(sf.getName());
                        pw.write("\n\n");
                        // The writer is flushed before raw bytes go to the same stream, so the
                        // header ends up ahead of the script content.
                        pw.flush();
                        copyContent(sf, out);
                    } finally {
                        out.close();
                    }
                } else if (addToAll == Mode.INCLUDE) {
                    File allFile = new File(sqlDir, ALL_SQL_FILE);
                    PrintWriter pw = new PrintWriter(new FileOutputStream(allFile, true));
                    pw.write('@');
                    pw.write(sf.getName());
                    pw.write(";\n");
                    pw.close();
                }
            } catch (IOException e) {
                throw new BuildException(e);
            }

        } else {
            throw new LocalizedBuildException(new L10nIFTask("ADD_SQL_ERR_CREATING_DIR", sqlDir));
        }
    }

    private void copyContent(File srcFile, OutputStream out) throws IOException {
        FileInputStream in = new FileInputStream(srcFile);
        try {
            byte[] buffer = new byte[8192];
            int count = 0;
            // The first write has a count of 0 and writes nothing. After that, each pass writes
            // the bytes from the previous read and stops when read returns -1.
            do {
                out.write(buffer, 0, count);
                count = in.read(buffer, 0, buffer.length);
            } while (count != -1);
        } finally {
            in.close();
        }
    }

    /*---------------------------------------------------------------------------------------------------------------------
      Ant setters
     ---------------------------------------------------------------------------------------------------------------------*/

    public void setFile(String file) {
        this.file = file;
    }

    public void setAddToAll(String addToAll) {
        // Matching ignores case, and an unrecognized value leaves the mode unchanged: for example,
        // Inline selects INLINE, while maybe keeps the current mode.
        addToAll = addToAll.toLowerCase();
        if ("include".equals(addToAll)
                || "yes".equals(addToAll)
                || "true".equals(addToAll)) {
            this.addToAll = Mode.INCLUDE;
        } else if ("inline".equals(addToAll)) {
            this.addToAll = Mode.INLINE;
        } else if ("no".equals(addToAll)
                || "false".equals(addToAll)) {
            this.addToAll = Mode.NO;
        }
    }
}
