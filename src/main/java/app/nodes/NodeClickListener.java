/*
 * Click handler for one node card: a click hands the captured node to the owning adapter's
 * onSelect callback.
 */
package app.nodes;

import android.view.View;

import com.zalbenor.android.vpn.model.NodeConfig;

public final class NodeClickListener implements View.OnClickListener {
    public final NodeListAdapter adapter;
    public final NodeConfig node;

    public NodeClickListener(NodeListAdapter adapter, NodeConfig node) {
        this.adapter = adapter;
        this.node = node;
    }

    @Override
    public final void onClick(View v) {
        adapter.onSelect.select(node);
    }
}
