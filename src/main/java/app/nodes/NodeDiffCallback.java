/*
 * DiffUtil rules for NodeConfig lists. Two entries are the same item when their ids match, and
 * unchanged when the whole NodeConfig objects are equal. The shared INSTANCE holds no state.
 */
package app.nodes;

import com.zalbenor.android.vpn.model.NodeConfig;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class NodeDiffCallback extends DiffUtil.ItemCallback {
    public static final NodeDiffCallback INSTANCE = new NodeDiffCallback();

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        return ((NodeConfig) oldItem).equals((NodeConfig) newItem);
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        NodeConfig oldNode = (NodeConfig) oldItem;
        NodeConfig newNode = (NodeConfig) newItem;
        // Intrinsics.areEqual accepts null ids, so two null ids count as the same item.
        return Intrinsics.areEqual(oldNode.getId(), newNode.getId());
    }
}
