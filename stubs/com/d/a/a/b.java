// Stand-in for the colour picker library's ColorPickerDialogBuilder (shrunk name com.d.a.a.b). The
// names are the shrunk ones the code calls: static a(Context) = with, a(String) = setTitle,
// a(int) = initialColor, a(c_2.a) = wheelType, b(int) = density, a(d) = setOnColorChangedListener,
// a(e) = setOnColorSelectedListener, a(String, a) = setPositiveButton, a(String, OnClickListener) =
// setNegativeButton, a(boolean) = showAlphaSlider, b(boolean) = showLightnessSlider,
// c(boolean) = showColorEdit, d(boolean) = showColorPreview, c(int) = setColorEditTextColor,
// a() = build. The dialog holds a swatch grid (c_2), then the optional lightness slider and preview;
// OK hands the chosen colour and the array of picked colours to the listener. The stand-in has no alpha
// slider and no hex field: its only caller turns both off.
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

public class b {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private c_2.a wheelType = c_2.a.FLOWER;
    private int density = 10;
    private d onColorChangedListener;
    private e onColorSelectedListener;
    private String positiveText;
    private a positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean showLightnessSlider = true;
    private boolean showColorPreview;

    // State of the dialog being shown: the swatch colour and its lightness (0..1).
    private int baseColor;
    private float lightness;
    private View previewView;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        this.title = title;
        return this;
    }

    public b a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public b a(c_2.a wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(d listener) {
        this.onColorChangedListener = listener;
        return this;
    }

    public b a(e listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public b a(String text, a listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public b a(boolean showAlphaSlider) {
        return this;
    }

    public b b(boolean showLightnessSlider) {
        this.showLightnessSlider = showLightnessSlider;
        return this;
    }

    public b c(boolean showColorEdit) {
        return this;
    }

    public b d(boolean showColorPreview) {
        this.showColorPreview = showColorPreview;
        return this;
    }

    public b c(int colorEditTextColor) {
        return this;
    }

    public AlertDialog a() {
        baseColor = initialColor | 0xFF000000;
        lightness = 1f;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);

        c_2 pickerView = new c_2(context, density);
        pickerView.setOnPickListener(new c_2.OnPickListener() {
            @Override
            public void onPick(int color) {
                baseColor = color;
                lightness = 1f;
                colorChanged();
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.a(currentColor());
                }
            }
        });
        layout.addView(pickerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (showLightnessSlider) {
            SeekBar lightnessBar = new SeekBar(context);
            lightnessBar.setMax(100);
            lightnessBar.setProgress(100);
            lightnessBar.setOnSeekBarChangeListener(new SliderListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        lightness = progress / 100f;
                        colorChanged();
                    }
                }
            });
            layout.addView(lightnessBar);
        }
        previewView = null;
        if (showColorPreview) {
            previewView = new View(context);
            layout.addView(previewView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(40 * context.getResources().getDisplayMetrics().density)));
        }
        showColor();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(layout);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int color = currentColor();
                    positiveListener.a(dialog, color, new Integer[]{color});
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /** The swatch colour at the chosen lightness. */
    private int currentColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        hsv[2] *= lightness;
        return Color.HSVToColor(hsv);
    }

    private void colorChanged() {
        showColor();
        if (onColorChangedListener != null) {
            onColorChangedListener.a(currentColor());
        }
    }

    private void showColor() {
        if (previewView != null) {
            previewView.setBackgroundColor(currentColor());
        }
    }

    private abstract static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
