/*
 * Exposes one private SharedPreferences file through the ContentProvider interface, using the last
 * path segment of each Uri as the preference key. onCreate must open the file before any other
 * call, because every method reads the lateinit prefs. query reads one typed value and returns it
 * as a one-row cursor with key and value columns. insert and update write one typed value, and
 * delete removes the key. Writes go through apply, so they are queued rather than committed when
 * the call returns.
 */
package com.zalbenor.android.sphelper

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class SPContentProvider : ContentProvider() {

    /**
     * Assigned only in onCreate, and only when a context exists; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    override fun onCreate(): Boolean {
        context?.let { prefs = it.getSharedPreferences("xiaoermen_prefs", Context.MODE_PRIVATE) }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val key = uri.lastPathSegment ?: return null
        // The type parameter picks the getter, and a missing or unknown type falls to the string
        // branch. The default is parsed for that type: type=int with default=abc falls back to 0,
        // and for boolean only "true", in any case, gives true.
        val type = uri.getQueryParameter("type") ?: "string"
        val defaultValue = uri.getQueryParameter("default") ?: ""

        val result: String = when (type) {
            "int" -> prefs.getInt(key, defaultValue.toIntOrNull() ?: 0).toString()
            "long" -> prefs.getLong(key, defaultValue.toLongOrNull() ?: 0L).toString()
            "float" -> prefs.getFloat(key, defaultValue.toFloatOrNull() ?: 0f).toString()
            "boolean" -> prefs.getBoolean(key, defaultValue.toBoolean()).toString()
            else -> prefs.getString(key, defaultValue) ?: defaultValue
        }

        return MatrixCursor(arrayOf("key", "value")).apply {
            addRow(arrayOf(key, result))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        values ?: return null
        val key = uri.lastPathSegment ?: return null
        val editor = prefs.edit()

        // Only the first matching column in this order is stored, so values holding both string
        // and int keep just the string. A null int, long, float or boolean writes nothing, yet the
        // Uri is still returned.
        when {
            values.containsKey("string") -> editor.putString(key, values.getAsString("string"))
            values.containsKey("int") -> values.getAsInteger("int")?.let { editor.putInt(key, it) }
            values.containsKey("long") -> values.getAsLong("long")?.let { editor.putLong(key, it) }
            values.containsKey("float") -> values.getAsFloat("float")?.let { editor.putFloat(key, it) }
            values.containsKey("boolean") -> values.getAsBoolean("boolean")?.let { editor.putBoolean(key, it) }
            else -> values.getAsString("value")?.let { editor.putString(key, it) }
        }

        editor.apply()
        return uri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // The selection arguments are ignored. A result of 1 means only that values and a key were
        // present.
        return if (insert(uri, values) != null) 1 else 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val key = uri.lastPathSegment ?: return 0
        prefs.edit().remove(key).apply()
        return 1
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.item/vnd.examplevendor.sp"
}
