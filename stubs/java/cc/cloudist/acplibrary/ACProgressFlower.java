// Stand-in for the ACProgressLite "flower" progress dialog (cc.cloudist.acplibrary),
// which no registry serves: a small working dialog built in code, a spinning
// ProgressBar in the theme colour on a rounded box.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Builder holds the context, the spin direction and two colours, each with a default. build()
 * passes them to the private constructor, which sizes a 100dp box and a 48dp spinner by screen
 * density and mirrors the spinner for any direction other than DIRECT_CLOCKWISE.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        float density = builder.context.getResources().getDisplayMetrics().density;
        int boxSize = (int) (100 * density);
        int spinnerSize = (int) (48 * density);

        // The flower's faded petals have no match in a ProgressBar: the faded
        // colour paints the box behind the spinner instead.
        GradientDrawable box = new GradientDrawable();
        box.setColor(builder.fadeColor);
        box.setCornerRadius(12 * density);

        FrameLayout content = new FrameLayout(builder.context);
        content.setBackground(box);

        ProgressBar progressBar = new ProgressBar(builder.context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(builder.themeColor));
        if (builder.direction != ACProgressConstant.DIRECT_CLOCKWISE) {
            progressBar.setScaleX(-1f);
        }
        content.addView(progressBar, new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER));

        setContentView(content, new FrameLayout.LayoutParams(boxSize, boxSize));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {

        private final Context context;
        private int direction = ACProgressConstant.DIRECT_CLOCKWISE;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
