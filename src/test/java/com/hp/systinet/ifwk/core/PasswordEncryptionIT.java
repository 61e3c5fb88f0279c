/*
 * Installs products with and without a passphrase. It checks that the saved configuration keeps
 * shared.db.password as an {AES} value, that a later step decrypts it with the passphrase, and
 * that a wrong or absent passphrase stops setup with exit code 1. The second test turns encryption
 * on from the setup command line for a product installed with clear passwords.
 */
package com.hp.systinet.ifwk.core;

import static com.hp.systinet.ifwk.Program.read;
import static com.hp.systinet.ifwk.Program.setup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.Program;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswordEncryptionIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void passwordsAreStoredEncryptedAndReadWithThePassphrase() throws Exception {
        File product = Program.install(tmp.getRoot(), "--passphrase", "S3cret");
        Program p;
        File file = new File(product, "conf/setup/configuration-properties.xml");
        String saved = read(file);
        assertTrue(saved, saved.matches("(?s).*<property name=\"shared.db.password\" value=\"\\{AES\\}[^\"]+\"/>.*"));
        assertTrue(saved, saved.contains("<property name=\"password.encryption.enabled\" value=\"true\"/>"));
        assertTrue(saved, saved.contains("<property name=\"shared.db.username\" value=\"sa\"/>"));
        // The passphrase, the clear password and even the word passphrase must all be absent from
        // the file.
        assertFalse(saved, saved.contains("S3cret") || saved.contains("changeit") || saved.contains("passphrase"));

        // the database step connects with the decrypted password
        p = setup(product, "-c", "-p", "Database", "--passphrase", "S3cret");
        assertEquals(p.toString(), 0, p.exit);
        String log = read(new File(product, "log/setup.log"));
        // The log shows the password masked, and the clear value must not appear anywhere else in
        // it.
        assertTrue(log, log.contains("shared.db.password=*****"));
        assertFalse(log, log.contains("changeit"));

        // Builds -c -n Reconfigure followed by either a wrong passphrase or none. Both cases must
        // fail with the same message naming the file.
        for (String[] args : new String[][] {{"--passphrase", "wrong"}, {}}) {
            String[] all = new String[args.length + 3];
            System.arraycopy(new String[] {"-c", "-n", "Reconfigure"}, 0, all, 0, 3);
            System.arraycopy(args, 0, all, 3, args.length);
            p = setup(product, all);
            assertEquals(1, p.exit);
            assertTrue(p.out, p.out.contains("The configuration file " + file + " could not be decrypted"));
        }
    }

    @Test
    public void setupEncryptsWhenTheCommandLineEnablesIt() throws Exception {
        File product = Program.install(tmp.getRoot());
        File file = new File(product, "conf/setup/configuration-properties.xml");
        // Without encryption the database password is saved in clear. The command-line switch
        // below is what turns it into an {AES} value.
        assertTrue(read(file).contains("value=\"changeit\""));
        Program p = setup(product, "-c", "-n", "Reconfigure", "-Dpassword.encryption.enabled=true", "--passphrase", "P");
        assertEquals(p.toString(), 0, p.exit);
        assertTrue(read(file).matches("(?s).*<property name=\"shared.db.password\" value=\"\\{AES\\}[^\"]+\"/>.*"));
        // The Database step then succeeds when P is given again.
        assertEquals(0, setup(product, "-c", "-p", "Database", "--passphrase", "P").exit);
    }
}
