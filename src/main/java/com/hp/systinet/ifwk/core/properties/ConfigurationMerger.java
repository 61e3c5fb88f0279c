/*
 * Static helpers that copy properties into configuration objects. Two merge methods copy a
 * CommentedProperties or a plain map into a ConfigurationFacade key by key, with optional
 * overwrite. Two copy every scoped property from one Configuration to another, one through a
 * filter and one that then applies removals. The last runs a three-way merge of remote values into
 * a local file configuration against a backup base, and records local deletions in a separate
 * configuration.
 */
package com.hp.systinet.ifwk.core.properties;

import com.hp.systinet.configuration.BinaryValueHolder;
import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.ConfigurationFacade;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.util.BinaryValueHolderImpl;
import com.hp.systinet.ifwk.L10nIFWK;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationMerger {

    private static final Log log = LogFactory.getLog(ConfigurationMerger.class);

    /**
     * Walks the source in its stored order and copies raw values, so ${} references stay
     * unresolved. When overwriteValues is false, keys cfg already has are skipped. Comments are
     * not copied.
     */
    public static void merge(CommentedProperties src, ConfigurationFacade cfg, boolean overwriteValues) {
        for (Iterator i = src.getOrderedPropertyNames().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (!overwriteValues && cfg.getProperty(key) != null) {
                continue;
            }
            String value = src.getNonSubstProperty(key);
            if (value != null) {
                cfg.setProperty(key, value);
            }
        }
    }

    /**
     * Keys are visited in sorted order and must be mutually comparable Strings. The filtered value
     * is stored, and a key whose filtered value is null is skipped.
     */
    public static void merge(Map<Object, Object> src, ConfigurationFacade cfg, PropertyFilter filter, boolean overwriteValues) {
        for (Iterator i = new TreeSet(src.keySet()).iterator(); i.hasNext();) {
            String key = (String) i.next();
            String value = (String)src.get(key);
            if (filter != null) {
                value = filter.process(key, value);
            }
            if (value != null && (overwriteValues || cfg.getProperty(key) == null)) {
                cfg.setProperty(key, value);
            }
        }
    }

    /**
     * Copies each property to dst under the same scope. The filter may change a value or drop it
     * by returning null.
     */
    public static void merge(Configuration src, final Configuration dst, ScopeFactory sf,
                             final PropertyFilter filter) {
        src.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                if (filter != null) {
                    value =  filter.process(name, value);
                }
                if (value != null) {
                    dst.setProperty(scope, name, value);
                }
            }
        });
    }

    /**
     * Sets everything from src first, then removes every property listed in removedProperties, so
     * a property present in both ends up removed from dst.
     */
    public static void merge(Configuration src, final Configuration removedProperties, final Configuration dst) {
        src.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                dst.setProperty(scope, name, value);
            }
        });
        removedProperties.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                dst.removeProperty(scope, name);
            }
        });
    }

    /**
     * For each remote property, backup is the common base and local is the copy that gets written.
     * The remote value is applied only when local still equals backup, remote differs from backup
     * and remote is non-null. A local deletion (local differs from backup and is null) is recorded
     * as "remove" in removedProps. Example: with backup x=1, local x absent and remote x=2, local
     * is not written and removedProps gets x=remove.
     */
    public static void merge(Configuration remote, final FileConfiguration backup, final FileConfiguration local,
                             final PropertyFilter filter, final FileConfiguration removedProps
    ) {
        remote.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                Object remoteVal;
                Object backupVal;
                Object localVal;
                boolean localChange;
                boolean localDelete;
                boolean remoteChange;
                // For binary values the unprocessed holders are read and their bytes compared, so
                // equality depends on content and not on the holder objects.
                if (value instanceof BinaryValueHolderImpl) {
                    remoteVal = ((BinaryValueHolder)value).getBytes();
                    Object unprocessedBackup = backup.getUnprocessedProperty(new GetCommand(scope, name));
                    try {
                        backupVal = unprocessedBackup instanceof BinaryValueHolderImpl ? ((BinaryValueHolder)unprocessedBackup).getBytes() : unprocessedBackup;
                    } catch (ConfigurationException e) {
                        // When the backup bytes cannot be read, the failure is logged and the
                        // backup is treated as absent.
                        log.warn(new L10nIFWK("configuration.error-loading-bvalue", name, ((BinaryValueHolderImpl)unprocessedBackup).getSource()), e);
                        backupVal = null;
                    }
                    Object unprocessedLocal = local.getUnprocessedProperty(new GetCommand(scope, name));
                    localVal = unprocessedLocal instanceof BinaryValueHolderImpl ? ((BinaryValueHolder)unprocessedLocal).getBytes() : unprocessedLocal;
                    remoteVal = filter != null ? filter.process(name, remoteVal) : remoteVal;
                    localChange = !equalsP(localVal, backupVal);
                    localDelete = localChange && localVal == null;
                    remoteChange = !equalsP(remoteVal, backupVal);
                    // After the comparisons, remoteVal goes back to the unfiltered holder, so
                    // local stores the holder itself rather than its bytes.
                    remoteVal = value;
                } else {
                    remoteVal = value;
                    backupVal = backup.getProperty(scope, name);
                    localVal = local.getProperty(scope, name);
                    remoteVal = filter != null ? filter.process(name, remoteVal) : remoteVal;
                    localChange = !equalsP(localVal, backupVal);
                    localDelete = localChange && localVal == null;
                    remoteChange = !equalsP(remoteVal, backupVal);
                }
                if (!localChange && remoteChange && remoteVal != null) {
                    local.setProperty(scope, name, remoteVal);
                }
                if (localDelete) {
                    removedProps.setProperty(scope, name, "remove");
                }
            }
        });


    }

    /**
     * Objects.deepEquals compares byte arrays by content and treats two nulls as equal.
     */
    private static boolean equalsP(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

}
