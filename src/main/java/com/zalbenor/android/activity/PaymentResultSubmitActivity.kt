/*
 * Submits the last saved payment result to the backend and shows the outcome. onCreate reads the
 * value stored under LastPaymentResult in the PrefPurchase preferences. When that value is absent
 * or blank it shows an error; otherwise it enters the loading state and runs a ResultTask for it
 * on a new thread. showResult and showError end the loading state with a message and a toast.
 */
package com.zalbenor.android.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.ui.binding.ProgressToolbarBinding
import com.zalbenor.android.R
import okhttp3.OkHttpClient
import ui.BaseBindingActivity
import ui.ResultTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class PaymentResultSubmitActivity : BaseBindingActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Names of the preferences file and key; this screen only reads them and never writes
         * them.
         */
        private val PREF_NAME = "PrefPurchase"
        private val KEY_LAST_RESULT = "LastPaymentResult"
    }

    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setSupportActionBar((binding as ProgressToolbarBinding).toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.subscribe_title)
        
        // 从 SharedPreferences 获取支付结果
        val prefs = getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        val url = prefs.getString(KEY_LAST_RESULT, null)

        // A blank value, such as only spaces, counts the same as a missing one.
        if (url == null || url.isBlank()) {
            showError(getString(R.string.param_not_found))
            return
        }
        
        // 显示加载UI
        (binding as ProgressToolbarBinding).titleText.text = getString(R.string.subscribe_title)
        (binding as ProgressToolbarBinding).subtitleText.visibility = View.VISIBLE
        
        // 在后台线程执行提交
        thread { ResultTask(this, 0, url).invoke() }
    }
    
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
    

    override fun createBinding(): ProgressToolbarBinding {
        return ProgressToolbarBinding.inflate(layoutInflater)
    }
    
    /** Shows whether the backend took the payment result. */
    fun showResult(accepted: Boolean) {
        val binding = binding as ProgressToolbarBinding
        binding.progressBar.visibility = View.GONE
        binding.subtitleText.visibility = View.GONE
        // true picks submit_succeeded and false picks submit_failed; the same text goes to the
        // title and the toast.
        val message = getString(if (accepted) R.string.submit_succeeded else R.string.submit_failed)
        binding.titleText.text = message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Besides the message and toast, this also retitles the toolbar with the load-failed text.
     */
    fun showError(message: String) {
        (binding as ProgressToolbarBinding).progressBar.visibility = View.GONE
        (binding as ProgressToolbarBinding).titleText.text = message
        (binding as ProgressToolbarBinding).subtitleText.visibility = View.GONE
        (binding as ProgressToolbarBinding).toolbar.title = getString(R.string.load_failed)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
