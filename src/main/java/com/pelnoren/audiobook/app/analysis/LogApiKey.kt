/*
 * Groups short string constants in a companion object. As const vals they are compile-time
 * constants, usable from Kotlin or Java without an instance.
 */
package com.pelnoren.audiobook.app.analysis

class LogApiKey {
    companion object {
        const val APP_HTTP_STATISTICIAN: String = "AHS"
        const val REF: String = "REF"
        const val RAED: String = "RAED"
        const val SSL: String = "SSL"

        const val ADID: String = "ADID"

        const val RAP: String = "RAP"

        const val OPENCC_DEPLOY: String = "OPENCC_DEPLOY"
        const val OPENCC_DOWNLOAD: String = "OPENCC_DOWNLOAD"
    }
}
