/*
 * Holds a string key and an active flag, both public and mutable.
 */
package com.Norrilor.Estear.Photo.Editor.app.model;

public class KeyState {
    public String key;
    public boolean active;

    public KeyState(String key, boolean active) {
        this.key = key;
        this.active = active;
    }
}
