/*
 * Checked exception for database information that cannot be parsed, optionally carrying the
 * underlying cause.
 */
package com.cyritro.countdown.util;

public class DatabaseInfoException extends Exception {
    public DatabaseInfoException(String msg) {
        super(msg);
    }

    public DatabaseInfoException(String msg, Exception e) {
        super(msg, e);
    }
}
