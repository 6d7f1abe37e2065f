// Stand-in for the colour picker library's ColorPickerDialogBuilder. The dialog holds a swatch grid
// (ColorPickerView), then the optional lightness slider and preview;
// OK hands the chosen colour and the array of picked colours to the listener. The stand-in has no alpha
// slider and no hex field: its only caller turns both off.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 10;
    private OnColorChangedListener onColorChangedListener;
    private OnColorSelectedListener onColorSelectedListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean showLightnessSlider = true;
    private boolean showColorPreview;

    // State of the dialog being shown: the swatch colour and its lightness (0..1).
    private int baseColor;
    private float lightness;
    private View previewView;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * The wheel type is stored but never read in this stub, unlike the library, where it chooses
     * how the wheel is drawn (flower or circle).
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * The flag is ignored and no alpha slider is ever shown, unlike the library, which adds one
     * when the flag is true.
     */
    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlphaSlider) {
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean showLightnessSlider) {
        this.showLightnessSlider = showLightnessSlider;
        return this;
    }

    /**
     * Ignored: no hex edit field is ever shown, unlike the library, which adds one when the flag
     * is true.
     */
    public ColorPickerDialogBuilder showColorEdit(boolean showColorEdit) {
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean showColorPreview) {
        this.showColorPreview = showColorPreview;
        return this;
    }

    /**
     * Ignored, since this stub has no edit field whose text colour could be set.
     */
    public ColorPickerDialogBuilder setColorEditTextColor(int colorEditTextColor) {
        return this;
    }

    public AlertDialog build() {
        baseColor = initialColor | 0xFF000000;
        lightness = 1f;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);

        ColorPickerView pickerView = new ColorPickerView(context, density);
        pickerView.setOnPickListener(new ColorPickerView.OnPickListener() {
            @Override
            public void onPick(int color) {
                baseColor = color;
                lightness = 1f;
                colorChanged();
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(currentColor());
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
                    positiveListener.onClick(dialog, color, new Integer[]{color});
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
            onColorChangedListener.onColorChanged(currentColor());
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
