/*
 * Holds two package-visible fields, a FavouritePrefrences and a FavouriteAdapter, and declares no
 * methods.
 */
package Popups;

import SOLNERIX.FavouritePrefrences;

import adapters.FavouriteAdapter;

public class PopupFavourite {
    FavouritePrefrences prefrences;
    FavouriteAdapter adapter;
}
