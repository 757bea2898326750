/*
 * Callback taking an int, a text style string and a color int.
 */
package com.example.hadi.dialog;

public interface TextDismissListener {
    int trigger(int Trigger, String TxtStyle, int color);
}
