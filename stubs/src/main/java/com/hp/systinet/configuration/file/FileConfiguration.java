/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A configuration kept in an XML file of property elements:
 *   <configuration>
 *     <property name="a" value="1"/>
 *     <property name="b" scope="s" value="2"/>       (a scope other than the default)
 *     <property name="c" source="file:/..."/>         (a binary value, kept at its source URL)
 *   </configuration>
 */
package com.hp.systinet.configuration.file;

import com.hp.systinet.configuration.BinaryValueHolder;
import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.util.BinaryValueHolderImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileConfiguration implements Configuration {

    private static final String ELEMENT_ROOT = "configuration";
    private static final String ELEMENT_PROPERTY = "property";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_SCOPE = "scope";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_SOURCE = "source";

    private final File file;

    /**
     * Scopes in the order they were first used; names sorted within each scope.
     */
    private final Map<Scope, Map<String, Object>> properties = new LinkedHashMap<Scope, Map<String, Object>>();

    /**
     * An empty configuration with no file behind it.
     */
    public FileConfiguration() {
        this(null);
    }

    /**
     * Does no I/O; load reads the file.
     */
    public FileConfiguration(File file) {
        this.file = file;
    }

    protected static Scope defaultScope() {
        return ConfigurationScopeFactory.instance().getDefaultScope();
    }

    public Object getProperty(String name) {
        return getProperty(defaultScope(), name);
    }

    /**
     * A binary value reads as its bytes.
     */
    public Object getProperty(Scope scope, String name) {
        Object value = getUnprocessedProperty(new GetCommand(scope, name));
        return value instanceof BinaryValueHolder ? ((BinaryValueHolder) value).getBytes() : value;
    }

    /**
     * The stored object, a BinaryValueHolder for a binary value.
     */
    public Object getUnprocessedProperty(GetCommand command) {
        Map<String, Object> scoped = properties.get(command.getScope());
        return scoped == null ? null : scoped.get(command.getName());
    }

    public void setProperty(String name, Object value) {
        setProperty(defaultScope(), name, value);
    }

    public void setProperty(Scope scope, String name, Object value) {
        Map<String, Object> scoped = properties.get(scope);
        if (scoped == null) {
            scoped = new TreeMap<String, Object>();
            properties.put(scope, scoped);
        }
        scoped.put(name, value);
    }

    public void removeProperty(String name) {
        removeProperty(defaultScope(), name);
    }

    public void removeProperty(Scope scope, String name) {
        Map<String, Object> scoped = properties.get(scope);
        if (scoped != null) {
            scoped.remove(name);
        }
    }

    public void clear() {
        properties.clear();
    }

    /**
     * Walks a copy, so the processor may change this configuration.
     */
    public void iterateAll(PropertyCallbackProcessor processor) {
        for (Map.Entry<Scope, Map<String, Object>> scoped : properties.entrySet()) {
            for (Map.Entry<String, Object> p : new ArrayList<Map.Entry<String, Object>>(scoped.getValue().entrySet())) {
                processor.onProperty(scoped.getKey(), p.getKey(), p.getValue());
            }
        }
    }

    /**
     * Adds the file's properties that the filter keeps; a null filter keeps all.
     */
    public void load(PropertyFilter filter) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList nodes = doc.getElementsByTagName(ELEMENT_PROPERTY);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String name = e.getAttribute(ATTR_NAME);
                Scope scope = ConfigurationScopeFactory.instance().getScope(e.getAttribute(ATTR_SCOPE));
                Object value = e.hasAttribute(ATTR_SOURCE)
                        ? new BinaryValueHolderImpl(new URL(file.toURI().toURL(), e.getAttribute(ATTR_SOURCE)))
                        : loadValue(name, e.getAttribute(ATTR_VALUE));
                if (filter != null) {
                    value = filter.process(name, value);
                }
                if (value != null) {
                    setProperty(scope, name, value);
                }
            }
        } catch (ConfigurationException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationException("Cannot read the configuration file " + file, e);
        }
    }

    /**
     * The value as it is kept in memory; subclasses decode it here.
     */
    protected Object loadValue(String name, String value) {
        return value;
    }

    /**
     * The value as it is written to the file; subclasses encode it here.
     */
    protected String saveValue(String name, String value) {
        return value;
    }

    public void save(PropertyFilter filter) {
        save(file, filter);
    }

    /**
     * Writes what the filter keeps (all for a null filter), creating missing folders. The bytes of
     * a binary value are written beside the file, and the file refers to them.
     */
    public void save(File target, PropertyFilter filter) {
        try {
            File dir = target.getAbsoluteFile().getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ELEMENT_ROOT);
            doc.appendChild(root);
            for (Map.Entry<Scope, Map<String, Object>> scoped : properties.entrySet()) {
                for (Map.Entry<String, Object> p : scoped.getValue().entrySet()) {
                    String name = p.getKey();
                    Object value = filter == null ? p.getValue() : filter.process(name, p.getValue());
                    if (value == null) {
                        continue;
                    }
                    Element e = doc.createElement(ELEMENT_PROPERTY);
                    e.setAttribute(ATTR_NAME, name);
                    if (!scoped.getKey().equals(defaultScope())) {
                        e.setAttribute(ATTR_SCOPE, scoped.getKey().getName());
                    }
                    if (value instanceof BinaryValueHolder) {
                        File data = new File(target.getAbsolutePath() + "." + name);
                        Files.write(data.toPath(), ((BinaryValueHolder) value).getBytes());
                        e.setAttribute(ATTR_SOURCE, data.getName());
                    } else {
                        e.setAttribute(ATTR_VALUE, saveValue(name, String.valueOf(value)));
                    }
                    root.appendChild(e);
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            try (OutputStream out = new FileOutputStream(target)) {
                t.transform(new DOMSource(doc), new StreamResult(out));
            }
        } catch (ConfigurationException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationException("Cannot write the configuration file " + target, e);
        }
    }
}
