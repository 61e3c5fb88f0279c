/*
 * Presents a Properties object as a read-only Properties. Reads, store and list calls are
 * forwarded to the wrapped instance, and every method here that would change content throws
 * UnsupportedOperationException. The key, entry and value views are wrapped in Collections'
 * unmodifiable views, so removal through them is refused as well. The wrapped object is held by
 * reference, so the view follows it.
 */
package com.hp.systinet.ifwk.core.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 * Unmodifiable Properties. It wraps existing properties to create unmodifiable views, like
 * UnmodifiableCommentedProperties does for commented properties.
 */
public class UnmodifiableProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    /**
     * All reads go to this object. Mutators throw, so the inherited table stays empty.
     */
    private java.util.Properties properties;

    /**
     * A live view: later changes made through the wrapped instance show up here.
     */
    public UnmodifiableProperties(java.util.Properties properties) {
        // The inherited table and its defaults stay empty; none of the reads here consult them.
        super();
        this.properties = properties;
    }

    /**
     * Throws instead of returning the previous value, so no entry can be added or replaced.
     */
    public synchronized Object setProperty(String key, String value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each of the three load variants throws before touching the stream or reader, since loading
     * would add entries.
     */
    public synchronized void load(InputStream inStream) throws IOException {
        throw new UnsupportedOperationException();
    }

    public synchronized void load(Reader reader) throws IOException {
        throw new UnsupportedOperationException();
    }

    public synchronized void loadFromXML(InputStream in) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Storing only writes content out, so it is forwarded and writes the wrapped object's entries.
     */
    public void store(OutputStream out, String comments) throws IOException {
        properties.store(out, comments);
    }

    public void storeToXML(OutputStream os, String comment) throws IOException {
        properties.storeToXML(os, comment);
    }

    /**
     * The wrapped object's own defaults still apply, because the lookup runs on that object.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Includes the keys of the wrapped object's defaults, as Properties.propertyNames does.
     */
    public Enumeration<?> propertyNames() {
        return properties.propertyNames();
    }

    /**
     * Wrapped so that the returned set refuses changes.
     */
    public Set<String> stringPropertyNames() {
        return Collections.unmodifiableSet(properties.stringPropertyNames());
    }

    public void list(PrintStream out) {
        properties.list(out);
    }

    public void list(PrintWriter out) {
        properties.list(out);
    }

    public int size() {
        return properties.size();
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * Enumerations offer no removal, so keys and elements are returned as they come.
     */
    public Enumeration<Object> keys() {
        return properties.keys();
    }

    public Enumeration<Object> elements() {
        return properties.elements();
    }

    public boolean contains(Object value) {
        return properties.contains(value);
    }

    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    public Object get(Object key) {
        return properties.get(key);
    }

    /**
     * put, remove, putAll and clear are the Hashtable mutators; each throws so that no route
     * changes the content.
     */
    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map<? extends Object, ? extends Object> t) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * Cloning is refused: no copy of this view is produced.
     */
    public Object clone() {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        return properties.toString();
    }

    /**
     * Hashtable views allow removal directly and through their iterators, which the unmodifiable
     * wrapper blocks.
     */
    public Set<Object> keySet() {
        return Collections.unmodifiableSet(properties.keySet());
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return Collections.unmodifiableSet(properties.entrySet());
    }

    public Collection<Object> values() {
        return Collections.unmodifiableCollection(properties.values());
    }

    /**
     * Both delegate, so a view equals and hashes like the Properties it wraps when called on the
     * view.
     */
    public boolean equals(Object o) {
        return properties.equals(o);
    }

    public int hashCode() {
        return properties.hashCode();
    }
}
