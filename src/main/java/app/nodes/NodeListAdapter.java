/*
 * RecyclerView adapter that renders each NodeConfig as a card, diffed by NodeDiffCallback.
 * onCreateViewHolder inflates the card and gathers its child views into a CardBinding.
 * onBindViewHolder fills the texts, colors the latency label and switches the card between its
 * selected and unselected look. Latencies and the selected id live on the adapter, so callers must
 * change them and then refresh the rows themselves. Each card's click hands its node to onSelect.
 */
package app.nodes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.binding.CardBinding;

import com.google.android.material.card.MaterialCardView;
import com.zalbenor.android.R;
import com.zalbenor.android.vpn.model.NodeConfig;

import kotlin.collections.MapsKt;

import lookup.ViewLookup;

import selection.NodeSelector;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class NodeListAdapter extends ListAdapter {
    public final NodeSelector onSelect;
    /**
     * Compared with each node id during binding; the card whose id equals it gets the selected
     * look.
     */
    public String selectedId;
    /**
     * Node id to measured latency, read during binding. It starts empty, so every card shows the
     * no-latency text until a map is assigned.
     */
    public Map latencies;

    public NodeListAdapter(NodeSelector onSelect) {
        super(NodeDiffCallback.INSTANCE);
        this.onSelect = onSelect;
        this.latencies = MapsKt.emptyMap();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NodeViewHolder nodeViewHolder = (NodeViewHolder) holder;
        // A null entry in the current list fails the check on the next line.
        Object item = getCurrentList().get(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        NodeConfig node = (NodeConfig) item;
        CardBinding binding = nodeViewHolder.binding;
        binding.countryText.setText(node.getCountryCode());
        binding.regionText.setText(node.getRegionLabel());
        View root = binding.rootCard;
        // Host and port are formatted into one string resource that takes two arguments.
        String hostInfo = root.getContext().getString(2131952207, node.getHost(), node.getPort());
        binding.hostText.setText(hostInfo);
        NodeListAdapter adapter = nodeViewHolder.adapter;
        // A node absent from the map gets null here and falls back to the second string resource.
        Integer latency = (Integer) adapter.latencies.get(node.getId());
        Context context = root.getContext();
        String latencyText = latency != null
                ? context.getString(2131952204, latency)
                : context.getString(2131952241);
        TextView latencyTextView = binding.latencyText;
        latencyTextView.setText(latencyText);

        // Four color bands: no latency, under 100, 100 to 139, and 140 or more. For example, 120
        // fails latency < 100 and passes latency < 140, so it gets the third color.
        int color;
        if (latency == null) {
            color = 2131034216;
        } else if (latency < 100) {
            color = 2131034174;
        } else if (latency < 140) {
            color = 2131034214;
        } else {
            color = 2131034212;
        }
        latencyTextView.setTextColor(context.getColor(color));
        // isSelected drives every toggle below. Selected cards show both icons and the selected
        // layout and hide the country, host and latency texts; other cards do the reverse.
        boolean isSelected = Intrinsics.areEqual(node.getId(), adapter.selectedId);
        float density = context.getResources().getDisplayMetrics().density;
        binding.selectedIcon.setVisibility(isSelected ? 0 : 8);
        binding.checkIcon.setVisibility(isSelected ? 0 : 8);
        binding.countryText.setVisibility(isSelected ^ true ? 0 : 8);
        binding.selectedLayout.setVisibility(isSelected ? 0 : 8);
        binding.hostText.setVisibility(isSelected ^ true ? 0 : 8);
        latencyTextView.setVisibility(isSelected ? 8 : 0);
        int strokeColor = context.getColor(isSelected ? 2131034306 : 2131034305);
        MaterialCardView cardView = binding.card;
        cardView.setStrokeColor(strokeColor);
        // Stroke width is a size scaled by density. At density 2.5 a selected card gets (int) 5.0
        // = 5 px and an unselected one (int) 2.5 = 2 px.
        cardView.setStrokeWidth((int) ((isSelected ? 2 : 1) * density));
        // A new listener on each bind captures this row's current node, so a recycled view never
        // reports the node it showed before.
        root.setOnClickListener(new NodeClickListener(adapter, node));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without attaching to the parent, because RecyclerView attaches item views
        // itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131492951, parent, false);
        // The layout root must be a MaterialCardView; it fills both of the first two CardBinding
        // arguments.
        MaterialCardView rootCard = (MaterialCardView) inflate;
        // i always holds the id being looked up. When a lookup returns null, the nested checks
        // fall through with i naming the missing view.
        int i = R.id.check_icon;
        ImageView checkIcon = (ImageView) ViewLookup.findChildViewById(inflate, R.id.check_icon);
        if (checkIcon != null) {
            i = R.id.selected_layout;
            LinearLayout selectedLayout = (LinearLayout) ViewLookup.findChildViewById(inflate, R.id.selected_layout);
            if (selectedLayout != null) {
                i = R.id.country_text;
                TextView countryText = (TextView) ViewLookup.findChildViewById(inflate, R.id.country_text);
                if (countryText != null) {
                    i = R.id.host_text;
                    TextView hostText = (TextView) ViewLookup.findChildViewById(inflate, R.id.host_text);
                    if (hostText != null) {
                        i = R.id.latency_text;
                        TextView latencyText = (TextView) ViewLookup.findChildViewById(inflate, R.id.latency_text);
                        if (latencyText != null) {
                            i = R.id.region_text;
                            TextView regionText = (TextView) ViewLookup.findChildViewById(inflate, R.id.region_text);
                            if (regionText != null) {
                                i = R.id.selected_icon;
                                ImageView selectedIcon = (ImageView) ViewLookup.findChildViewById(inflate, R.id.selected_icon);
                                if (selectedIcon != null) {
                                    return new NodeViewHolder(this, new CardBinding(rootCard, rootCard, checkIcon, selectedLayout, countryText, hostText, latencyText, regionText, selectedIcon));
                                }
                            }
                        }
                    }
                }
            }
        }
        // No holder is built with a partial binding; the first missing child is reported by its
        // resource name.
        String name = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
