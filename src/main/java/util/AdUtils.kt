package util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager

import com.google.android.ump.ConsentRequestParameters

/** The parameters of a consent request. */
fun Application.consentParameters(): ConsentRequestParameters = ConsentRequestParameters.Builder().build()

fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** A tablet: the smallest screen side is 600 dp or more. */
fun isLargeDevice(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

/** Ads show only over the app's own activities, not over those of libraries. */
fun Activity.isNotExcludedActivity(activityClass: Class<*>): Boolean = activityClass.name.startsWith(packageName)

/** A region without the consent service: the SIM is from mainland China. */
fun Application.isRestrictedRegion(): Boolean =
    (getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso.equals("cn", ignoreCase = true)

/** The height of the status bar and the navigation bar together. */
fun Context.systemBarsHeight(): Int {
    var height = 0
    for (name in arrayOf("status_bar_height", "navigation_bar_height")) {
        val id = resources.getIdentifier(name, "dimen", "android")
        if (id > 0) height += resources.getDimensionPixelSize(id)
    }
    return height
}
