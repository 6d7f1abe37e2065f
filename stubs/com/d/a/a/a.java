// Stand-in for the colour picker library's ColorPickerClickListener (shrunk name com.d.a.a.a):
// a(DialogInterface, int, Integer[]) = onClick of the dialog's positive button, with the chosen
// colour and the array of picked colours.
package com.d.a.a;

import android.content.DialogInterface;

public interface a {

    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
