/*
 * Stand-in for the outside database utility library (com.systinet.utils.rdbms.core): hands out
 * blocks of sequence numbers.
 */
package com.systinet.utils.rdbms.core;

import com.systinet.utils.rdbms.RdbmsCoreException;

import java.sql.SQLException;

public interface SequenceBooker {

    boolean sequenceExists(String sequenceName) throws RdbmsCoreException;

    void createSequence(String sequenceName, long initValue, long step, boolean merge) throws RdbmsCoreException;

    /**
     * Reserves a block of numbers and returns the first one.
     */
    long allocate(String sequenceName, int block) throws SQLException, RdbmsCoreException;
}
