// Stand-in for the colour picker library's OnColorChangedListener (shrunk name com.d.a.d):
// a(int) = onColorChanged, called whenever the picked colour changes.
package com.d.a;

public interface d {

    void a(int selectedColor);
}
