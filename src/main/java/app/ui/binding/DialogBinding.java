/*
 * Holds a dialog layout's views, including a nested SimpleBinding for an included sub-layout and
 * two custom edit fields. getRoot returns the outer LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbenor.android.widget.DrawableEditText;
import com.zalbenor.android.widget.ErrorEditText;

import androidx.viewbinding.ViewBinding;

public final class DialogBinding implements ViewBinding {
    /**
     * Views of the included layout are reached through this binding, not through fields here.
     */
    public final SimpleBinding contentBinding;
    public final Button confirmButton;
    public final TextView actionText;
    public final ErrorEditText errorInput;
    public final DrawableEditText inputField;
    public final TextView messageText;
    public final LinearLayout rootLayout;
    public final TextView titleText;

    /**
     * Argument order differs from field order: the button and both inputs come before the nested
     * binding and the three text views, so callers must pass them in this order.
     */
    public DialogBinding(LinearLayout rootLayout, Button confirmButton, DrawableEditText inputField, ErrorEditText errorInput, SimpleBinding contentBinding, TextView titleText, TextView messageText, TextView actionText) {
        this.rootLayout = rootLayout;
        this.confirmButton = confirmButton;
        this.inputField = inputField;
        this.errorInput = errorInput;
        this.contentBinding = contentBinding;
        this.titleText = titleText;
        this.messageText = messageText;
        this.actionText = actionText;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
