/*
 * Drives the password Ant tasks through StepRunner and checks what they print, the key file they
 * leave behind and their failure messages. One execute run prints an encrypted value, a second
 * encryption, decryptions and a server-side value on a single line. The regex captures the two
 * ciphertexts, and the later decrypt runs feed them back with a missing or wrong passphrase or the
 * wrong side.
 */
package com.hp.systinet.ifwk.ant;

import static com.hp.systinet.ifwk.StepRunner.props;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.StepRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswordTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void passwordTasksEncryptDecryptAndWriteTheKeyFile() throws Exception {
        StepRunner r = new StepRunner(tmp.getRoot());
        r.run("passwords", "execute");
        // Group 1 captures the client-side ciphertext and group 2 the server-side one. Both must
        // be runs of non-space characters inside the brackets.
        Matcher m = Pattern.compile("enc=\\[(\\S+)\\] again=\\[same\\] dec=\\[secret\\] plain=\\[plain\\] "
                + "server=\\[(\\S+)\\] serverdec=\\[secret\\]").matcher(r.output());
        assertTrue(r.output(), m.find());
        String client = m.group(1);
        String server = m.group(2);
        // A ciphertext equal to the clear text would mean nothing was encrypted.
        assertNotEquals("secret", client);

        String key = new String(Files.readAllBytes(r.file("keys/pe.key").toPath()), StandardCharsets.UTF_8).trim();
        assertTrue(key.length() > 0);
        // The key file must hold something, and it must not simply be the passphrase P.
        assertNotEquals("P", key);

        assertTrue(r.failure("passwords", "decrypt", props("value", client, "passphrase", "", "serverside", "false"))
                .contains("The value is encrypted, but no passphrase was given."));
        // Q is not the passphrase the value was made with, so decryption is refused.
        assertTrue(r.failure("passwords", "decrypt", props("value", client, "passphrase", "Q", "serverside", "false"))
                .contains("Cannot decrypt the password: wrong passphrase."));
        // Even with P, a server-side value can't be decrypted as a client-side one. The next call
        // shows that a client-side value can't be decrypted in server-side mode either.
        assertTrue(r.failure("passwords", "decrypt", props("value", server, "passphrase", "P", "serverside", "false"))
                .contains("Cannot decrypt the password: wrong passphrase."));
        assertTrue(r.failure("passwords", "decrypt", props("value", client, "passphrase", "P", "serverside", "true"))
                .contains("Cannot decrypt the password: wrong passphrase."));
    }
}
