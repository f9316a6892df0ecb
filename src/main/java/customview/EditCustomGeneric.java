package customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText that takes its font family from the {@code customFont} attribute
 * (e.g. {@code app:customFont="@string/font_light"}).
 */
public class EditCustomGeneric extends AppCompatEditText {

    public EditCustomGeneric(Context context) {
        super(context);
    }

    public EditCustomGeneric(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCustomGeneric.applyCustomFont(this, context, attrs, 0);
    }

    public EditCustomGeneric(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextViewCustomGeneric.applyCustomFont(this, context, attrs, defStyleAttr);
    }
}
