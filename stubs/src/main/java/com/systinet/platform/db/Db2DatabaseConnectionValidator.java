/*
 * Stand-in for the outside database platform library (com.systinet.platform.db), which cannot be
 * had from a registry. Looks for the DB2 licence jar (db2jcc_license*.jar) in the driver folder.
 */
package com.systinet.platform.db;

import java.io.File;
import java.io.FilenameFilter;
import java.util.EnumSet;
import java.util.Set;

public class Db2DatabaseConnectionValidator extends DatabaseConnectionValidator {

    public enum Db2Status {
        LICENSE_JAR_MISSING;

        private String lastCheckMessage;

        public String getLastCheckMessage() {
            return lastCheckMessage;
        }
    }

    public Db2DatabaseConnectionValidator(String driverDb2, String dbDb2) {
        super(driverDb2, dbDb2);
    }

    public Set<Db2Status> specificCheck() {
        Set<Db2Status> result = EnumSet.noneOf(Db2Status.class);
        String[] licences = new File(driverDir).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("db2jcc_license") && name.endsWith(".jar");
            }
        });
        if (licences == null || licences.length == 0) {
            Db2Status.LICENSE_JAR_MISSING.lastCheckMessage = "No DB2 licence jar (db2jcc_license*.jar) in " + driverDir + ".";
            result.add(Db2Status.LICENSE_JAR_MISSING);
        }
        return result;
    }
}
