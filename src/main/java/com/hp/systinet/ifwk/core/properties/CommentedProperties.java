/*
 * A Properties subclass that keeps, for each key, the comment and blank lines that came before it
 * in the file, the order in which keys were first added, and any comment after the last property,
 * so that a file can be loaded and stored again with its layout kept. load parses ISO 8859-1 text
 * itself and attaches the comment text it has gathered to the next key it stores. put records key
 * order, and store writes keys in that order with escaping. getProperty, get(String) and entrySet
 * resolve a value that is wholly a ${name} reference against the stored raw values.
 * getNonSubstProperty and store use raw values. The merge methods fold another
 * CommentedProperties, a plain map, or a three-way backup/remote pair into this instance.
 */
package com.hp.systinet.ifwk.core.properties;

import com.hp.systinet.configuration.filter.PropertyFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class CommentedProperties extends Properties {

    /**
     * Returns the raw comment text as load gathered it: the '#' or '!' lines as written plus one
     * '\n' per blank line, or null when the key has none.
     */
    public synchronized String getPropertyComment(String key) {
        return comments.get(key);
    }

    /**
     * A null comment removes any existing comment. Either way the method returns the comment that
     * was replaced.
     */
    public synchronized String setPropertyComment(String key, String comment) {
        return comment == null ? comments.remove(key) : comments.put(key, comment);
    }

    public synchronized String getLastComment() {
        return lastComment;
    }

    /**
     * Returns the previous trailing comment. Setting null makes store write nothing after the last
     * property.
     */
    public synchronized String setLastComment(String lastComment) {
        String previous = this.lastComment;
        this.lastComment = lastComment;
        return previous;
    }

    /**
     * Only the first put of a key appends it to propertyOrder, so giving a key a new value keeps
     * its stored position. The key must be a String or the cast throws ClassCastException. indexOf
     * is a linear scan of the list.
     */
    public synchronized Object put(Object key, Object value) {
        String sKey = (String)key;
        int existingOrder = propertyOrder.indexOf(sKey);
        if (existingOrder == -1) {
            propertyOrder.add(sKey);
        }
        return super.put(key, value);
    }

    /**
     * Properties.setProperty goes through put, so the key is ordered. A null comment clears any
     * comment the key already had.
     */
    public synchronized Object setProperty(String key, String value, String comment) {
        Object previous = setProperty(key, value);
        setPropertyComment(key, comment);
        return previous;
    }

    /**
     * Reads the raw value (Properties defaults included) and then resolves a whole-value ${name}.
     * The lookup map reads stored values directly, so only one level is resolved: with a="${b}"
     * and b="${c}", getProperty("a") returns "${c}".
     */
    public String getProperty(String name) {
        String value = super.getProperty(name);
        return (String) substValue(value, new AbstractMap(){
            public Object get(Object key) {
                return CommentedProperties.super.get(key);
            }
        });
    }

    /**
     * Skips ${} resolution, so the merge methods copy references as written rather than their
     * resolved values.
     */
    protected String getNonSubstProperty(String name) {
        return super.getProperty(name);
    }

    /**
     * This overloads Hashtable.get(Object) instead of overriding it, so only calls whose argument
     * is typed String get substitution.
     */
    public Object get(String name) {
        return substValue(super.get(name), new AbstractMap(){
            public Object get(Object key) {
                return CommentedProperties.super.get(key);
            }
        });
    }

    /**
     * Values, comments and order are cleared together so they stay in step. lastComment is left as
     * it is.
     */
    public synchronized void clear() {
        super.clear();
        comments.clear();
        propertyOrder.clear();
    }

    /**
     * Walks the source in its stored order, so keys new to this instance are appended in that
     * order. When overwriteValues is false, a key that already has a value keeps both its value
     * and its comment.
     */
    public synchronized void merge(CommentedProperties props, boolean overwriteValues) {
        for (Iterator i = props.getOrderedPropertyNames().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (!overwriteValues && get(key) != null) {
                continue;
            }
            String value = props.getNonSubstProperty(key);
            if (value != null) {
                setProperty(key, value);
                // A comment this instance already has wins over the source's comment, even when
                // the value is overwritten.
                if (getPropertyComment(key) == null) {
                    String comment = props.getPropertyComment(key);
                    if (comment != null) {
                        setPropertyComment(key, comment);
                    }
                }
            }
        }
    }

    public synchronized void merge(Map<Object, Object> props, boolean overwriteValues) {
        merge(props, null, overwriteValues);
    }

    /**
     * Keys are visited sorted, so newly added keys join propertyOrder alphabetically. Keys must be
     * mutually comparable Strings. The filtered value is stored, and a filter result of null skips
     * the key.
     */
    public synchronized void merge(Map<Object, Object> props, PropertyFilter filter, boolean overwriteValues) {
        for (Iterator i = new TreeSet(props.keySet()).iterator(); i.hasNext();) {
            String key = (String) i.next();
            // A value that is not a String throws ClassCastException here.
            String value = (String) props.get(key);
            if (filter != null) {
                value = filter.process(key, value);
            }
            if (value != null && (overwriteValues || get(key) == null)) {
                setProperty(key, value);
            }
        }
    }

    /**
     * Three-way merge: backup is the common base, remote holds the incoming values and this
     * instance is the local copy. A remote value is applied only where the local value still
     * equals the backup. Example: with backup a=1 and local a=1, remote a=2 sets a to 2; with
     * local a=3, a stays 3. Keys missing from remote are never touched.
     */
    public synchronized void merge(Map<Object, Object> backup, Map<Object, Object> remote, PropertyFilter filter) {

        for (Iterator iterator = new TreeSet(remote.keySet()).iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            String remoteVal = (String)remote.get(key);
            if (filter != null) {
                remoteVal = filter.process(key, remoteVal);
            }
            String backupVal = (String)backup.get(key);
            // When the key is absent both locally and in the backup, this counts as no local
            // change, so a key new in remote is added.
            String localVal = (String)get(key);
            boolean localChange = !equals(localVal, backupVal);
            // A remote value that the filter turns into null leaves the local key in place instead
            // of removing it.
            if (remoteVal != null && !localChange) {
                setProperty(key, remoteVal);
            }
        }
    }

    /**
     * Null-safe comparison: two nulls are equal.
     */
    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public synchronized void load(InputStream in) throws IOException {
        load(in, null);
    }

    /**
     * Parses property lines the way Properties.load does, but keeps comments. Comment and blank
     * lines build up in a buffer that is attached to the next key whose filtered value is
     * non-null, and any text left over at the end becomes lastComment. Existing entries are not
     * cleared first: matching keys are overwritten and new keys are appended after the existing
     * ones.
     */
    public void load(InputStream in, PropertyFilter filter) throws IOException {
        // Read from input stream and detect comments
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "8859_1"));
        StringBuffer comment = new StringBuffer();

        String line;
        while ((line = reader.readLine()) != null) {
            // Non-empty line
            if (line.length() > 0) {
                // keyStart skips leading whitespace. A line made only of whitespace is then
                // treated like an empty line.
                int length = line.length();
                int keyStart = 0;
                for (; keyStart < length; keyStart++) {
                    char keyChar = line.charAt(keyStart);
                    if (!contains(WHITE_SPACE_CHARS, keyChar))
                        break;
                }
                // Line that contains just whitespace
                if (keyStart == length) {
                    // Convert empty line to newline
                    comment.append('\n');
                    continue;
                }

                // The whole line is kept, leading whitespace and marker included, so store writes
                // it back unchanged. This check comes before the continuation handling, so a
                // comment ending in a backslash does not join the next line.
                char firstChar = line.charAt(keyStart);
                if (firstChar == '#' || firstChar == '!') {
                    comment.append(line).append('\n');
                    continue;
                }

                // An unescaped trailing backslash joins the next line: the backslash is dropped
                // and the next line's leading whitespace is stripped. Example: "a=1\" followed by
                // "   2" becomes "a=12". At end of input the line is joined with "".
                while (endsWithABackslash(line)) {
                    String nextLine = reader.readLine();
                    if (nextLine == null)
                        nextLine = "";
                    String loppedLine = line.substring(0, length - 1);
                    // Advance beyond whitespace on new line
                    int startIndex = 0;
                    for (; startIndex < nextLine.length(); startIndex++)
                        if (!contains(WHITE_SPACE_CHARS, nextLine.charAt(startIndex)))
                            break;
                    nextLine = nextLine.substring(startIndex);
                    line = loppedLine + nextLine;
                    length = line.length();
                }

                // Find end of key
                int separatorIndex = keyStart;
                // A backslash skips the character after it, so an escaped separator stays in the
                // key. Example: for "a\=b=c" the scan stops at index 4, giving key "a\=b"
                // (unescaped later to "a=b") and value "c".
                for (; separatorIndex < length; separatorIndex++) {
                    char currentChar = line.charAt(separatorIndex);
                    if (currentChar == '\\')
                        separatorIndex++;
                    else if (contains(KEY_VAL_SPACE_CHARS, currentChar))
                        break;
                }

                // skip whitespace
                int valueStart = separatorIndex;
                for (; valueStart < length; valueStart++)
                    if (!contains(WHITE_SPACE_CHARS, line.charAt(valueStart)))
                        break;

                // skip one '=' or ':' if present
                if (valueStart < length && contains(KEY_VAL_SEPARATOR_CHARS, line.charAt(valueStart))) {
                    valueStart++;
                }

                // skip whitespace
                for (; valueStart < length; valueStart++)
                    if (!contains(WHITE_SPACE_CHARS, line.charAt(valueStart)))
                        break;

                String key = line.substring(keyStart, separatorIndex);
                // A line that holds only a key stores an empty string as its value.
                String value = (separatorIndex < length) ? line.substring(valueStart, length) : "";

                // Convert then store key and value
                key = (unescape(key)).trim();
                value = (unescape(value)).trim();
                // The filter sees the unescaped, trimmed value. A null result drops the key, and
                // the pending comment stays in the buffer for the next key that is stored.
                if (filter != null) {
                    value = filter.process(key, value);
                }
                if (value != null) {
                    put(key, value);
                    if (comment.length() > 0) {
                        setPropertyComment(key, comment.toString());
                        // Reset comment
                        comment = new StringBuffer();
                    }
                }
            } else {
                // Convert empty line to newline
                comment.append('\n');
            }
        }

        // Only a non-empty leftover replaces lastComment, so a file that ends on a property keeps
        // any earlier trailing comment.
        if (comment.length() > 0) {
            // Comment at end of file
            lastComment = comment.toString();
        }
    }

    /**
     * Counts the run of trailing backslashes. An odd count means the last one is not escaped and
     * marks a continuation: one backslash gives count 1 and true, two give count 2 and false (an
     * escaped literal backslash).
     */
    private boolean endsWithABackslash(String line) {
        int count = 0;
        for (int i = line.length() - 1; i >= 0; count++) {
            if (line.charAt(i--) != '\\')
                break;
        }
        return (count % 2) == 1;
    }

    /**
     * The header is not written; the output is the same as store(out), with no header or date
     * line.
     */
    public void store(OutputStream out, String header) throws IOException {
        store(out);
    }

    public void store(OutputStream out) throws IOException {
        store(out, (PropertyFilter)null);
    }

    /**
     * Writes ISO 8859-1 text in propertyOrder, with each key preceded by its comment and
     * lastComment written last. Values are raw, without ${} resolution, so references survive a
     * reload. The writer is flushed but not closed, so the stream stays with the caller.
     */
    public void store(OutputStream out, PropertyFilter filter) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));

        // Ensures a key listed more than once in propertyOrder is written only once.
        Set stored = new HashSet();

        synchronized (this) {
            // First write properties in order
            for (Iterator i = propertyOrder.iterator(); i.hasNext();) {
                String key = (String) i.next();
                if (stored.add(key)) {
                    String comment = getPropertyComment(key);
                    String value = (String)super.get(key);
                    if (filter != null) {
                        value = filter.process(key, value);
                    }
                    // A filtered value of null leaves out both the key and its comment.
                    if (value != null) {
                        // Keys escape every space and values only a leading one, because load ends
                        // a key at the first unescaped space.
                        key = escape(key, true);
                        value = escape(value, false);

                        writeComment(writer, comment);
                        writeln(writer, key + "=" + value);
                    }
                }
            }

            if (lastComment != null)
                writeComment(writer, lastComment);
        }

        writer.flush();
    }

    /**
     * Writes one line per '\n'-separated piece. An empty string writes one blank line, and a
     * trailing '\n' adds no extra line. Example: "# a\n\n" writes "# a" and then "", which is what
     * load gathered from a comment line followed by a blank line.
     */
    private static void writeComment(BufferedWriter out, String s) throws IOException {
        if (s != null) {
            if (s.length() == 0)
                writeln(out, "");
            else {
                int start = 0;
                int newLine;
                while (start < s.length() && (newLine = s.indexOf('\n', start)) != -1) {
                    writeln(out, s.substring(start, newLine));
                    start = newLine + 1;
                }

                if (start < s.length())
                    writeln(out, s.substring(start));
            }
        }
    }

    /**
     * BufferedWriter.newLine writes the platform line separator, not always '\n'.
     */
    private static void writeln(BufferedWriter out, String s) throws IOException {
        out.write(s);
        out.newLine();
    }

    private String unescape(String s) {
        StringBuffer result = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '\\') {
                c = s.charAt(i++);
                if (c == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        c = s.charAt(i++);
                        if ((c >= '0') && (c <= '9'))
                            value = (value << 4) + c - '0';
                        else if ((c >= 'A') && (c <= 'F'))
                            value = (value << 4) + 10 + c - 'A';
                        else if ((c >= 'a') && (c <= 'f'))
                            value = (value << 4) + 10 + c - 'a';
                        else
                            throw new IllegalArgumentException("Malformed unicode character \\uxxxx encoding.");
                    }
                    result.append((char) value);
                    continue;
                } else if (c == 't')
                    c = '\t';
                else if (c == 'r')
                    c = '\r';
                else if (c == 'n')
                    c = '\n';
                else if (c == 'f')
                    c = '\f';
                result.append(c);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private String escape(String s, boolean escapeSpace) {
        StringBuffer result = new StringBuffer(s.length() << 1);

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                if (i == 0 || escapeSpace)
                    result.append('\\');
                result.append(' ');
            } else if (c >= ' ' && c <= '~') {
                if (contains(ESCAPE_CHARS, c))
                    result.append('\\');
                result.append(c);
            } else {
                result.append('\\').append('u');
                // The shifts by 12, 8, 4 and 0 take the four nibbles from high to low.
                result.append(HEX_CHARS[(c >> 12) & 0xf]);
                result.append(HEX_CHARS[(c >> 8) & 0xf]);
                result.append(HEX_CHARS[(c >> 4) & 0xf]);
                result.append(HEX_CHARS[c & 0xf]);
            }
        }
        return result.toString();
    }

    /**
     * A char past the end of the table counts as absent, so each table needs to reach only its
     * largest listed char.
     */
    private static boolean contains(boolean[] lookupTable, char c) {
        return c < lookupTable.length && lookupTable[c];
    }

    /**
     * Builds a boolean table indexed by char code, of length max+1, so contains can test
     * membership by index.
     */
    private static boolean[] createLUT(String characters) {
        char max = 0;
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            if (c > max)
                max = c;
        }
        boolean[] lut = new boolean[max + 1];
        for (int i = 0; i < characters.length(); i++) {
            lut[characters.charAt(i)] = true;
        }
        return lut;
    }

    /**
     * A live read-only view, so later changes to this instance show through. It is package-private
     * and also used by ConfigurationMerger.
     */
    List getOrderedPropertyNames() {
        return Collections.unmodifiableList(propertyOrder);
    }

    /**
     * Entries from this view return substituted values. Removal and all other writes go straight
     * to the underlying table, so propertyOrder and comments are not updated. toArray(T[]) throws.
     */
    public Set<Map.Entry<Object, Object>> entrySet() {
        final Set<Map.Entry<Object, Object>> es = super.entrySet();
        final Map srcMap = new AbstractMap(){
            public Object get(Object key) {
                return CommentedProperties.super.get(key);
            }
        };
        return new Set<Map.Entry<Object, Object>>() {
            public Iterator<Map.Entry<Object, Object>> iterator() {
                final Iterator<Map.Entry<Object, Object>> esIterator = es.iterator();
                return new Iterator<Map.Entry<Object, Object>>() {
                    public Map.Entry<Object, Object> next() {
                        return new SubstitutingEntry<Object, Object>(esIterator.next(), srcMap);
                    }

                    public boolean hasNext() {
                        return esIterator.hasNext();
                    }

                    public void remove() {
                        esIterator.remove();
                    }
                };
            }

            public int size() {
                return es.size();
            }

            public boolean isEmpty() {
                return es.isEmpty();
            }

            public boolean contains(Object o) {
                return es.contains(o);
            }

            // Each raw entry is wrapped so that array elements substitute their values like the
            // iterator's entries do.
            public Object[] toArray() {
                Object[] a = es.toArray();
                for (int i = 0; i < a.length; i++) {
                    a[i] = new SubstitutingEntry<Object, Object>((Map.Entry<Object, Object>) a[i], srcMap);
                }
                return a;
            }

            public <T> T[] toArray(T[] a) {
                throw new UnsupportedOperationException();
            }

            public boolean add(Map.Entry<Object, Object> o) {
                return es.add(o);
            }

            public boolean remove(Object o) {
                return es.remove(o);
            }

            public boolean containsAll(Collection<?> c) {
                return es.containsAll(c);
            }

            public boolean addAll(Collection<? extends Map.Entry<Object, Object>> c) {
                return es.addAll(c);
            }

            public boolean retainAll(Collection<?> c) {
                return es.retainAll(c);
            }

            public boolean removeAll(Collection<?> c) {
                return es.removeAll(c);
            }

            public void clear() {
                es.clear();
            }
        };
    }

    /**
     * Read-only entry wrapper: getValue resolves through substValue against srcMap, and setValue
     * throws. equals, hashCode and toString use the raw entry, so entries compare by their
     * unsubstituted values.
     */
    private static class SubstitutingEntry<K, V> implements Map.Entry<K, V> {
        private Map.Entry<? extends K, ? extends V> entry;
        private Map srcMap;

        private SubstitutingEntry(Map.Entry<? extends K, ? extends V> entry, Map srcMap) {
            this.entry = entry;
            this.srcMap = srcMap;
        }

        SubstitutingEntry(Map.Entry<? extends K, ? extends V> entry) {
            this.entry = entry;
        }

        public K getKey() {
            return entry.getKey();
        }

        public V getValue() {
            return (V) substValue(entry.getValue(), srcMap);
        }

        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }

        public int hashCode() {
            return entry.hashCode();
        }

        public boolean equals(Object o) {
            return entry.equals(o);
        }

        public String toString() {
            return entry.toString();
        }
    }

    // A value of the form ${name} is replaced by the value of name in srcMap, if there is one
    private static Object substValue(Object oVal, Map srcMap) {
        // Only a value that is wholly a reference is replaced: with a="x", "${a}" gives "x", while
        // "p${a}" stays unchanged. A name with no value, or a value that is not a String, is
        // returned as written.
        if (oVal instanceof String) {
            String sVal = (String) oVal;
            if (sVal.startsWith("${") && sVal.endsWith("}")) {
                String substVal = (String)srcMap.get(sVal.substring(2, sVal.length() -1));
                if (substVal != null) {
                    return substVal;
                }
            }
        }
        return oVal;
    }

    /**
     * Map stub: every query reports nothing and every write is ignored. The instances in this
     * class override only get, the one method substValue calls.
     */
    protected static class AbstractMap implements Map {
        public int size() {
            return 0;
        }

        public boolean isEmpty() {
            return false;
        }

        public boolean containsKey(Object key) {
            return false;
        }

        public boolean containsValue(Object value) {
            return false;
        }

        public Object get(Object key) {
            return null;
        }

        public Object put(Object key, Object value) {
            return null;
        }

        public Object remove(Object key) {
            return null;
        }

        public void putAll(Map t) {
        }

        public void clear() {
        }

        public Set keySet() {
            return null;
        }

        public Collection values() {
            return null;
        }

        public Set entrySet() {
            return null;
        }
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Chars that end a key: the separators plus whitespace.
     */
    private static final boolean KEY_VAL_SPACE_CHARS[] = createLUT("=: \t\r\n\f");

    private static final boolean KEY_VAL_SEPARATOR_CHARS[] = createLUT("=:");

    /**
     * Printable chars that escape puts a backslash in front of.
     */
    private static final boolean ESCAPE_CHARS[] = createLUT("\\=: \t\r\n\f#!");

    private static final boolean WHITE_SPACE_CHARS[] = createLUT(" \t\r\n\f");

    /**
     * Raw comment text keyed by property name, in the form getPropertyComment returns.
     */
    protected Map<String, String> comments = new HashMap<String, String>();

    /**
     * Comment and blank lines after the last stored property, written by store after all keys.
     */
    protected String lastComment = null;

    /**
     * Keys in the order they were first added; this order drives store and the CommentedProperties
     * merge.
     */
    protected List<String> propertyOrder = new LinkedList<String>();
}
