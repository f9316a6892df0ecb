package Webservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal loader: a dialog holding only a spinning ProgressBar, built in code.
 */
public class CustomLoaderDialog {

    private Context context;
    private Dialog dialog;

    public CustomLoaderDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the loader; the back key closes it only when cancellable. Nothing is shown when the
     * activity it was made with is finishing or gone.
     */
    public void show(boolean cancellable) {
        if (isActivityGone()) {
            return;
        }
        dialog.setCancelable(cancellable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Closes the loader. When its activity is already destroyed, its window went with it.
     */
    public void hide() {
        if (dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
    }

    private boolean isActivityGone() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
