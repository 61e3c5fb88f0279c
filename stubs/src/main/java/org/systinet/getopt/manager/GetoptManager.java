/*
 * Stand-in for the outside option library (org.systinet.getopt.manager): parses short (-c) and
 * long (--console) options and calls the handler's methods by name, in command-line order.
 */
package org.systinet.getopt.manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GetoptManager {

    /** Argument modes: none, optional (the next word when it is not an option), required. */
    public static final int NO_ARGUMENT = 0;
    public static final int OPTIONAL_ARGUMENT = 1;
    public static final int REQUIRED_ARGUMENT = 2;

    /** Codes handed to the error handler. */
    public static final int ERR_UNKNOWN_OPTION = 1;
    public static final int ERR_MISSING_ARGUMENT = 2;
    public static final int ERR_STRAY_ARGUMENT = 3;

    private final String programName;
    private final String[] args;
    private final Object handler;
    private final String errorHandlerMethodName;
    private final Map<String, Option> options = new HashMap<String, Option>();

    private static class Option {
        final int argMode;
        final String methodName;

        Option(int argMode, String methodName) {
            this.argMode = argMode;
            this.methodName = methodName;
        }
    }

    public GetoptManager(String programName, String[] args, Object handler, String errorHandlerMethodName) {
        this.programName = programName;
        this.args = args;
        this.handler = handler;
        this.errorHandlerMethodName = errorHandlerMethodName;
    }

    public void addOption(char shortOpt, int argMode, String handlerMethodName) {
        options.put("-" + shortOpt, new Option(argMode, handlerMethodName));
    }

    public void addOption(String longOpt, int argMode, String handlerMethodName) {
        options.put("--" + longOpt, new Option(argMode, handlerMethodName));
    }

    /**
     * Calls the handler of each option as it comes. An unknown option, a missing required argument
     * or a word that belongs to no option goes to the error handler, with the word's index.
     */
    public void process() {
        for (int i = 0; i < args.length; i++) {
            String word = args[i];
            String name = word;
            String value = null;
            int eq = word.indexOf('=');
            if (word.startsWith("--") && eq > 0) {
                name = word.substring(0, eq);
                value = word.substring(eq + 1);
            }
            Option option = word.startsWith("-") ? options.get(name) : null;
            if (option == null) {
                error(word.startsWith("-") ? ERR_UNKNOWN_OPTION : ERR_STRAY_ARGUMENT, i);
                continue;
            }
            if (value == null && option.argMode != NO_ARGUMENT && i + 1 < args.length) {
                String next = args[i + 1];
                if (option.argMode == REQUIRED_ARGUMENT || !next.startsWith("-")) {
                    value = next;
                    i++;
                }
            }
            if (value == null && option.argMode == REQUIRED_ARGUMENT) {
                error(ERR_MISSING_ARGUMENT, i);
                continue;
            }
            call(option.methodName, new Class[] {String.class}, value);
        }
    }

    private void error(int code, int index) {
        call(errorHandlerMethodName, new Class[] {int.class, int.class}, code, index);
    }

    private void call(String methodName, Class[] types, Object... values) {
        try {
            Method m = handler.getClass().getMethod(methodName, types);
            m.invoke(handler, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(programName + ": " + methodName, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(programName + ": " + methodName, e);
        }
    }
}
