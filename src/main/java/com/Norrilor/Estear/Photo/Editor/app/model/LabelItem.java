/*
 * Holds a label string and a visibility flag, both public and mutable.
 */
package com.Norrilor.Estear.Photo.Editor.app.model;

public class LabelItem {
    public String label;
    public boolean visible;

    public LabelItem(String label, boolean visible) {
        this.label = label;
        this.visible = visible;
    }
}
