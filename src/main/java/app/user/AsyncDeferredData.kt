package app.user

/**
 * All fields are mutable and default to null, so an instance can be filled in after creation.
 */
data class AsyncDeferredData(
        var data: Any? = null,
        var errorCode: Int? = null, // Nullable 类型，默认值为 null
        var errMsg: String? = null // Nullable 类型，默认值为 null
)
