/*
 * Click listener that, on any tap, moves the Help fragment's navigation controller one step up its
 * graph, away from Help.
 */
package actions

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.zalbenor.android.ui.info.HelpFragment

/** Kind 4: Help's back button. */
class HelpClickAction(private val kind: Int, private val fragment: HelpFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
