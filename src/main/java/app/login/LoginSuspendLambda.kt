/*
 * Sends the email and password to ApiClient.login; on success it saves the returned session with
 * the email, opens MainActivity in a new cleared task and finishes the current activity, and on
 * failure it shows a short toast.
 */
package app.login

import android.content.Intent
import android.widget.Toast
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.fragment.login.LoginFragment
import session.AuthSession

internal class LoginSuspendLambda(
    private val email: String,
    private val password: String,
    private val fragment: LoginFragment,
) {
    suspend operator fun invoke() {
        val result = ApiClient.login(email, password)
        result.onSuccess { session ->
            AuthSession(fragment.requireContext())
                .saveSession(email, session)
            fragment.startActivity(
                Intent(fragment.requireContext(), MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                },
            )
            fragment.requireActivity().finish()
        }
        result.onFailure {
            Toast.makeText(
                fragment.requireContext(),
                "登录失败，请检查邮箱、密码或网络",
                Toast.LENGTH_SHORT,
            ).show()
        }
        // Runs after both outcomes so the button can be pressed again; skipped when the fragment's
        // binding is already null.
        fragment.binding?.confirmButton?.isEnabled = true
    }
}
