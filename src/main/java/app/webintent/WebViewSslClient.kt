/*
 * Base WebViewClient that answers SSL certificate errors for its subclasses and reports each
 * outcome through onSslResult. onReceivedSslError hands every error to showSslDialog, which
 * cancels the load. A confirmation dialog with cancel and proceed buttons appears only when that
 * decision throws, and its buttons call the companion helpers. Subclasses override onSslResult to
 * learn whether a handler was present and whether loading was allowed to continue.
 */
package app.webintent

import android.app.Activity
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelnoren.audiobook.app.analysis.BuglyManager
import app.meldelor.CallbackHost
import app.meldelor.DialogType
import app.util.ActivityTracker
import com.mayday.readit.R
import java.util.Locale

abstract class WebViewSslClient : WebViewClient(){

    companion object {
        /**
         * Cancels the load and reports any exception from the handler; onSslResult still runs from
         * finally with isTrusted false, and handled is false only when there is no handler.
         */
        fun cancelSslError(handler: SslErrorHandler?, client: WebViewSslClient, error: SslError?) {
            if (handler != null) {
                try {
                    handler.cancel()
                } catch (exception: Exception) {
                    BuglyManager.report(exception)
                } finally {
                    client.onSslResult(error ,true, false)
                }
            } else {
                client.onSslResult(error, false, false)
            }
        }

        /**
         * Counterpart of cancelSslError that lets the load continue and reports isTrusted true.
         */
        fun proceedSslError(handler: SslErrorHandler?, client: WebViewSslClient, error: SslError?) {
            if (handler != null) {
                try {
                    handler.proceed()
                } catch (exception: Exception) {
                    BuglyManager.report(exception)
                } finally {
                    client.onSslResult(error, true, true)
                }
            } else {
                client.onSslResult(error, false, true)
            }
        }
    }

    /**
     * The message uses a specific sentence for the four listed primary errors and the generic text
     * for any other code or a null error, then appends the question.
     */
    fun showSslDialog(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        val primaryError = error?.primaryError
        var message = "SSL Certificate error."
        when (primaryError) {
            SslError.SSL_UNTRUSTED -> message =
                "The certificate authority is not trusted."

            SslError.SSL_EXPIRED -> message = "The certificate has expired."
            SslError.SSL_IDMISMATCH -> message = "The certificate Hostname mismatch."
            SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid."
        }
        message += " Do you want to continue anyway?"
        try {
            // Switch for proceeding past certificate errors; it is fixed to off
            val flag = "false".lowercase(Locale.ENGLISH)
            if (TextUtils.equals("true", flag)) {
                if (handler != null) {
                    try {
                        handler.proceed()
                    } catch (exception: Exception) {
                        BuglyManager.report(exception)
                    } finally {
                        onSslResult(error, true, true)
                    }
                } else {
                    onSslResult(error, false, true)
                }
            } else {
                if (handler != null) {
                    try {
                        handler.cancel()
                    } catch (exception: Exception) {
                        BuglyManager.report(exception)
                    } finally {
                        onSslResult(error, true, false)
                    }
                } else {
                    onSslResult(error, false, false)
                }
            }
        } catch (exception: Exception) {
            BuglyManager.report(exception)
            val context = view?.context
            // The Activity comes from the WebView's context when possible, otherwise from the top
            // tracked activity; with neither, no dialog is shown and the handler is left
            // unanswered.
            val activity = if (context is Activity) context else ActivityTracker.getTopActivity()
            if (activity != null) {
                // Uncancelable, so the user must pick a button, and each button routes through the
                // companion helpers with this client.
                CallbackHost.createWithTitleAndButtons(DialogType.UnCancelable, activity, message, R.string.cancel, {
                    cancelSslError(handler, this, error)
                }, R.string.confirm_ok, {
                    proceedSslError(handler, this, error)
                }).show()
            }
        }
    }

    /**
     * Final so subclasses cannot override it; it only defers to the framework.
     */
    final override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        showSslDialog(view, handler, error)
    }

    /**
     * Hook called with each decision: handled says whether a handler was present, and isTrusted
     * says whether loading was allowed to continue.
     */
    open fun onSslResult(error: SslError?, handled: Boolean, isTrusted: Boolean) { }
}
