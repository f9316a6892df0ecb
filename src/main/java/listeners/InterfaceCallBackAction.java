/*
 * Declares a callback that receives which MaterialDialog button was pressed, together with the
 * dialog it belongs to.
 */
package listeners;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public interface InterfaceCallBackAction {
    void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog);
}
