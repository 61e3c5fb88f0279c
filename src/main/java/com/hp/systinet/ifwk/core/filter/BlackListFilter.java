/*
 * Builds an exclude filter whose excluded names are the keys of a properties resource; the values
 * in that resource are ignored.
 */
package com.hp.systinet.ifwk.core.filter;

import com.hp.systinet.ifwk.L10nIFWK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class BlackListFilter extends CollectionExcludeFilter {
    protected BlackListFilter(String blacklistRes) {
        Properties props = new Properties();
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(blacklistRes);
            props.load(is);
        } catch (IOException e) {
            // A read failure ends construction with an unchecked exception.
            throw new RuntimeException(new L10nIFWK("FILTER_CANNOT_READ").getString(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore the exception.
                }
            }
        }

        setExcludeProperties(props.keySet());
    }
}
