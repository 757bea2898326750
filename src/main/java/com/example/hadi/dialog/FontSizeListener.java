/*
 * Callback taking a size and a state value and returning an int.
 */
package com.example.hadi.dialog;

public interface FontSizeListener {
    int trigger(int size, int state);
}
