package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import viewbinding.ViewBinding;

/**
 * View binding for a scrolling layout. includedLayout is a LayoutHolder, and its slots must be
 * read according to its kind.
 */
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
    public final LayoutHolder includedLayout;
    public final LinearLayout rangeLayout;
    public final MaterialTextView warnFooterText;

    /**
     * Parameter order differs from field declaration order, so callers must follow this list and
     * not the fields. The root is the NestedScrollView.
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
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
