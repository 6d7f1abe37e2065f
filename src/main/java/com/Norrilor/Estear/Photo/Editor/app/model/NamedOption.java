/*
 * Holds a name and an enabled flag, assigned in constructor argument order.
 */
package com.Norrilor.Estear.Photo.Editor.app.model;

public class NamedOption {
    public String name;
    public boolean enabled;

    public NamedOption(String s, boolean b) {
        this.name = s;
        this.enabled = b;
    }
}
