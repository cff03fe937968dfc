/*
 * Handles the sign-in screen's buttons. Kind 1 navigates to register. Any other kind reads the two
 * fields, disables the confirm button and launches the sign-in request as a coroutine.
 */
package listener

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.login.LoginSuspendLambda
import com.zalbenor.android.R
import com.zalbenor.android.fragment.login.LoginFragment
import kotlinx.coroutines.launch

/** Kind 0 signs in with the typed email and password; kind 1 opens the register screen. */
class LoginClickListener(private val fragment: LoginFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 1) {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_to_register)
            return
        }
        // A null binding means there is no view to read from, so the click is dropped and the
        // button stays enabled.
        val binding = fragment.binding ?: return
        val email = binding.inputField.text.toString()
        val password = binding.errorInput.text.toString()
        // LoginSuspendLambda enables the button again when the request ends.
        binding.confirmButton.isEnabled = false
        // Launching in the view lifecycle owner's scope cancels the request when the fragment's
        // view is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch { LoginSuspendLambda(email, password, fragment)() }
    }
}
