// Stand-in for the colour picker library's ColorPickerClickListener: onClick of the dialog's
// positive button, with the chosen colour and the array of picked colours.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
