/*
 * Reads a license text from the distribution's jar. getLicenseFile copies the named jar entry into
 * a new temporary file and returns it. getLicenseFromJar reads that file as UTF-8 lines, ends each
 * line with the platform line separator and deletes the file. getLicense wraps the resulting text
 * in a License. A missing jar or missing entry raises IfwkException before any file is created.
 */
package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarFile;

public class LicenseFactory {

    public License getLicense(Distribution distribution, String licensePath){
        return new License(getLicenseFromJar(distribution, licensePath).toString());
    }

    public File getLicenseFile(Distribution distribution, String licensePath, final String filename, final String ext) {
        try {
            JarFile sourceJar = distribution.getSourceJar();
            // A directory-based distribution has no jar unless debug.from.jar is set, so it fails
            // here as well.
            if (sourceJar == null || sourceJar.getJarEntry(licensePath) == null) {
                throw new IfwkException(new L10nIFWK("License_Err_No_Entry", licensePath));
            }
            File licenseFile;
            try {
                // The caller owns the returned temp file; this method never deletes it.
                licenseFile = File.createTempFile(filename, ext);
            } catch (IOException e) {
                throw new IfwkException(new L10nIFWK("License_Err_TMP_File"));
            }
            InputStream in = sourceJar.getInputStream(sourceJar.getJarEntry(licensePath));
            FileOutputStream out = new FileOutputStream(licenseFile);
            byte[] buffer = new byte[8192];
            int count = 0;
            // The first pass writes zero bytes. After that, each chunk of up to 8192 bytes read is
            // written until read returns -1.
            do {
                out.write(buffer, 0, count);
                count = in.read(buffer, 0, buffer.length);
            } while (count != -1);
            in.close();
            out.close();
            return licenseFile;
        } catch (IOException e) {
            throw new IfwkException(e);
        }
    }

    protected StringBuffer getLicenseFromJar(Distribution distribution, String licensePath) {
        try {
            // Uses a temp file prefixed "wasp" and deletes it once every line is read; an
            // IOException from any step is wrapped in IfwkException.
            File licenseFile = getLicenseFile(distribution, licensePath, "wasp", "lic");
            StringBuffer licenseText = new StringBuffer();
            BufferedReader lr = null;
            String strBuff, term;
            term = System.getProperty("line.separator");
            lr = new BufferedReader(new InputStreamReader(new FileInputStream(licenseFile), "UTF-8"));

            while ((strBuff = lr.readLine()) != null) {
                licenseText.append(strBuff);
                // Every line, including the last, ends with the separator, so a two-line file on
                // Unix gives "a\nb\n".
                licenseText.append(term);
            }
            licenseFile.delete(); //Remove temporary created file.
            return licenseText;
        } catch (IOException e) {
            throw new IfwkException(e);
        }
    }
}
