/*
 * Turns the values of one NodesFragment flow into view updates, with kind choosing which flow at
 * construction. Kind 0 feeds the node list to the adapter and kind 1 toggles a layout from a flag.
 * Kind 2 swaps the adapter's latency map, and any other kind toggles a button and a layout
 * together. Every branch returns Unit without suspending. Each branch reads the fragment's binding
 * at emit time, so an emit after the binding is cleared fails the not-null check.
 */
package app.nodes;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.ui.binding.LayoutHolder;

import com.zalbenor.android.ui.nodes.NodesFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class NodesUiUpdater implements FlowCollector {
    public final int kind;
    public final NodesFragment fragment;

    public NodesUiUpdater(NodesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (kind) {
            case 0:
                // Kind 0 takes the node list; the first slot's layout shows only when the list is
                // empty.
                List list = (List) value;
                NodesFragment nodesFragment = fragment;
                // submitList diffs against the current list with NodeDiffCallback, so only changed
                // rows rebind.
                nodesFragment.adapter.submitList(list);
                LayoutHolder layoutHolder = nodesFragment.binding;
                Intrinsics.checkNotNull(layoutHolder);
                ((LinearLayout) layoutHolder.first).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                return Unit.INSTANCE;
            case 1:
                // Kind 1 shows the third slot's layout while the flag is true and removes it
                // otherwise.
                boolean booleanValue = ((Boolean) value).booleanValue();
                LayoutHolder layoutHolder2 = fragment.binding;
                Intrinsics.checkNotNull(layoutHolder2);
                ((LinearLayout) layoutHolder2.third).setVisibility(booleanValue ? View.VISIBLE : View.GONE);
                return Unit.INSTANCE;
            case 2:
                Map map = (Map) value;
                NodesFragment nodesFragment2 = fragment;
                NodeListAdapter nodeListAdapter = nodesFragment2.adapter;
                // Dereferences the adapter, so a null adapter fails here before the map is
                // assigned.
                nodeListAdapter.getClass();
                Intrinsics.checkNotNullParameter(map, "latency");
                nodeListAdapter.latencies = map;
                // Assigning the map does not refresh the adapter, and a latency change can touch
                // every row, so all rows rebind instead of being diffed.
                nodeListAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            // Other kinds take a flag: while it is true, the fifth slot's button is disabled and
            // the sixth slot's layout is shown.
            default:
                boolean booleanValue2 = ((Boolean) value).booleanValue();
                NodesFragment nodesFragment3 = fragment;
                LayoutHolder layoutHolder3 = nodesFragment3.binding;
                Intrinsics.checkNotNull(layoutHolder3);
                ((ImageButton) layoutHolder3.fifth).setEnabled(!booleanValue2);
                LayoutHolder layoutHolder4 = nodesFragment3.binding;
                Intrinsics.checkNotNull(layoutHolder4);
                ((LinearLayout) layoutHolder4.sixth).setVisibility(booleanValue2 ? View.VISIBLE : View.GONE);
                return Unit.INSTANCE;
        }
    }
}
