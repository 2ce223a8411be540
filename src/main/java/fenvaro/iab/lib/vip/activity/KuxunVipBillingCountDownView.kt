/*
 * Shows a countdown as hours, minutes and seconds in a text view. It keeps one CountDownTimer that
 * updates the text once per second.
 */
package fenvaro.iab.lib.vip.activity

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

internal class KuxunVipBillingCountDownView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    private var timer: CountDownTask? = null

    fun startCountDown(millisInFuture: Long) {
        // Cancels the old timer first, so two timers never write to the same text at once.
        cancelCountDown()
        CountDownTask(millisInFuture).apply {
            timer = this
            start()
        }
    }

    fun cancelCountDown() {
        timer?.cancel()
        timer = null
    }

    inner class CountDownTask(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {
        private val mSecond = 1000
        private val mMinute = mSecond * 60
        private val mHour = mMinute * 60

        override fun onTick(millisUntilFinished: Long) {
            // For example, 3,725,000 ms splits into 1 h, 2 min and 5 s, which shows as "01 : 02 :
            // 05".
            val hour = millisUntilFinished / mHour
            val minute = (millisUntilFinished - hour * mHour) / mMinute
            val second = (millisUntilFinished - hour * mHour - minute * mMinute) / mSecond

            text = String.format(Locale.US, "%02d : %02d : %02d", hour, minute, second)
        }

        override fun onFinish() {
            text = "00:00:00"
        }
    }
}
