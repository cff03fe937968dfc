/*
 * Holds one card row's views, each reachable under two names: a generic set and the node-row set,
 * both filled from the same constructor arguments. getRoot returns the outer card, while
 * contentCard is a separate inner card. Because the names share objects, a listener or text set
 * through one name shows through the other.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;

public final class CardBinding implements ViewBinding {

    public final MaterialCardView contentCard;

    public final ImageView iconView;

    /**
     * Outer card returned by getRoot; unlike contentCard, it has no second name.
     */
    public final MaterialCardView rootCard;

    public final TextView detailText;
    public final TextView statusText;
    public final ImageView trailingIcon;
    public final TextView subtitleText;
    public final TextView titleText;
    public final LinearLayout textLayout;
    // The node row's names for the same views, as NodeListAdapter reads them.
    public final MaterialCardView card;
    public final ImageView checkIcon;
    public final LinearLayout selectedLayout;
    public final TextView countryText;
    public final TextView hostText;
    public final TextView latencyText;
    public final TextView regionText;
    public final ImageView selectedIcon;

    public CardBinding(MaterialCardView rootCard, MaterialCardView contentCard, ImageView iconView, LinearLayout textLayout, TextView titleText, TextView subtitleText, TextView detailText, TextView statusText, ImageView trailingIcon) {
        this.rootCard = rootCard;
        this.contentCard = contentCard;
        this.iconView = iconView;
        this.textLayout = textLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.statusText = statusText;
        this.trailingIcon = trailingIcon;
        // Pairs: card is contentCard, checkIcon is iconView, selectedLayout is textLayout,
        // countryText is titleText, hostText is subtitleText, latencyText is detailText,
        // regionText is statusText and selectedIcon is trailingIcon. Swapping two same-typed
        // arguments moves both names together.
        this.card = contentCard;
        this.checkIcon = iconView;
        this.selectedLayout = textLayout;
        this.countryText = titleText;
        this.hostText = subtitleText;
        this.latencyText = detailText;
        this.regionText = statusText;
        this.selectedIcon = trailingIcon;
    }

    @Override
    public final View getRoot() {
        return rootCard;
    }
}
