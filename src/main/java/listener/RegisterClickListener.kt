/*
 * Handles the register screen's buttons. Kind 1 pops back to sign-in. Any other kind reads the
 * email and password, disables the submit button and launches the request in the view's lifecycle
 * scope.
 */
package listener

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.login.RegisterSuspendLambda
import com.zalbenor.android.fragment.login.RegisterFragment
import kotlinx.coroutines.launch

/** Kind 0 registers the typed email and password; kind 1 goes back to sign-in. */
class RegisterClickListener(private val fragment: RegisterFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 1) {
            NavHostFragment.findNavController(fragment).popBackStack()
            return
        }
        val binding = fragment.binding ?: return
        // The binding's fields are typed loosely, so each one is cast before use: fifth holds the
        // email, fourth the password and third the button.
        val email = (binding.fifth as EditText).text.toString()
        val password = (binding.fourth as EditText).text.toString()
        // RegisterSuspendLambda enables the button again when the request ends.
        (binding.third as Button).isEnabled = false
        // Launching in viewLifecycleOwner's scope cancels the request if the view is destroyed
        // first.
        fragment.viewLifecycleOwner.lifecycleScope.launch { RegisterSuspendLambda(email, password, fragment)() }
    }
}
