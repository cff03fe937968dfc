/*
 * Declares a Fragment subclass that adds no views or behaviour.
 */
package com.zalbenor.android.fragment.login

import androidx.fragment.app.Fragment

class ResetPasswordFragment : Fragment()
