package com.hp.systinet.ifwk.ant;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

/**
 * Ant task that implements the <tt>&lt;zip></tt> task but, when timestamps are ignored, gives every
 * resource a last modified date far in the future.
 */
public class TimestampIgnoringZipTask extends Zip {

    /**
     * 1000 years.
     */
    public static final long FUTURE_MS = 1000 * 60l * 60l * 24l * 365l * 1000l;

    private boolean ignoreTimestamps;

    /**
     * When ignoring timestamps, each grabbed resource is replaced in place by one dated far ahead,
     * so every entry appears newer than any existing archive.
     */
    protected Resource[][] grabResources(FileSet[] filesets) {
        Resource[][] fs = super.grabResources(filesets);
        if(ignoreTimestamps) {
            for(int i = 0; i < fs.length; i++) {
                Resource[] f = fs[i];
                for(int j = 0; j < f.length; j++) {
                    f[j] = new OldResource(f[j]);
                }
            }
        }
        return fs;        
    }

    /**
     * Same replacement for resource collections that are not filesets.
     */
    protected Resource[][] grabNonFileSetResources(ResourceCollection[] rcs) {
        Resource[][] fs = super.grabNonFileSetResources(rcs);
        if(ignoreTimestamps) {
            for(int i = 0; i < fs.length; i++) {
                Resource[] f = fs[i];
                for(int j = 0; j < f.length; j++) {
                    f[j] = new OldResource(f[j]);
                }
            }
        }
        return fs;        
    }
    
    public static final class OldResource extends Resource {
        private final Resource res;

        public OldResource(Resource res) {
            // Name, existence, directory flag and size are copied, and the content and file are
            // read from the wrapped resource. The date is the wrapping time plus FUTURE_MS.
            super(res.getName(), res.isExists(), System.currentTimeMillis() + FUTURE_MS, res.isDirectory(), res.getSize());
            this.res = res;
        }

        public InputStream getInputStream() throws IOException {
            return res.getInputStream();
        }

        public <T> T as(Class<T> clazz) {
            return res.as(clazz);
        }
    }
    
    /**
     * Ignore timestamps.
     * @param ignore if resource's time stamps should be ignored
     */
    public void setIgnoreTimestamps(boolean ignore) {
        this.ignoreTimestamps = ignore; 
    }
}
