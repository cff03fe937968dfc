/*
 * RecyclerView adapter over AppItem lists. Each row is one inflated CheckBox whose label and
 * checked state come from the item. DiffUtil matches rows by package name, so a new list with one
 * toggled item changes only that row.
 */
package apps

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalbenor.android.R

/** The per-app proxy list: one checkbox row per app; a tap reports the app to [onToggle]. */
class AppProxyAdapter(private val onToggle: (AppItem) -> Unit) :
    ListAdapter<AppItem, AppProxyAdapter.Holder>(Diff) {

    class Holder(val check: CheckBox) : RecyclerView.ViewHolder(check)

    /**
     * The item_app layout's root must itself be a CheckBox, or the cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = getItem(position)
        holder.check.text = app.label
        holder.check.isChecked = app.checked
        /**
         * The listener captures the item as it was bound, with its old checked state. The view
         * model flips its own copy, matched by package name.
         */
        holder.check.setOnClickListener { onToggle(app) }
    }

    private object Diff : DiffUtil.ItemCallback<AppItem>() {
        /**
         * The same app means the same package name. Content equality uses the data class equals,
         * so it compares label and checked too.
         */
        override fun areItemsTheSame(old: AppItem, new: AppItem) = old.packageName == new.packageName
        override fun areContentsTheSame(old: AppItem, new: AppItem) = old == new
    }
}
