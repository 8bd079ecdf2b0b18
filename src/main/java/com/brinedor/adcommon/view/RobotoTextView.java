/*
 * Sets a Roboto typeface on a text view outside the layout editor. The constructors chain down to
 * init, which reads the typeface attribute through typefaceFromAttrs and uses the regular weight
 * when no attributes are passed. typefaceFromAttrs is public and static, so other views can turn
 * the same attribute values into a font.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.brinedor.adcommon.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义AppCompatTextView 使用谷歌roboto 字体
 *
 */
public class RobotoTextView extends AppCompatTextView {
    public RobotoTextView(Context context) {
        this(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor no typeface is set, so previews never call FontUtils.
        if (!isInEditMode()) {
            Typeface typeface = null;
            if (attrs != null) {
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
                typeface = typefaceFromAttrs(context, array);
                // Recycled straight after the single read; the array must not be touched past this
                // line.
                array.recycle();
            }
            //默认设置为roboto regular
            setTypeface(typeface == null ? FontUtils.getRobotoRegular(context) : typeface);
        }
    }

    public static Typeface typefaceFromAttrs(Context context, TypedArray array) {
        Typeface typeface = null;
        //扩充typeface属性
        if (array.hasValue(R.styleable.RobotoTextView_typeface)) {
            // Values outside the four codes fall to the default branch, so 5 yields regular, the
            // same as 0.
            switch (array.getInt(R.styleable.RobotoTextView_typeface, TypefaceValue.REGULAR)) {
                case TypefaceValue.LIGHT:
                    typeface = FontUtils.getRobotoLight(context);
                    break;
                case TypefaceValue.MEDIUM:
                    typeface = FontUtils.getRobotoMedium(context);
                    break;
                case TypefaceValue.BOLD:
                    typeface = FontUtils.getRobotoBold(context);
                    break;
                case TypefaceValue.REGULAR:
                default:
                    typeface = FontUtils.getRobotoRegular(context);
                    break;
            }
        }
        // Covers an absent attribute as well as a null from FontUtils.
        return typeface == null ? FontUtils.getRobotoRegular(context) : typeface;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeFace {
    }

    /**
     * Each switch case above compares against these codes, so changing one changes which font an
     * existing attribute value selects.
     */
    public static class TypefaceValue {
        public static final int LIGHT = 1;
        public static final int MEDIUM = 2;
        public static final int BOLD = 3;
        public static final int REGULAR = 0;
    }
}
