// Stand-in for the colour picker library's OnColorChangedListener: onColorChanged is called
// whenever the picked colour changes.
package com.flask.colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int selectedColor);
}
