/*
 * Runs the props and messages steps through StepRunner and checks what they write into the runtime
 * context and what they print. The property tasks are checked for setting, reading and resolving
 * properties, and for a timestamp that a second run must keep. The message tasks are checked for
 * formatting, hashing, the code page and the global TextStack they append to.
 */
package com.hp.systinet.ifwk.ant;

import static com.hp.systinet.ifwk.StepRunner.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.StepRunner;
import com.hp.systinet.ifwk.core.text.TextStack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyAndMessageTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runtimePropertyTasksReadAndWriteTheContext() throws Exception {
        StepRunner r = new StepRunner(tmp.getRoot());
        r.run("props", "execute");
        assertEquals("1", r.ctx.getProperty("shared.test.a"));
        assertEquals("2", r.ctx.getProperty("shared.test.b"));
        Matcher m = Pattern.compile("got.b=\\[2\\] got.missing=\\[\\] resolved.b=\\[2\\] stamp=\\[(\\[LM\\]\\S+)\\]")
                .matcher(r.output());
        assertTrue(r.output(), m.find());
        // The stamp begins with [LM]. The second run of the same runner must print exactly the
        // same stamp at the very end of its output.
        String stamp = m.group(1);

        r.run("props", "execute");
        assertTrue("the timestamp is kept", r.output().endsWith("stamp=[" + stamp + "]\n"));
        // A run of the missing-attribute target must fail and name both required attributes.
        assertTrue(r.failure("props", "missing-attribute", props())
                .contains("The attributes property and resolved are required."));
    }

    @Test
    public void messageTasksFormatHashAndCollect() throws Exception {
        StepRunner r = new StepRunner(tmp.getRoot());
        // TextStack is a process-wide singleton, so it is cleared first. Otherwise notes from
        // earlier tests would come before FM_TEST_NOTE in the iterator checked below.
        TextStack.getInstance().clear();
        r.run("messages", "execute");
        String out = r.output();
        assertTrue(out, out.contains("[echo] formatted A echo B"));
        assertTrue(out, out.contains("fmt1=[Hello beautiful - cruel world!] fmt2=[again and again]"));
        // The (?s) flag lets the match cross lines. now must be exactly 13 digits, the length of a
        // current millisecond time.
        assertTrue(out, out.matches("(?s).*now=\\[\\d{13}\\].*"));
        // The code page must equal the JVM's file.encoding, so the check holds under any default
        // charset.
        assertTrue(out, out.contains("md5=[kAFQmDzST7DWlj99KOF/cg==] codepage=[" + System.getProperty("file.encoding") + "]"));
        assertTrue(out, out.contains("accented=[true] plain=[no] extended=[no]"));
        assertEquals("FM_TEST_NOTE", TextStack.getInstance().iterator().next());
        assertTrue(r.failure("messages", "missing-attribute", props()).contains("formatstring or formatproperty are required"));
    }
}
