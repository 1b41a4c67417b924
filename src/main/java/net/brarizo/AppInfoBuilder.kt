/*
 * Builds and caches a user agent string describing the VM runtime, Android release, locale, device
 * model and build id, ending with a product name and version. getUserAgent builds it lazily on
 * first use through AgentInfo. AgentInfo.buildUserAgent reads runtimeName and the default locale
 * to choose one of three formats. setUserAgent replaces the cached value, and setting null makes
 * the next getUserAgent call rebuild it. Writes to the cache happen under a lock on the
 * AppInfoBuilder class object.
 */
package net.brarizo

import android.os.Build
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale

object AppInfoBuilder {
    /**
     * Version handed to AgentInfo for the default agent; the same text is also the fixed fallback
     * result inside buildUserAgent.
     */
    private val FB_USER_AGENT: String = "4.9.3"


    @JvmStatic
    fun getUserAgent(): String {
        if (userAgent.isNullOrEmpty()) {
            synchronized(AppInfoBuilder::class.java) {
                // The lock is taken only while the cache looks null or empty, and this inner null
                // check stops two threads that both passed the outer test from building the agent
                // twice.
                if (userAgent == null) userAgent = AgentInfo(FB_USER_AGENT).buildUserAgent()
            }
        }
        return userAgent!!
    }

    @JvmStatic
    fun setUserAgent(value: String?) {
        synchronized(AppInfoBuilder::class.java) {
            userAgent = value
        }
    }

    /**
     * Cached agent: null until first built or after setUserAgent(null), and written only while
     * holding the class lock.
     */
    private var userAgent: String? = null

    class AgentInfo {
        val version: String?
        val product: String

        constructor(version: String?) : this(null, version)

        constructor(product: String?, version: String?) : super() {
            this.version = version
            // A null or empty product falls back to "Party", so product is never null.
            this.product = if (product.isNullOrEmpty()) "Party" else product
        }

        fun buildUserAgent(): String {
            var userAgent: String
            val agentVersion = if (!version.isNullOrEmpty()) version else "UNK"
            try {
                val locale: Locale? = Locale.getDefault()
                val runtime = runtimeName
                if (!runtime.isNullOrEmpty() && locale != null) {
                    // %S upper-cases its argument, so runtime ART, release 13, locale en_US,
                    // product Party and version 4.9.3 give ART (Linux; U; Android 13; en-US; MODEL
                    // Build/ID Party/4.9.3), with model and build id upper-cased too.
                    userAgent =
                        String.format(
                            Locale.ENGLISH, "%1\$S (Linux; U; Android %2\$S; %3\$s-%4\$S; %5\$S Build/%6\$S %7\$s/%8\$s)",
                            runtime, Build.VERSION.RELEASE, locale.getLanguage(), locale.getCountry(), Build.MODEL, Build.ID, product, agentVersion
                        )
                } else if (locale != null) {
                    // Same as above but without the runtime prefix and its surrounding
                    // parentheses, used when runtimeName returned null or empty.
                    userAgent =
                            String.format(
                                Locale.ENGLISH, "Linux; U; Android %1\$S; %2\$s-%3\$S; %4\$S Build/%5\$S %6\$s/%7\$s",
                                Build.VERSION.RELEASE, locale.getLanguage(), locale.getCountry(), Build.MODEL, Build.ID, product, agentVersion
                            )
                } else {
                    // Without a locale, the language, country and product are dropped, and %4$S
                    // upper-cases the version.
                    userAgent =
                            String.format(
                                Locale.ENGLISH, "Linux; U; Android %1\$S; %2\$S Build/%3\$S %4\$S",
                                Build.VERSION.RELEASE, Build.MODEL, Build.ID, agentVersion
                            )
                }
            } catch (ex: Exception) {
                // Any exception while reading the locale or formatting yields the fixed fallback
                // rather than a partial string.
                return "4.9.3"
            }

            if (userAgent.isEmpty()) userAgent = "4.9.3"
            return userAgent
        }

        // Names the VM runtime from the dalvik library system property, read through reflection
        val runtimeName: String?
            get() {
                var runtime: String? = null
                var spClass: Class<*>? = null
                try {
                    spClass = Class.forName("android.os.SystemProperties")
                } catch (e: ClassNotFoundException) {
                }

                if (spClass != null) {
                    var method: Method? = null
                    try {
                        method = spClass.getMethod("get", String::class.java, String::class.java)
                    } catch (e: NoSuchMethodException) {
                    }

                    if (method != null) {
                        try {
                            var propName = "persist.sys.dalvik.vm.lib"
                            // The method is static, so the receiver passed to invoke has no
                            // effect; null is passed as the second String argument.
                            var value = method.invoke(spClass, propName, null) as String?
                            if (value.isNullOrEmpty()) {
                                propName = "persist.sys.dalvik.vm.lib.2"
                                value = method.invoke(spClass, propName, null) as String?
                            }

                            // An unset property counts as Dalvik; any other unrecognised library
                            // name leaves runtime null, which makes buildUserAgent omit the
                            // runtime prefix.
                            if (value.isNullOrEmpty() || "libdvm.so" == value) runtime = "Dalvik"
                            else if ("libart.so" == value) runtime = "ART"
                            else if ("libartd.so" == value) runtime = "ART debug build"
                        } catch (e: IllegalAccessException) {
                        } catch (e: IllegalArgumentException) {
                        } catch (e: InvocationTargetException) {
                        }
                    }
                }
                // Also null when the class, the method or the call is unavailable, since those
                // exceptions are swallowed above.
                return runtime
            }
    }
}
