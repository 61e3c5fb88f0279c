/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A binary value read from its source URL.
 */
package com.hp.systinet.configuration.util;

import com.hp.systinet.configuration.BinaryValueHolder;
import com.hp.systinet.configuration.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BinaryValueHolderImpl implements BinaryValueHolder {

    private final URL source;

    public BinaryValueHolderImpl(URL source) {
        this.source = source;
    }

    public URL getSource() {
        return source;
    }

    public byte[] getBytes() {
        try (InputStream in = source.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new ConfigurationException("Cannot read the binary value from " + source, e);
        }
    }
}
