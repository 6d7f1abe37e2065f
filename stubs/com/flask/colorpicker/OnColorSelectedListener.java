// Stand-in for the colour picker library's OnColorSelectedListener: onColorSelected is called
// when the user taps a colour.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
