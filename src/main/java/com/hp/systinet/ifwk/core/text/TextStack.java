package com.hp.systinet.ifwk.core.text;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class is collector of all messages which will be displayed
 * to user in one large text.
 */
public class TextStack {
    /**
     * One process-wide instance, handed out by getInstance.
     */
    private static final TextStack stack = new TextStack();
    /**
     * Keeps insertion order and drops repeats. addMessage returns false for a message already
     * present.
     */
    private Set set = new LinkedHashSet();
    public static final String RESOURCE_BUNDLE_MESSAGE_KEY_PREFIX = "FM_";

    private TextStack() {
    }

    public boolean addMessage(String message) {
        return set.add(message);
    }

    public Iterator iterator() {
        return set.iterator();
    }

    public static TextStack getInstance() {
        return stack;
    }

    public int getSize() {
        return set.size();
    }

    public void clear() {
        set.clear();
    }
}
