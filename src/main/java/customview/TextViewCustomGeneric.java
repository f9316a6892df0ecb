/*
 * Sets a text view's font family from a styled attribute. The constructors that receive attributes
 * call a static helper, which reads the family name and applies it as a normal-weight typeface;
 * the edit-text variant calls the same helper.
 */
package customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wefika.calendar.R;

/**
 * A TextView that takes its font family from the {@code customFont} attribute
 * (e.g. {@code app:customFont="@string/font_light"}).
 */
public class TextViewCustomGeneric extends AppCompatTextView {

    /**
     * With no attributes there is nothing to read, so the default typeface is kept.
     */
    public TextViewCustomGeneric(Context context) {
        super(context);
    }

    public TextViewCustomGeneric(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(this, context, attrs, 0);
    }

    public TextViewCustomGeneric(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(this, context, attrs, defStyleAttr);
    }

    /** Also used by EditCustomGeneric. */
    static void applyCustomFont(TextView view, Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr lets a theme style supply the font when the layout does not; the
        // two-argument constructor passes 0 for it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.views_cutom, defStyleAttr, 0);
        String font = a.getString(R.styleable.views_cutom_customFont);
        // When the attribute is absent, the view's current typeface is left untouched.
        if (font != null) {
            view.setTypeface(Typeface.create(font, Typeface.NORMAL));
        }
        a.recycle();
    }
}
