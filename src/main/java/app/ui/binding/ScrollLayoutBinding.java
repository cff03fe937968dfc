/*
 * Holds the views of a scrolling layout and exposes many of them again under the Home screen's
 * names, all taken from the same constructor arguments. Several views carry more than one alias.
 * flexLayout is both btnPrimary and connectButton, headerText both btnSecondary and nodeText, and
 * confirmButton both btnTertiary and disconnectButton. Any change made through one name is seen
 * through the others. Only progressView is found by id, once, from the root at construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.zalbenor.android.R;

import androidx.viewbinding.ViewBinding;

public final class ScrollLayoutBinding implements ViewBinding {
    public final MaterialTextView bodyText;
    public final MaterialButton cancelButton;
    public final LinearLayout contentLayout;
    public final MaterialButton confirmButton;
    public final LinearLayout flexLayout;
    public final MaterialButton footerButton;
    public final MaterialButton headerButton;
    public final MaterialTextView headerText;
    public final ImageView iconView;
    public final NestedScrollView rootView;
    public final MaterialButton subfooterButton;
    public final LinearLayout listLayout;
    public final LinearLayout listActionLayout;
    public final LinearLayout listFooterLayout;
    /**
     * Holder for an included sub-layout; what its slots mean depends on the kind it was built
     * with. It is also exposed as statsCard.
     */
    public final LayoutHolder includedLayout;
    public final LinearLayout rangeLayout;
    public final MaterialTextView warnFooterText;
    // The Home screen's names for the same views: HomeFragment's for the clickable ones,
    // HomeStateUpdater's for what it renders.
    public final LinearLayout btnPrimary;
    public final MaterialTextView btnSecondary;
    public final MaterialButton btnTertiary;
    public final MaterialButton btnQuaternary;
    public final ImageView btnQuinary;
    public final MaterialButton btnSenary;
    public final LinearLayout btnSeptenary;
    public final MaterialTextView errorText;
    public final MaterialTextView nodeText;
    public final LayoutHolder statsCard;
    public final LinearLayout connectButton;
    public final View progressView;
    public final MaterialButton disconnectButton;
    public final LinearLayout errorGroup;
    public final LinearLayout idleGroup;
    public final LinearLayout idleFooter;
    public final LinearLayout connectedGroup;

    /**
     * Seventeen views in layout order; the aliases below copy from these. Swapping two arguments
     * of the same type still compiles but moves every alias with it.
     */
    public ScrollLayoutBinding(NestedScrollView rootView, MaterialButton cancelButton, MaterialButton confirmButton, LinearLayout flexLayout, MaterialButton headerButton, MaterialTextView headerText, MaterialTextView bodyText, MaterialButton subfooterButton, MaterialButton footerButton, ImageView iconView, LinearLayout contentLayout, LinearLayout listLayout, LinearLayout listActionLayout, LinearLayout listFooterLayout, LayoutHolder includedLayout, LinearLayout rangeLayout, MaterialTextView warnFooterText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.flexLayout = flexLayout;
        this.headerButton = headerButton;
        this.headerText = headerText;
        this.bodyText = bodyText;
        this.subfooterButton = subfooterButton;
        this.footerButton = footerButton;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.listActionLayout = listActionLayout;
        this.listFooterLayout = listFooterLayout;
        this.includedLayout = includedLayout;
        this.rangeLayout = rangeLayout;
        this.warnFooterText = warnFooterText;
        this.btnPrimary = flexLayout;
        this.btnSecondary = headerText;
        this.btnTertiary = confirmButton;
        // btnQuaternary is footerButton, btnQuinary is iconView, btnSenary is headerButton,
        // btnSeptenary is contentLayout and errorText is bodyText. cancelButton, subfooterButton
        // and warnFooterText have no second name.
        this.btnQuaternary = footerButton;
        this.btnQuinary = iconView;
        this.btnSenary = headerButton;
        this.btnSeptenary = contentLayout;
        this.errorText = bodyText;
        this.nodeText = headerText;
        this.statsCard = includedLayout;
        this.connectButton = flexLayout;
        // findViewById returns null when the root holds no progressLoading view, so progressView
        // may be null and users must check. The search runs only here, so a view added later is
        // not found.
        this.progressView = rootView.findViewById(R.id.progressLoading);
        this.disconnectButton = confirmButton;
        // The three list layouts become errorGroup, idleGroup and connectedGroup, and rangeLayout
        // becomes idleFooter.
        this.errorGroup = listLayout;
        this.idleGroup = listActionLayout;
        this.idleFooter = rangeLayout;
        this.connectedGroup = listFooterLayout;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
