/*
 * Evaluates Condition expressions against two fixed properties and checks both the results and the
 * error raised for malformed text. Conditions substitute ${name}, compare with a case-sensitive =,
 * and combine with not, and, or and parentheses.
 */
package com.hp.systinet.ifwk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class ConditionTest {

    private static boolean eval(String condition) {
        Properties p = new Properties();
        p.setProperty("db", "oracle");
        p.setProperty("mode", "full");
        return new Condition(condition).eval(p);
    }

    @Test
    public void conditionsCompareSubstitutedPropertiesWithNotAndOr() {
        assertTrue(eval("${db} = oracle"));
        assertTrue(eval("${db}=oracle"));
        assertFalse(eval("${db} = Oracle"));
        // Substitution of an unknown property leaves the ${unknown} text itself, so it equals
        // itself on the next line.
        assertFalse("an unknown property compares as its text", eval("${unknown} = oracle"));
        assertTrue(eval("${unknown} = ${unknown}"));
        assertTrue(eval("not (${db} = db2)"));
        assertTrue(eval("(${db} = oracle) and (${mode} = full)"));
        assertFalse(eval("(${db} = oracle) and not (${mode} = full)"));
        assertTrue(eval("(${db} = db2) or (${mode} = full)"));
        // Read left to right, (false and false) or true gives true. The parenthesised form below
        // evaluates the or first and gives false.
        assertTrue("left to right", eval("${db} = db2 and ${mode} = x or ${mode} = full"));
        assertFalse(eval("${db} = db2 and (${mode} = x or ${mode} = full)"));
    }

    @Test
    public void malformedConditionsAreReported() {
        // Each of these must throw EvaluationException: empty text, a lone operand, a missing
        // right side, an unclosed parenthesis and a trailing operator.
        for (String bad : new String[] {"", "${db}", "${db} = ", "(${db} = oracle", "${db} = oracle and"}) {
            try {
                eval(bad);
                fail(bad);
            } catch (Condition.EvaluationException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot evaluate the condition"));
            }
        }
        try {
            // == is not an operator. The message ends with the condition text exactly as given.
            eval("${db} == oracle");
            fail();
        } catch (Condition.EvaluationException e) {
            assertEquals("Cannot evaluate the condition: ${db} == oracle", e.getMessage());
        }
    }
}
