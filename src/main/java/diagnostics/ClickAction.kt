/*
 * Maps a row kind to an action. Kinds 1 to 5 resolve to a navigation destination, which the
 * fragment's nav controller opens. Kind 0 copies the report and returns early. Every other kind, 6
 * or for example 9, signs out and also returns early.
 */
package diagnostics

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.zalbenor.android.R
import com.zalbenor.android.activity.LoginActivity
import com.zalbenor.android.ui.mine.MineFragment
import session.AuthSession

/**
 * The Mine tab's rows: 0 copies the diagnostics report, 1 to 5 open the app proxy, settings, about,
 * help and privacy screens, and 6 signs out.
 */
class ClickAction(private val fragment: MineFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The when yields a destination id. Only the branches that do not navigate return from
        // onClick, so navigate is skipped for them.
        val destination = when (kind) {
            0 -> return fragment.viewModel.copyDiagnostics(fragment.requireContext())
            1 -> R.id.appProxyFragment
            2 -> R.id.settingsFragment
            3 -> R.id.aboutFragment
            4 -> R.id.helpFragment
            5 -> R.id.privacyFragment
            else -> return signOut()
        }
        NavHostFragment.findNavController(fragment).navigate(destination)
    }

    /**
     * Clears the saved session, then starts sign-in in a fresh task. NEW_TASK with CLEAR_TASK
     * drops the back stack, so Back cannot return to the signed-in screens. finish() ends this
     * activity as well.
     */
    private fun signOut() {
        val activity = fragment.requireActivity()
        AuthSession(activity).clear()
        activity.startActivity(
            Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
        activity.finish()
    }
}
