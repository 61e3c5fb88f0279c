/*
 * Stand-in for the outside database utility library (com.systinet.utils.rdbms): a failure of the
 * database layer.
 */
package com.systinet.utils.rdbms;

public class RdbmsCoreException extends Exception {

    private static final long serialVersionUID = 1L;
}
