/*
 * Builds and returns a new ArrayList of nineteen color strings in "#RRGGBB" hex form, from black
 * through the listed shades to white. Each call creates a fresh list, so a caller may change the
 * one it gets without affecting later calls.
 */
package com.example.hadi.dialog;

import java.util.ArrayList;

class ColorsList {

    ArrayList<String> ListOfColors() {
        ArrayList<String> AllColors = new ArrayList<>();
        AllColors.add("#000000");
        AllColors.add("#FFECB3");
        AllColors.add("#BF360C");
        AllColors.add("#5D4037");
        AllColors.add("#d35400");
        AllColors.add("#F8BBD0");
        AllColors.add("#F50057");
        AllColors.add("#F44336");
        AllColors.add("#D50000");
        AllColors.add("#FF5722");
        AllColors.add("#FF9800");
        AllColors.add("#FFEB3B");
        AllColors.add("#AEEA00");
        AllColors.add("#4CAF50");
        AllColors.add("#00BCD4");
        AllColors.add("#2196F3");
        AllColors.add("#673AB7");
        AllColors.add("#616161");
        AllColors.add("#FFFFFF");
        return AllColors;
    }
}
