/*
 * Declares a single callback, setSelect, that takes one int argument.
 */
package com.welvirex.tool;

public interface BTSelListener {
    void setSelect(int nPos);
}
