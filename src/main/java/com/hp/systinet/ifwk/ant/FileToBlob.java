/*
 * Stores a file's bytes in the systemConfiguration table under the name in propertyName, replacing
 * any rows with that name by running a delete and then an insert. It works on the connection that
 * TaskDatabaseAware.execute opens and closes afterwards.
 */
package com.hp.systinet.ifwk.ant;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.tools.ant.BuildException;

public class FileToBlob extends TaskDatabaseAware {

    private String file;
    private String propertyName;

    protected void executeInternal(Connection conn) throws BuildException {
        PreparedStatement ds = null;
        PreparedStatement is = null;
        FileInputStream fis = null;
        
        try {
            ds = conn.prepareStatement("delete from systemConfiguration where name = ?");
            is = conn.prepareStatement("insert into systemConfiguration (name, bValue) values (?, ?)");

            // The delete runs first so that rows already stored under this name are removed rather
            // than left beside the new one.
            ds.setString(1, propertyName);
            ds.executeUpdate();
 
            is.setString(1, propertyName);
            fis = new FileInputStream(file);
            // The length given for the stream is whatever available() reports right after the file
            // is opened.
            is.setBinaryStream(2, fis, fis.available());
            is.executeUpdate();
        } catch(SQLException e) {
            throw new BuildException(e);
        } catch(FileNotFoundException e) {
            throw new BuildException(e);
        } catch (IOException e) {
            throw new BuildException(e);
        } finally {
            // The base-class helper closes both statements and ignores SQL errors. The connection
            // itself is closed by the caller.
            close(ds, is);
            if(fis != null) {
                try {
                    fis.close();
                } catch(IOException e) {
                    // ignore
                }
            }
        }
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setPropertyName(String name) {
        this.propertyName = name;
    }

}
