package apps

/** An installed app in the per-app proxy list, and whether it is chosen. */
data class AppItem(val packageName: String, val label: String, val checked: Boolean)
