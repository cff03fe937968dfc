package display

import android.app.Activity
import session.AuthSession

/** The splash screen of an activity on Android 12 and later, where the system draws it. */
class EdgeToEdgeHelper(activity: Activity) : AuthSession(activity)
