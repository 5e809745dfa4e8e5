/*
 * Throw helpers: each function either throws one exception type or returns normally. They turn a
 * failed check into an IllegalArgumentException, IllegalStateException or NullPointerException in
 * a single call.
 */
package unnamed

object Failures {
    /**
     * Joins the parts with no separator, so callers supply their own spacing; a null part shows as
     * "null".
     */
    @JvmStatic
    fun fail(vararg parts: Any?): Nothing = throw IllegalArgumentException(parts.joinToString(""))
}

object IllegalStates {
    @JvmStatic
    fun raise(message: String): Nothing = throw IllegalStateException(message)
}

object ObjectChecks {
    @JvmStatic
    fun requireNonNull(message: String, value: Any?) {
        if (value == null) throw NullPointerException(message)
    }
}

object NullChecks {
    @JvmStatic
    fun checkNotNull(value: Any?) {
        if (value == null) throw NullPointerException()
    }
}

object ResultChecks {
    // A frame's result holds a failure as the Throwable itself.
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Throwable) throw result
    }
}
