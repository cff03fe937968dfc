/*
 * Dialog-style prompt that installs a downloaded app update. onCreate inflates the layout by hand
 * and throws, naming the first missing view, if any is absent. It dims the window behind it, sets
 * the title from the title extra or a default, and wires both action buttons to
 * UpdateClickListener with 0 and 1 as the argument. resetDownloadUi puts the buttons, progress bar
 * and status text back to idle. installApk starts the system installer on a file through the app's
 * FileProvider; when install permission is missing, it sends the user to settings instead, and
 * onActivityResult retries on return.
 */
package com.zalbenor.android.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewbinding.ViewBindings
import app.ui.binding.LayoutHolder
import com.zalbenor.android.R
import ui.UpdateClickListener
import java.io.File

/**
 * Update prompt that installs the downloaded APK.
 */
class UpdateActivity : android.app.Activity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Assigned only after every required view is found; the other methods cast its fields to the
     * view types they need.
     */
    lateinit var binding: LayoutHolder

    /**
     * resetDownloadUi clears this flag together with the idle UI.
     */
    @JvmField
    var downloading = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_update, null, false)
        // missingId moves forward with each check; for example, if the progress bar is absent it
        // stays at R.id.update_progress and the exception names that resource.
        var missingId = R.id.update_action_left
        val leftAction = ViewBindings.findChildViewById<TextView>(view, R.id.update_action_left)
        if (leftAction != null) {
            missingId = R.id.update_action_right
            val rightAction = ViewBindings.findChildViewById<TextView>(view, R.id.update_action_right)
            if (rightAction != null) {
                missingId = R.id.update_progress
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.update_progress)
                if (progressBar != null) {
                    missingId = R.id.update_status
                    val statusText = ViewBindings.findChildViewById<TextView>(view, R.id.update_status)
                    if (statusText != null) {
                        missingId = R.id.update_title
                        val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.update_title)
                        if (titleView != null) {
                            val layout = view as LinearLayout
                            binding = LayoutHolder(layout, leftAction, rightAction, progressBar, statusText, titleView)
                            setContentView(layout)

                            // 显示半透明遮罩
                            window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                            // FLAG_DIM_BEHIND darkens what lies behind this window; 0.6 sits on
                            // the 0 (none) to 1 (black) scale.
                            window?.setDimAmount(0.6f)

                            // Set custom title
                            val titleText = intent?.getStringExtra("title") ?: getString(R.string.update_default_title)
                            (binding.fifth as TextView).text = titleText

                            (binding.third as TextView).setOnClickListener(UpdateClickListener(this, 0))
                            (binding.second as TextView).setOnClickListener(UpdateClickListener(this, 1))
                            return
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun resetDownloadUi() {
        downloading = false
        (binding.third as TextView).isEnabled = true
        (binding.second as TextView).isEnabled = true
        (binding.sixth as ProgressBar).progress = 0
        (binding.fourth as TextView).setText(R.string.update_status_idle)
    }

    @Suppress("DEPRECATION")
    fun installApk(file: java.io.File) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // When install permission is not yet granted, the flow stops here and resumes in
            // onActivityResult with request code 1001 once the user leaves the per-app settings
            // screen.
            if (!packageManager.canRequestPackageInstalls()) {
                // 需要开启"允许从此来源安装应用"
                startActivityForResult(android.content.Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, android.net.Uri.parse("package:${packageName}")), 1001)
                return
            }
        }
        // The authority must match a provider declared as the package name plus .fileprovider, and
        // the file must lie within its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        val uri = androidx.core.content.FileProvider.getUriForFile(
            this, "${packageName}.fileprovider", file)
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI;
            // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        startActivity(intent)
        // Finishes right after the hand-off, so coming back from the installer does not show this
        // prompt again.
        finish()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so a user who returns without granting is sent to
        // settings again by installApk for as long as the file exists.
        if (requestCode == 1001) {
            // 从设置返回后重试安装
            val downloadDir = getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: cacheDir
            val file = java.io.File(downloadDir, "update.apk")
            if (file.exists()) installApk(file)
        }
    }

}
