// Stand-in for the colour picker library's OnColorSelectedListener (shrunk name com.d.a.e):
// a(int) = onColorSelected, called when the user taps a colour.
package com.d.a;

public interface e {

    void a(int selectedColor);
}
