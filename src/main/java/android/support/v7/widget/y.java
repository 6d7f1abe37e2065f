package android.support.v7.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.appcompat.R;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Pairs each TextView with its own compound-drawable tint settings. Fields b, c, d and e hold the
 * values read from drawableLeft, drawableTop, drawableRight and drawableBottom.
 */
@TargetApi(9)
class y {
    final TextView a_4;
    private TintInfo c;
    private TintInfo d;
    private TintInfo e;
    private TintInfo b;

    y(TextView textView) {
        super();
        this.a_4 = textView;
    }

    /**
     * Returns null when manager.b finds no ColorStateList for resId, and callers then skip that
     * side. Otherwise the returned object carries the list in field a with flag d set.
     */
    protected static TintInfo a(Context context, AppCompatDrawableManager manager, int resId) {
        TintInfo tint;
        ColorStateList list = manager.getTintList(context, resId);
        if(list != null) {
            tint = new TintInfo();
            tint.mHasTintList = true;
            tint.mTintList = list;
        }
        else {
            tint = null;
        }

        return tint;
    }

    static y a(TextView textView) {
        // From API 17, z is used so that drawableStart and drawableEnd are also handled. Older
        // versions only get the four absolute sides.
        y helper = Build.VERSION.SDK_INT >= 17 ? new z(textView) : new y(textView);
        return helper;
    }

    void a() {
        // Skips the drawable lookup when no side was configured.
        if(this.b != null || this.c != null || this.d != null || this.e != null) {
            Drawable[] drawables = this.a_4.getCompoundDrawables();
            // getCompoundDrawables orders its result left, top, right, bottom, which matches b, c,
            // d, e here.
            this.a(drawables[0], this.b);
            this.a(drawables[1], this.c);
            this.a(drawables[2], this.d);
            this.a(drawables[3], this.e);
        }
    }

    void a(Context context, int resId) {
        TintTypedArray appearance = TintTypedArray.obtainStyledAttributes(context, resId, R.styleable.TextAppearance);
        // All caps is changed only when the appearance defines it, so an unset attribute leaves
        // the current transformation alone.
        if(appearance.hasValue(R.styleable.TextAppearance_textAllCaps)) {
            this.a(appearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false));
        }

        // Text color from the appearance is applied only below API 23.
        if(Build.VERSION.SDK_INT < 23 && appearance.hasValue(R.styleable.TextAppearance_android_textColor)) {
            ColorStateList textColor = appearance.getColorStateList(R.styleable.TextAppearance_android_textColor);
            if(textColor != null) {
                this.a_4.setTextColor(textColor);
            }
        }

        appearance.recycle();
    }

    final void a(Drawable drawable, TintInfo tint) {
        // A missing drawable or missing tint leaves that side untouched.
        if(drawable != null && tint != null) {
            AppCompatDrawableManager.tintDrawable(drawable, tint, this.a_4.getDrawableState());
        }
    }

    /**
     * Order matters. The textAppearance is read first and the view's own attributes are read
     * afterwards, so any value set in both places ends up from the view attributes.
     */
    void a(AttributeSet attrs, int defStyleAttr) {
        ColorStateList textColor = null;
        ColorStateList hintColor = null;
        int allCapsSet;
        boolean allCaps;
        Context context = this.a_4.getContext();
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.AppCompatTextHelper, defStyleAttr, 0);
        // -1 means no textAppearance was given, and the else branch below handles that case.
        int appearanceResId = array.getResourceId(R.styleable.AppCompatTextHelper_android_textAppearance, -1);
        if(array.hasValue(R.styleable.AppCompatTextHelper_android_drawableLeft)) {
            this.b = y.a(context, manager, array.getResourceId(R.styleable.AppCompatTextHelper_android_drawableLeft, 0));
        }

        if(array.hasValue(R.styleable.AppCompatTextHelper_android_drawableTop)) {
            this.c = y.a(context, manager, array.getResourceId(R.styleable.AppCompatTextHelper_android_drawableTop, 0));
        }

        if(array.hasValue(R.styleable.AppCompatTextHelper_android_drawableRight)) {
            this.d = y.a(context, manager, array.getResourceId(R.styleable.AppCompatTextHelper_android_drawableRight, 0));
        }

        if(array.hasValue(R.styleable.AppCompatTextHelper_android_drawableBottom)) {
            this.e = y.a(context, manager, array.getResourceId(R.styleable.AppCompatTextHelper_android_drawableBottom, 0));
        }

        array.recycle();
        // Password fields never get all caps applied. Applying it would replace the
        // PasswordTransformationMethod and show the text.
        boolean isPassword = this.a_4.getTransformationMethod() instanceof PasswordTransformationMethod;
        if(appearanceResId != -1) {
            TintTypedArray appearance = TintTypedArray.obtainStyledAttributes(context, appearanceResId, R.styleable.TextAppearance);
            if(isPassword || !appearance.hasValue(R.styleable.TextAppearance_textAllCaps)) {
                // allCapsSet records whether any source defined textAllCaps. This lets an explicit
                // false still clear the transformation, while an absent attribute changes nothing.
                allCapsSet = 0;
                allCaps = false;
            }
            else {
                allCaps = appearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
                allCapsSet = 1;
            }

            // Colors are collected here only below API 23, and they are applied once at the end.
            if(Build.VERSION.SDK_INT < 23) {
                if(appearance.hasValue(R.styleable.TextAppearance_android_textColor)) {
                    textColor = appearance.getColorStateList(R.styleable.TextAppearance_android_textColor);
                }

                if(appearance.hasValue(R.styleable.TextAppearance_android_textColorHint)) {
                    hintColor = appearance.getColorStateList(R.styleable.TextAppearance_android_textColorHint);
                }
            }

            appearance.recycle();
        }
        else {
            allCapsSet = 0;
            allCaps = false;
        }

        // These values override those taken from the textAppearance above.
        TintTypedArray styleArray = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TextAppearance, defStyleAttr, 0);
        if(!isPassword && styleArray.hasValue(R.styleable.TextAppearance_textAllCaps)) {
            allCaps = styleArray.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
            allCapsSet = 1;
        }

        if(Build.VERSION.SDK_INT < 23) {
            if(styleArray.hasValue(R.styleable.TextAppearance_android_textColor)) {
                textColor = styleArray.getColorStateList(R.styleable.TextAppearance_android_textColor);
            }

            if(styleArray.hasValue(R.styleable.TextAppearance_android_textColorHint)) {
                hintColor = styleArray.getColorStateList(R.styleable.TextAppearance_android_textColorHint);
            }
        }

        styleArray.recycle();
        if(textColor != null) {
            this.a_4.setTextColor(textColor);
        }

        if(hintColor != null) {
            this.a_4.setHintTextColor(hintColor);
        }

        // The password check is repeated here because allCaps may still come from the view
        // attributes.
        if(!isPassword && allCapsSet != 0) {
            this.a(allCaps);
        }
    }

    void a(boolean allCaps) {
        // Passing false installs null, which removes any transformation method, including one set
        // earlier.
        TransformationMethod method = allCaps ? new android.support.v7.text.AllCapsTransformationMethod(this.a_4.getContext()) : null;
        this.a_4.setTransformationMethod(method);
    }
}
