package pinlock

import androidx.fragment.app.Fragment

/**
 * The activity a PIN screen (com.fenvaro.pinview.fragment.PinFragment) reports to: the stored PIN
 * ("" when none is set), whether fingerprint unlock is on, the PIN the user entered (a new one, or
 * the right one), and the fragment shown in the PIN screen's place once it is passed.
 */
interface PinLockHost {
    fun getPinCode(): String
    fun isFingerprintEnabled(): Boolean?
    fun onPinEntered(password: String)
    fun createContentFragment(): Fragment
}
