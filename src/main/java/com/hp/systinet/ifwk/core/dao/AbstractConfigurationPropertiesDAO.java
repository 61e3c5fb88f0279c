package com.hp.systinet.ifwk.core.dao;

import com.hp.systinet.ifwk.core.properties.CommentedProperties;

/**
 * Supplies the short load and save forms by delegating to the full forms that subclasses
 * implement.
 */
public abstract class AbstractConfigurationPropertiesDAO implements ConfigurationPropertiesDAO {
    /**
     * Load configuration properties without ignoring decryption errors.
     *
     * @return the configuration properties.
     */
    public CommentedProperties load() {
        return load(false);
    }

    /**
     * Save configuration properties without filtering and without reset.
     *
     * @param props The properties to be saved.
     */
    public void save(CommentedProperties props) {
        save(props, null, false);
    }
}
