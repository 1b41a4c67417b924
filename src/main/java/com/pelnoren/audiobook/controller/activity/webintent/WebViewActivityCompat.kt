/*
 * Reuses MainWebActivity unchanged and adds only a separate analytics tracking title.
 */
package com.pelnoren.audiobook.controller.activity.webintent

import com.pelnoren.audiobook.controller.activity.MainWebActivity
import party.analytics.android.sdk.annotation.TrackTitle

@TrackTitle(title = "Web网页2")
class WebViewActivityCompat : MainWebActivity()
