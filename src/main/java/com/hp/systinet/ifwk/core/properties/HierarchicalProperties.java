/*
 * Layers this object's own table (the child) over a parent Properties, so that reads see child
 * entries first and fall back to the parent. Lookups such as getProperty, get, contains,
 * containsKey and isEmpty query the child and then the parent. The overridden put writes only to
 * the child, so the parent is not changed through it. Key enumerations come from the inner
 * MergedEnumeration, which yields the child's keys and then the parent keys the child does not
 * shadow. Size, entry views, value views, listing, storing, cloning and equality all throw
 * UnsupportedOperationException.
 */
package com.hp.systinet.ifwk.core.properties;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

/**
 * Hierarchical properties consist of child and parent. Some kind of view is exposed
 * that merges parent and child into single structure. It allows easier orientation
 * in hierarchical configurations.
 */
public class HierarchicalProperties extends Properties {
    /**
     * Fallback source for every lookup the child cannot answer; it is dereferenced without a
     * check, so a null parent makes each fallback throw NullPointerException.
     */
    private Properties parent;

    public HierarchicalProperties (Properties parent) {
        super();
        this.parent = parent;
    }

    /**
     * @deprecated
     */
    public synchronized void save(OutputStream out, String comments) {
        throw new UnsupportedOperationException();
    }

    public synchronized void store(OutputStream out, String comments)
    throws IOException {
        throw new UnsupportedOperationException();
    }

    public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
        throw new UnsupportedOperationException();
    }

    public synchronized void storeToXML(OutputStream os, String comment,
                           String encoding) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * A null from the child means the key is absent or its value is not a String, and the parent
     * is asked instead; with child {a=1} and parent {a=2,b=3}, "a" gives "1" and "b" gives "3".
     */
    public String getProperty(String key) {
        String result = super.getProperty(key);
        return result != null ? result : parent.getProperty(key);
    }

    /**
     * The default goes only to the parent, so it is returned only when neither the child nor the
     * parent resolves the key.
     */
    public String getProperty(String key, String defaultValue) {
        String result = super.getProperty(key);
        return result != null ? result : parent.getProperty(key, defaultValue);
    }

    public Enumeration<?> propertyNames() {
        // isFromChild must test the child's own table through super; the overridden containsKey
        // also checks the parent, so it would report every parent key as shadowed and drop them
        // all.
        return new MergedEnumeration(parent.propertyNames(), super.propertyNames()) {
            protected boolean isFromChild(Object key) {
                return HierarchicalProperties.super.containsKey(key);
            }
        };
    }

    public void list(PrintStream out) {
        throw new UnsupportedOperationException();
    }

    public void list(PrintWriter out) {
        throw new UnsupportedOperationException();
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public boolean isEmpty() {
        return super.isEmpty() && parent.isEmpty();
    }

    public Enumeration<Object> keys() {
        return new MergedEnumeration(parent.keys(), super.keys()) {
            protected boolean isFromChild(Object key) {
                return HierarchicalProperties.super.containsKey(key);
            }
        };
    }

    public Enumeration<Object> elements() {
        throw new UnsupportedOperationException();
    }

    public boolean contains(Object value) {
        return super.contains(value) || parent.contains(value);
    }

    public boolean containsValue(Object value) {
        return super.containsValue(value) || parent.containsValue(value);
    }

    public boolean containsKey(Object key) {
        return super.containsKey(key) || parent.containsKey(key);
    }

    public Object get(Object key) {
        Object result = super.get(key);
        return result != null ? result : parent.get(key);
    }

    /**
     * Stores into the child only. Returns the child's previous value or, if it had none, the
     * parent's value, which is what this view showed for the key before the call.
     */
    public Object put(Object key, Object value) {
        Object result = super.put(key, value);
        return result != null ? result : parent.get(key);
    }

    public Object clone() {   //from Hashtable
        throw new UnsupportedOperationException();
    }

    /**
     * A fresh copy of the keys, so editing the returned set changes neither table; keys present in
     * both tables appear once.
     */
    public Set<Object> keySet() {   //from Hashtable
        //create new HashSet and put all keys of this and the parent
        Set keySet = new HashSet();
        keySet.addAll(super.keySet());
        keySet.addAll(parent.keySet());
        return keySet;
    }

    public Set<Map.Entry<Object, Object>> entrySet() {    //from Hashtable
        throw new UnsupportedOperationException();
    }

    public Collection<Object> values() {   //from Hashtable
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object o) {   //from Hashtable
        throw new UnsupportedOperationException();
    }

    public int hashCode() {   //from Hashtable
        throw new UnsupportedOperationException();
    }


    public abstract class MergedEnumeration<T> implements Enumeration<Object> {
        private Enumeration<?> parent;
        private Enumeration<?> child;
        /**
         * Look-ahead slot holding a parent element already read and found unshadowed until
         * nextElement hands it out; null means nothing is buffered.
         */
        private T savedNextElement;

        /**
         * An enumeration merged of one or two other enumerations intended for HierarchicalProperties.
         * It can be used by end-user.
         *
         * @param parent enumeration of parent element
         * @param child enumeration of child element
         */
        public MergedEnumeration(Enumeration<?> parent, Enumeration<?> child) {
            this.parent = parent;
            this.child = child;
        }

        /**
         * Repeated calls do not consume parent elements, because the prefetched one stays buffered
         * until nextElement returns it.
         */
        public boolean hasMoreElements() {
            //asymmetric semantics! checks duplicites only for parent!
            if (child.hasMoreElements()) return true;
            if (savedNextElement == null) skipDuplicates();
            return savedNextElement != null;
        }

        public Object nextElement() {
            //asymmetric semantics! checks duplicites only for parent!
            Object result;
            // All child elements come out before any parent element, and they are not checked for
            // duplicates.
            if (child.hasMoreElements()) {
                result = child.nextElement();
            } else {
                if (savedNextElement == null) skipDuplicates();
                if (savedNextElement == null) throw new NoSuchElementException();
                result = savedNextElement;
                savedNextElement = null;
            }
            return result;
        }

        /**
         * With child {a} and parent {a,b}: reading a finds it shadowed and clears the slot, then
         * reading b leaves b buffered; an exhausted parent leaves the slot null.
         */
        private void skipDuplicates() {
            while (parent.hasMoreElements()) {
                savedNextElement = (T) parent.nextElement();
                if (!isFromChild(savedNextElement)) break;
                savedNextElement = null;
            }
        }

        protected abstract boolean isFromChild(T key);
    }


}
