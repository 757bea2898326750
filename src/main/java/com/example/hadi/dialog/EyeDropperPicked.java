/*
 * Callback with a single trigger method taking no arguments and returning nothing.
 */
package com.example.hadi.dialog;

public interface EyeDropperPicked {
    void trigger();
}
