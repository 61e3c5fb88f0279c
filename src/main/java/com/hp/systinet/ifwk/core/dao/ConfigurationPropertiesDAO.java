package com.hp.systinet.ifwk.core.dao;

import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;

/**
 * Provides an API to access configuration properties.
 */
public interface ConfigurationPropertiesDAO {
    /**
     * Saves configuration properties.
     *
     * @param props The properties to be saved.
     */
    void save(CommentedProperties props);

    /**
     * Saves configuration properties according to property filter/filters.<br>
     *
     * <ul>
     * <li>If password encryption is enabled and the properties contain the passphrase, password
     * properties are encrypted.</li>
     * <li>Depending on filter/filters some properties will be not stored.</li>
     * </ul>
     *
     * @param props  The properties to be saved.
     * @param filter Property filter instance, null if no filtering.
     * @param reset  True if persistent storage will contains <b>only</b> properties
     *               returned from filter, otherwise false.
     */
    void save(CommentedProperties props, PropertyFilter filter, boolean reset);

    /**
     * Loads configuration properties.
     *
     * @return the configuration properties.
     */
    CommentedProperties load();

    /**
     * Loads configuration properties and decrypts encrypted passwords.
     *
     * @param ignoreDecryptErrors if true, decryption errors are ignored.
     * @return the configuration properties.
     */
    CommentedProperties load(boolean ignoreDecryptErrors);

    /**
     * Checks if source of the properties is available.
     *
     * @return {@code true} if the source is available.
     */
    boolean isSourceAvailable();
}
