/*
 * Holds the settings screen's views, each set once by the constructor. getRoot returns the outer
 * LinearLayout. Each row layout and the control inside it are kept as separate fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;

public final class SettingsBinding implements ViewBinding {
    public final LinearLayout accountLayout;
    public final ImageButton backButton;
    public final LinearLayout footerLayout;
    public final LinearLayout languageLayout;
    public final MaterialTextView languageText;
    public final LinearLayout notificationLayout;
    public final SwitchCompat notificationSwitch;
    public final LinearLayout rootLayout;
    public final LinearLayout vpnLayout;
    public final SwitchCompat vpnSwitch;
    public final MaterialTextView vpnText;

    /**
     * Argument order is root, account row, notification row and switch, back button, language row
     * and text, VPN row, text and switch, then footer. Callers must follow this order, not the
     * field order.
     */
    public SettingsBinding(LinearLayout rootLayout, LinearLayout accountLayout, LinearLayout notificationLayout, SwitchCompat notificationSwitch, ImageButton backButton, LinearLayout languageLayout, MaterialTextView languageText, LinearLayout vpnLayout, MaterialTextView vpnText, SwitchCompat vpnSwitch, LinearLayout footerLayout) {
        this.rootLayout = rootLayout;
        this.accountLayout = accountLayout;
        this.notificationLayout = notificationLayout;
        this.notificationSwitch = notificationSwitch;
        this.backButton = backButton;
        this.languageLayout = languageLayout;
        this.languageText = languageText;
        this.vpnLayout = vpnLayout;
        this.vpnText = vpnText;
        this.vpnSwitch = vpnSwitch;
        this.footerLayout = footerLayout;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
