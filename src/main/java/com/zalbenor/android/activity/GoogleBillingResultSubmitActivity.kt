/*
 * Submits a Google Play purchase to the backend and shows whether it was taken. onCreate reads the
 * Name and PurchasesJson extras and shows an error and stops if either is missing. Otherwise it
 * switches the screen to its loading state and hands both values and the activity to a
 * DownloadTask running on a new thread. notifyGooglePlayBilling is a blocking POST to
 * ApiClient.baseUrl plus the payment path, so it must run off the main thread. showResult and
 * showError replace the loading state with the outcome text and a toast.
 */
package com.zalbenor.android.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.ui.binding.ProgressToolbarBinding
import com.zalbenor.android.R
import com.zalbenor.android.data.api.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import ui.BaseBindingActivity
import ui.DownloadTask
import java.io.EOFException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class GoogleBillingResultSubmitActivity : BaseBindingActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Each activity instance gets its own client; a connect over 15 seconds or a read stalled over
     * 30 seconds ends the call with an exception instead of waiting on.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setSupportActionBar((binding as ProgressToolbarBinding).toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.subscribe_title)
        
        var name: String? = null
        var purchasesJson: String? = null
        
        // 从 Intent 获取参数
        val intent = getIntent()
        if (intent != null) {
            name = intent.getStringExtra("Name")
        }
        // A missing extra leaves the screen in its error state and returns before any background
        // work starts; the PurchasesJson check works the same way.
        if (name == null) {
            showError(getString(R.string.param_not_found))
            return
        }
        
        if (intent != null) {
            purchasesJson = intent.getStringExtra("PurchasesJson")
        }
        if (purchasesJson == null) {
            showError(getString(R.string.param_not_found))
            return
        }
        
        // 显示加载UI
        (binding as ProgressToolbarBinding).titleText.text = getString(R.string.subscribe_title)
        (binding as ProgressToolbarBinding).subtitleText.visibility = View.VISIBLE
        
        // 在后台线程执行提交
        val task = DownloadTask(purchasesJson, this, name)
        // thread() starts the task right away on a new thread, so onCreate returns without waiting
        // for the submission.
        thread(block = task)
    }
    
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
    
    /**
     * Notify the server about a Google Play billing purchase.
     */
    @Throws(EOFException::class, JSONException::class)
    fun notifyGooglePlayBilling(name: String, purchaseData: JSONObject): Boolean {
        // 使用JSONObject构造请求体
        val body = JSONObject().apply {
            // purchaseData is nested as a JSON object, not as a string, so the body reads {"name":
            // "...", "purchaseData": {...}}.
            put("name", name)
            put("purchaseData", purchaseData)
        }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        
        val request = Request.Builder().apply {
            url(ApiClient.baseUrl + "/Payment/NotifyGooglePlayBilling")
            method("POST", body)
        }.build()
        
        // execute() blocks until the response arrives; the result is true only for a 2xx status,
        // and network failures come out as exceptions from execute() instead of false.
        return httpClient.newCall(request).execute().isSuccessful
    }

    override fun createBinding(): ProgressToolbarBinding {
        return ProgressToolbarBinding.inflate(layoutInflater)
    }
    
    /** Shows whether every purchase was taken by the backend. */
    fun showResult(allSubmitted: Boolean) {
        // Changes views directly, so a caller on the background thread has to post this call to
        // the main thread; showError has the same need.
        val binding = binding as ProgressToolbarBinding
        binding.progressBar.visibility = View.GONE
        binding.subtitleText.visibility = View.GONE
        // true picks submit_succeeded and false picks submit_failed; the same text goes to the
        // title and the toast.
        val message = getString(if (allSubmitted) R.string.submit_succeeded else R.string.submit_failed)
        binding.titleText.text = message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Besides the message and toast, this also retitles the toolbar with the load-failed text,
     * which showResult leaves unchanged.
     */
    fun showError(message: String) {
        (binding as ProgressToolbarBinding).progressBar.visibility = View.GONE
        (binding as ProgressToolbarBinding).titleText.text = message
        (binding as ProgressToolbarBinding).subtitleText.visibility = View.GONE
        (binding as ProgressToolbarBinding).toolbar.title = getString(R.string.load_failed)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
