/*
 * A build logger that prints a message only when the task that logged it has its name in a static
 * set of enabled names, which starts with "echo". Start and finish events for builds, targets and
 * tasks print nothing. A message containing "PREFIX-ADD:" or "PREFIX-REMOVE:" is not printed; it
 * adds or removes the name found between the last brackets. The set is static, so every instance
 * of this logger shares it.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.util.UTF8Logger;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Task;

public class IfwkLogger extends UTF8Logger {

    /**
     * Container for prefixes to enable.
     */
    protected static Set enabledPrefixes = new HashSet();

    static {
        enabledPrefixes.add("echo");
    }

    public IfwkLogger(OutputStream out, int outputLevel) {
        super(out, outputLevel);
    }

    public void buildStarted(BuildEvent event) {
    }

    public void buildFinished(BuildEvent event) {
    }

    public void targetStarted(BuildEvent event) {
    }

    public void targetFinished(BuildEvent event) {
    }

    public void taskStarted(BuildEvent event) {
    }

    public void taskFinished(BuildEvent event) {
    }

    protected BuildEvent currentEvent;

    public void messageLogged(BuildEvent event) {
        currentEvent = event;
        super.messageLogged(event);
    }

    public void printMessage(String message, PrintStream stream, int priority) {
        if (message.indexOf("PREFIX-ADD:") > -1) {
            enabledPrefixes.add(parseTaskName(message));
        } else if (message.indexOf("PREFIX-REMOVE:") > -1) {
            enabledPrefixes.remove(parseTaskName(message));
        } else {
            // The task is read from the event stored by the latest messageLogged call. Messages
            // whose event has no task are dropped.
            Task task = currentEvent.getTask();
            if (task != null && enabledPrefixes.contains(task.getTaskName())) {
                super.printMessage(message, stream, priority);
            }
        }
    }

    private static String parseTaskName(String message) {
        int left = message.lastIndexOf("[");
        // For example, "PREFIX-ADD:[copy]" gives "copy", because both brackets are found with
        // lastIndexOf.
        return message.substring(left + 1, message.lastIndexOf("]"));
    }
}
