/*
 * Sends the email and password to ApiClient.register; a successful result is saved as the session
 * for that email, MainActivity is started with new-task and clear-top flags and the hosting
 * activity is finished. A failure shows a short toast instead. Either way the button held in the
 * binding's third slot is enabled again.
 */
package app.login

import android.content.Intent
import android.widget.Button
import android.widget.Toast
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.fragment.login.RegisterFragment
import session.AuthSession

internal class RegisterSuspendLambda(
    private val email: String,
    private val password: String,
    private val fragment: RegisterFragment,
) {
    suspend operator fun invoke() {
        val result = ApiClient.register(email, password)
        result.onSuccess { session ->
            AuthSession(fragment.requireContext())
                .saveSession(email, session)
            fragment.startActivity(
                Intent(fragment.requireContext(), MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                },
            )
            // Finishing the host activity keeps Back from returning to the registration screen
            // after MainActivity opens.
            fragment.requireActivity().finish()
        }
        result.onFailure {
            Toast.makeText(
                fragment.requireContext(),
                "注册失败：邮箱已存在或网络不可用",
                Toast.LENGTH_SHORT,
            ).show()
        }
        // Skipped when the view is gone; the third slot must be a Button or the cast throws.
        fragment.binding?.let { (it.third as Button).isEnabled = true }
    }
}
