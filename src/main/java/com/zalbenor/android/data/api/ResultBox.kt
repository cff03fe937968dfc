package com.zalbenor.android.data.api

/**
 * Boxes the value of a finished suspend call that returns Result, as its caller receives it; the
 * Java continuations here cannot reach Result's box function.
 */
fun boxResult(value: Any?): Any = Result.success(value)
