/*
 * Holds one card's CardBinding plus the adapter that made it; the card root is the item view that
 * RecyclerView recycles.
 */
package app.nodes;

import app.ui.binding.CardBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class NodeViewHolder extends RecyclerView.ViewHolder {
    public final NodeListAdapter adapter;
    public final CardBinding binding;

    public NodeViewHolder(NodeListAdapter adapter, CardBinding binding) {
        super(binding.rootCard);
        this.adapter = adapter;
        this.binding = binding;
    }
}
