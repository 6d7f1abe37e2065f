package android.support.v7.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Adds the relative sides on API 17+. Its fields b and c are separate from y's private fields of
 * the same names and hold the start and end values.
 */
@TargetApi(17)
class z extends y {
    private TintInfo c;
    private TintInfo b;

    z(TextView textView) {
        super(textView);
    }

    @Override
    void a() {
        // The absolute sides are handled first, then the start and end ones.
        super.a();
        if(this.b != null || this.c != null) {
            Drawable[] drawables = this.a_4.getCompoundDrawablesRelative();
            // getCompoundDrawablesRelative returns start, top, end, bottom. That is why indices 0
            // and 2 are used.
            this.a(drawables[0], this.b);
            this.a(drawables[2], this.c);
        }
    }

    @Override
    void a(AttributeSet attrs, int defStyleAttr) {
        super.a(attrs, defStyleAttr);
        Context context = this.a_4.getContext();
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextHelper, defStyleAttr, 0);
        if(array.hasValue(R.styleable.AppCompatTextHelper_android_drawableStart)) {
            this.b = y.a(context, manager, array.getResourceId(R.styleable.AppCompatTextHelper_android_drawableStart, 0));
        }

        if(array.hasValue(R.styleable.AppCompatTextHelper_android_drawableEnd)) {
            this.c = y.a(context, manager, array.getResourceId(R.styleable.AppCompatTextHelper_android_drawableEnd, 0));
        }

        // The TypedArray is recycled only after both ids have been read.
        array.recycle();
    }
}
