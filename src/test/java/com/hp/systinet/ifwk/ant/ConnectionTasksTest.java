/*
 * Runs the connection-related test steps through StepRunner in a temporary copy of the product.
 * The tasks covered store a file as a BLOB row in the H2 configuration table, validate the JDBC
 * connection with vendor-specific checks, and test whether an LDAP server can be reached. Results
 * are read from the Ant log or from the message StepRunner.failure returns. One StepRunner keeps a
 * single log for all its runs, so an assertion can match text written by an earlier run of the
 * same test.
 */
package com.hp.systinet.ifwk.ant;

import static com.hp.systinet.ifwk.StepRunner.props;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.StepRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileToBlobReplacesTheRow() throws Exception {
        StepRunner r = new StepRunner(tmp.getRoot());
        // Creates the H2 database under the product and its configuration table before the BLOB
        // task writes to it.
        r.withDatabase();
        File f = tmp.newFile("blob.bin");
        // The second content is shorter than the first, so a row that was updated in place or
        // appended to would fail the byte comparison.
        for (byte[] content : new byte[][] {{1, 2, 3}, {9, 8}}) {
            Files.write(f.toPath(), content);
            r.run("blob", "execute", props("blob.file", f.getPath()));
            try (Connection c = DriverManager.getConnection(r.ctx.getProperty("shared.db.url"), "sa", "changeit");
                 ResultSet rs = c.createStatement().executeQuery(
                         "select bValue from systemConfiguration where name = 'shared.blob.test'")) {
                assertTrue(rs.next());
                assertArrayEquals(content, rs.getBytes(1));
                // Exactly one row may exist for the name after each run, so a repeated run
                // replaces the row instead of adding another.
                assertFalse(rs.next());
            }
        }
        // This target leaves out the connection attributes, and the task names all five in its
        // message.
        assertTrue(r.failure("blob", "missing-attribute", props("blob.file", f.getPath()))
                .contains("The attributes url, username, password, driverClass and driverDir are required."));
    }

    @Test
    public void connectionValidatorChecksVersionsAndVendorFindings() throws Exception {
        StepRunner r = new StepRunner(tmp.getRoot());
        // The validators look in the driver folder, for example for the DB2 licence jar checked
        // below.
        r.ctx.setProperty("shared.db.driver.dir", r.product + "/lib/jdbc");
        // Without the oracle-charset target run first, the character set cannot be read, which
        // gives a warning, not a failure.
        r.run("validators", "validate", props("db.type", "oracle", "db.mode", "Oracle", "driver.version", "2.2", "db.version", "2.2"));
        assertTrue(r.log(), r.log().contains("INFO: JDBC driver version: 2.2."));
        assertTrue(r.log(), r.log().contains("INFO: Database version: 2.2."));
        assertTrue(r.log(), r.log().contains("WARNING: The database character set cannot be read."));

        r.run("validators", "oracle-charset", props("db.mode", "Oracle"));
        // With db.version 2.1 the log must report that the database's 2.2.x version differs from
        // the supported 2.1; "(?s)" lets the pattern span the log's lines.
        r.run("validators", "validate", props("db.type", "oracle", "db.mode", "Oracle", "driver.version", "2.2", "db.version", "2.1"));
        assertTrue(r.log(), r.log().contains("WARNING: The database character set WE8ISO8859P1 is not one of the allowed encodings AL32UTF8,UTF8."));
        assertTrue(r.log(), r.log().contains("WARNING: The database character set is WE8ISO8859P1, not AL32UTF8."));
        assertTrue(r.log(), r.log().matches("(?s).*WARNING: The database version 2\\.2\\.\\S+ \\(\\S+\\) differs from the supported version 2\\.1\\..*"));

        r.run("validators", "validate", props("db.type", "db2", "db.mode", "DB2"));
        // A missing DB2 licence jar is only reported at info level and does not stop validation.
        assertTrue(r.log(), r.log().contains("INFO: No DB2 licence jar (db2jcc_license*.jar) in " + r.product + "/lib/jdbc."));
        r.run("validators", "validate", props("db.type", "mssql", "db.mode", "MSSQLServer"));
        assertTrue(r.log(), r.log().contains("WARNING: Cannot tell whether XA transactions are enabled on localhost:1433/vendor"));

        // A driver version of 1.4 fails the build, and the message names the required 2.2.
        assertTrue(r.failure("validators", "validate", props("db.type", "mssql", "db.mode", "MSSQLServer", "driver.version", "1.4"))
                .contains("The JDBC driver version 2.2."));
        assertTrue(r.failure("validators", "missing-attribute", props()).contains("The database user is not given."));
        // The "Regular" mode with sybase is rejected with a message about shared.db.type.
        assertTrue(r.failure("validators", "validate", props("db.type", "sybase", "db.mode", "Regular"))
                .contains("shared.db.type is not set"));
    }

    @Test
    public void ldapCheckWarnsWhenTheServerCannotBeReached() throws Exception {
        StepRunner r = new StepRunner(tmp.getRoot());
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket frees it again, so nothing
        // should listen there afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        try (ServerSocket server = new ServerSocket(0)) {
            // The open server socket lets the TCP connect succeed even though nothing is ever
            // accepted or answered, and that is enough for no warning.
            r.run("ldap", "validate", props("account.type", "ldap", "provider.url", "ldap://localhost:" + server.getLocalPort()));
        }
        assertFalse(r.log(), r.log().contains("WARNING"));
        // With account type "db" the LDAP check is skipped, even for the closed port.
        r.run("ldap", "validate", props("account.type", "db", "provider.url", "ldap://localhost:" + closedPort));
        assertFalse(r.log(), r.log().contains("WARNING"));

        r.run("ldap", "validate", props("account.type", "ldap", "provider.url", "ldap://localhost:" + closedPort));
        assertTrue(r.log(), r.log().contains("WARNING: TCP connection failure: cannot connect to the LDAP server."));
        r.run("ldap", "validate", props("account.type", "ldap", "provider.url", "ldap://bad host"));
        assertTrue(r.log(), r.log().contains("WARNING: The LDAP provider URL is malformed."));
        // Counting occurrences by splitting the whole log also shows that the first two runs
        // warned nothing: exactly the closed port and the malformed URL produce warnings.
        assertEquals(2, r.log().split("WARNING").length - 1);
    }
}
