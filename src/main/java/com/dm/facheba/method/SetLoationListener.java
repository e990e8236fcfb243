/*
 * Callback contract through which getloation receives a single string value.
 */
package com.dm.facheba.method;

public interface SetLoationListener {
    void getloation(String loation);
}
