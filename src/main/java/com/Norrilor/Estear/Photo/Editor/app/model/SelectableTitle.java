/*
 * Holds a title and a selected flag; title starts null, selected false.
 */
package com.Norrilor.Estear.Photo.Editor.app.model;

public class SelectableTitle {
    public String title;
    public boolean selected = false;
}
