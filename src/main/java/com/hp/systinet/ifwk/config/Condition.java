package com.hp.systinet.ifwk.config;

import com.hp.systinet.ifwk.L10nIFWK;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Evaluates a condition on properties.<br>
 * The class evaluates simple conditions in format of property=value and allows nested AND, OR and NOT operators.<br>
 * Following are valid conditions:<br>
 * property = value <br>
 *  (property = value) <br>
 *  not (property = value) <br>
 *  ((property = value) and (property1 = value1)) <br>
 */
public class Condition {

    /**
     * First property in the condition
     */
    public String property;
    /**
     * Second property/value in the condition
     */
    public String value;
    /**
     * Associated condition
     */
    private String condition;

    /**
     * Exception thrown when the condition cannot be evaluated.
     */
    public static class EvaluationException extends LocalizedRuntimeException {

        public EvaluationException() {
            super();
        }

        public EvaluationException(final String conditionText) {
            super(new L10nIFWK("CONDITION_syntaxErr", conditionText));
        }
    }

    /**
     * Creates new condition from the given text.
     * Conditions are in format of property=value and allows nested AND, OR and NOT operators.<br>
     * Following are valid conditions:<br>
     * property = value <br>
     * (property = value) <br>
     * not (property = value) <br>
     * ((property = value) and (property1 = value1)) <br>
     * @param str condition text
     */
    public Condition(final String str) {
        condition = str;
    }

    /**
     * Evaluates the condition with given properties
     *
     * @param props properties containing a evaluation entity
     * @return true/false determined by evaluation
     */
    public boolean eval(final Properties props) {

        // Each token is either an operator applied to the stack or an operand pushed as text. Any
        // runtime failure during evaluation (wrong types, empty stack, a non-function in function
        // position) is reported as EvaluationException carrying the condition text.
        try {
            Context c = new Context();
            Parser p = new Parser(condition);
            while (p.hasMoreElements()) {
                String str = p.nextElement();
                Operator o = OPERATORS.get(str);
                if (o != null) {
                    o.process(c);
                } else {
                    int len = str.length();
                    // A token "${name}" is replaced by the property value. The name must be at
                    // least one character, and an unknown name leaves the token unchanged, so it
                    // then compares as literal text.
                    if (len > 3 && str.charAt(0) == '$' && str.charAt(1) == '{' && str.charAt(len - 1) == '}') {
                        String value = (String) props.get(str.substring(2, len - 1));
                        if (value != null) {
                            str = value;
                        }
                    }
                    c.push(str);
                }
            }
            return c.getResult();
        } catch (RuntimeException e) {
            throw new EvaluationException(condition);
        }

    }

    /**
     * Condition context
     */
    private static class Context extends Stack<Object> {

        /**
         * Marks where an opening parenthesis started; reduction never crosses it.
         */
        public static final Object EVAL_STOP = new Object();

        void eval() {
            // Reduces "arg1 function arg2" triples from the top until one value remains above the
            // nearest marker or the stack bottom. For "a = b" the stack a, F_EQ, b becomes one
            // Boolean.
            while (size() > 2 && get(size() - 2) != EVAL_STOP) {
                Object arg2 = pop();
                Function fun = (Function) pop();
                Object arg1 = pop();
                push(fun.eval(arg1, arg2));
            }
        }

        public boolean getResult() {
            eval();
            Object result = pop();
            // Exactly one Boolean must remain. An empty condition, a dangling operand or a bare
            // value such as "x" fails here or on the pop.
            if (!empty() || !(result instanceof Boolean)) {
                throw new EvaluationException();
            }
            return ((Boolean) result).booleanValue();
        }
    }

    private interface Operator {

        void process(Context c);
    }

    private interface Function {

        boolean eval(Object arg1, Object arg2);
    }

    private static final Function F_EQ = new Function() {

        public boolean eval(final Object arg1, final Object arg2) {
            // Compares text exactly and case-sensitively, after property substitution.
            return arg1.equals(arg2);
        }
    };

    private static final Function F_NOT = new Function() {

        public boolean eval(final Object arg1, final Object arg2) {
            return !((Boolean) arg2).booleanValue();
        }
    };

    private static final Function F_AND = new Function() {

        public boolean eval(final Object arg1, final Object arg2) {
            return ((Boolean) arg1).booleanValue() && ((Boolean) arg2).booleanValue();
        }
    };

    private static final Function F_OR = new Function() {

        public boolean eval(final Object arg1, final Object arg2) {
            return ((Boolean) arg1).booleanValue() || ((Boolean) arg2).booleanValue();
        }
    };

    private static final Map<String, Operator> OPERATORS = new HashMap<String, Operator>();

    static {
        OPERATORS.put("=", new Operator() {

            /**
             * "EQ" operator switch on.
             * @param c
             */
            public void process(final Context c) {
                c.push(F_EQ);
            }
        });
        OPERATORS.put("not", new Operator() {

            /**
             * "NOT" operator switch on.
             * @param c
             */
            public void process(final Context c) {
                // The placeholder keeps the arg1-function-arg2 shape for this unary operator;
                // F_NOT ignores it.
                c.push("42");
                c.push(F_NOT);
            }
        });
        OPERATORS.put("and", new Operator() {

            /**
             * "AND" operator switch on.
             * @param c
             */
            public void process(final Context c) {
                // Reducing first makes and/or evaluate strictly left to right with equal
                // precedence, so "a and b or c" means "(a and b) or c".
                c.eval();
                c.push(F_AND);
            }
        });
        OPERATORS.put("or", new Operator() {

            /**
             * "OR" operator switch on.
             * @param c
             */
            public void process(final Context c) {
                c.eval();
                c.push(F_OR);
            }
        });
        OPERATORS.put("(", new Operator() {

            /**
             * "(" operator switch on.
             * @param c
             */
            public void process(final Context c) {
                c.push(Context.EVAL_STOP);
            }
        });
        OPERATORS.put(")", new Operator() {

            /**
             * ")" operator switch on.
             * @param c
             */
            public void process(final Context c) {
                // Reduces the bracketed part, then drops the marker beneath the result.
                c.eval();
                Object result = c.pop();
                c.pop();
                c.push(result);
            }
        });
    }

    /**
     * Parser class which allows transformation of condition into set of tokens.
     */
    public static class Parser implements Enumeration<String> {

        private String src;
        private int i;

        public Parser(final String str) {
            this.src = str;
            // Skipping leading whitespace keeps hasMoreElements false for blank input.
            trim();
        }

        public boolean hasMoreElements() {
            return i < src.length();
        }

        /**
         * Return next token
         * @return
         */
        public String nextElement() {
            // Parentheses and "=" are always one-character tokens and also end a word, so "a=b"
            // yields "a", "=", "b". Words such as "and" and "not" must be set apart by whitespace
            // or parentheses.
            int start = i;
            for (;i < src.length(); i++) {
                char c = src.charAt(i);
                if (special(c)) {
                    if (i == start) {
                        i++;
                    }
                    break;
                } else if (separator(c)) {
                    break;
                }
            }
            String result = src.substring(start, i);
            trim();
            return result;
        }

        private void trim() {
            while (i < src.length() && separator(src.charAt(i))) {
                i++;
            }
        }

        private static boolean separator(final char c) {
            return c == ' '
                    || c == '\t'
                    || c == '\n'
                    || c == '\r';
        }

        private static boolean special(final char c) {
            return c == '('
                    || c == ')'
                    || c == '=';
        }
    }
}
