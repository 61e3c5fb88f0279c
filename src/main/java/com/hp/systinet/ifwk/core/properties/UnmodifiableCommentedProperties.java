/*
 * Read-only facade over another CommentedProperties: reads, stores, comment lookups and toString
 * go to the wrapped instance, while setProperty, load, put, remove, putAll, clear, merge and the
 * comment setters throw UnsupportedOperationException. The constructor only calls super() and
 * keeps the reference, and no path here adds entries to the inherited table. Collection views are
 * wrapped with Collections.unmodifiable* so callers cannot modify through them.
 */
package com.hp.systinet.ifwk.core.properties;

import com.hp.systinet.configuration.filter.PropertyFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unmodifiable Commented Properties. It wraps existing properties to create
 * unmodifiable views.
 */
public class UnmodifiableCommentedProperties extends CommentedProperties {
    /**
     * Target of every delegated call; if null, each delegating method throws NullPointerException.
     */
    private CommentedProperties properties;

    public UnmodifiableCommentedProperties (CommentedProperties properties) {
        super();
        this.properties = properties;
    }

    /**
     * The three-argument setProperty and put also throw, so the view has no path for writing
     * values.
     */
    public synchronized Object setProperty(String key, String value) {
        throw new UnsupportedOperationException();
    }

    public synchronized void load(InputStream inStream) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * @deprecated
     */
    public synchronized void save(OutputStream out, String comments) {
        //if the source parent properties instance is synchronized
        //then it protects the OutputStream -- safe
        properties.save(out, comments);
    }

    /**
     * Writes the wrapped instance's contents to the stream; the stream is left open for the
     * caller.
     */
    public synchronized void store(OutputStream out, String comments)
    throws IOException {
        properties.store(out, comments);
    }

    public synchronized void loadFromXML(InputStream in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
        properties.storeToXML(os, comment);
    }

    public synchronized void storeToXML(OutputStream os, String comment,
                           String encoding) throws IOException {
        properties.storeToXML(os, comment, encoding);
    }

    /**
     * Defaults and lookup rules are whatever the wrapped instance applies; nothing is added here.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Enumeration<?> propertyNames() {
        return properties.propertyNames();
    }

    public void list(PrintStream out) {
        properties.list(out);
    }

    public void list(PrintWriter out) {
        properties.list(out);
    }

    /**
     * Counts the wrapped entries, not those of the inherited table.
     */
    public int size() {
        return properties.size();
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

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
     * Rejected like the other Hashtable mutators, because the view itself holds no entries.
     */
    protected void rehash() {  //from Hashtable
        throw new UnsupportedOperationException();
    }

    public Object put(Object key, Object value) {  //from Hashtable
        throw new UnsupportedOperationException();
    }

    public Object remove(Object key) {  //from Hashtable
        throw new UnsupportedOperationException();
    }

    public void putAll(Map<? extends Object, ? extends Object> t) {  //from Hashtable
        throw new UnsupportedOperationException();
    }

    public void clear() {   //from Hashtable
        throw new UnsupportedOperationException();
    }

    public Object clone() {   //from Hashtable
        throw new UnsupportedOperationException();
    }

    public String toString() {   //from Hashtable
         return properties.toString();
    }

    /**
     * Unmodifiable wrapper: add or remove calls on the returned set throw
     * UnsupportedOperationException.
     */
    public Set<Object> keySet() {   //from Hashtable
        return Collections.unmodifiableSet(properties.keySet());
    }

    public Set<Map.Entry<Object,Object>> entrySet() {    //from Hashtable
        return Collections.unmodifiableSet(properties.entrySet());
    }

    public Collection<Object> values() {   //from Hashtable
        return Collections.unmodifiableCollection(properties.values());
    }

    /**
     * Equality and hashCode both go to the wrapped object, so they stay consistent with each
     * other.
     */
    public boolean equals(Object o) {   //from Hashtable
        return properties.equals(o);
    }

    public int hashCode() {   //from Hashtable
        return properties.hashCode();
    }

    /**
     * The lock taken is this view's monitor, not the wrapped instance's.
     */
    public synchronized String getPropertyComment(String key) {
        return properties.getPropertyComment(key);
    }

    public synchronized String setPropertyComment(String key, String comment) {
        throw new UnsupportedOperationException();
    }

    public synchronized String getLastComment() {
        return properties.getLastComment();
    }

    public synchronized String setLastComment(String lastComment) {
        throw new UnsupportedOperationException();
    }

    public synchronized Object setProperty(String key, String value, String comment) {
        throw new UnsupportedOperationException();
    }

    /**
     * Overload for String keys; it goes to the same wrapped lookup as get(Object).
     */
    public Object get(String name) {
        return properties.get(name);
    }

    public synchronized void merge(CommentedProperties props, boolean overwriteValues) {
        throw new UnsupportedOperationException();
    }

    public synchronized void merge(Map props, boolean overwriteValues) {
        throw new UnsupportedOperationException();
    }

    /**
     * Filtered loading is blocked like the other load methods.
     */
    public void load(InputStream in, PropertyFilter filter) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void store(OutputStream out) throws IOException {
        properties.store(out);
    }

    /**
     * The filter is applied by the wrapped instance while it writes.
     */
    public void store(OutputStream out, PropertyFilter filter) throws IOException {
        properties.store(out, filter);
    }

    /**
     * Package-private; the unmodifiable wrapper keeps callers in the package from reordering the
     * wrapped name list through the view.
     */
    List getOrderedPropertyNames() {
        return Collections.unmodifiableList(properties.getOrderedPropertyNames());
    }
}
