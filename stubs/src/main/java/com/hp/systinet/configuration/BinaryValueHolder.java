/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A binary value, kept at the URL of its source.
 */
package com.hp.systinet.configuration;

import java.net.URL;

public interface BinaryValueHolder {

    URL getSource();

    /**
     * Reads the content of the source; a source that cannot be read throws ConfigurationException.
     */
    byte[] getBytes();
}
