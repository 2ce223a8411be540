/*
 * Hides a LinearLayout by sliding it down and shrinking it while nested vertical content scrolls
 * forward, and brings it back when scrolling reverses. CoordinatorLayout calls onStartNestedScroll
 * to opt in to vertical scrolls, then calls onNestedScroll for each step. That step chooses
 * hideView or showView from the sign of the consumed distance and the child's current visibility.
 * Each animator set is built once and reused. Their listeners change visibility, and the scroll
 * handler reads it so the same direction does not start twice.
 */
package com.fenvaro.hdvideoplayer4.ui.widget.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutScrollBehavior @JvmOverloads constructor(
    context: Context? = null,
    attrs: AttributeSet? = null
) : CoordinatorLayout.Behavior<LinearLayout>(context, attrs) {
    /**
     * Built on the first show and reused after that. The offset it animates from is fixed at that
     * moment from the child's height and bottom margin.
     */
    private var showAnimatorSet: AnimatorSet? = null
    private var hideAnimatorSet: AnimatorSet? = null

    private fun showView(child: LinearLayout) {   //显示view
        if (showAnimatorSet == null) {
            val bottomMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            val transformA = ObjectAnimator.ofFloat(
                child,
                "translationY",
                (child.height + bottomMargin).toFloat(), 0f
            )
            val transformB = ObjectAnimator.ofFloat(child, View.SCALE_X, 0f, 1f)
            val transformC = ObjectAnimator.ofFloat(child, View.SCALE_Y, 0f, 1f)
            val animatorSetA = AnimatorSet()
            animatorSetA.playTogether(transformA, transformB, transformC)
            animatorSetA.interpolator = DecelerateInterpolator(3f)
            animatorSetA.duration = 250
            animatorSetA.addListener(ShowAnimatorListener(child))
            this.showAnimatorSet = animatorSetA
        }
        val show = this.showAnimatorSet
        // Starts only when no show is running and the child sits fully below its rest place. For
        // example, height 120 and margin 16 leave translationY at 136 after a hide, and 136 >= 120
        // lets the show begin.
        if (show != null && !show.isRunning && child.translationY >= child.height) {
            show.start()
        }
    }

    private fun hideView(child: LinearLayout) {    //隐藏view
        if (hideAnimatorSet == null) {
            val bottomMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            val transformA = ObjectAnimator.ofFloat(
                child,
                "translationY",
                0f,
                (child.height + bottomMargin).toFloat()
            )
            val transformB = ObjectAnimator.ofFloat(child, View.SCALE_X, 1f, 0f)
            val transformC = ObjectAnimator.ofFloat(child, View.SCALE_Y, 1f, 0f)
            val animatorSetA = AnimatorSet()
            animatorSetA.playTogether(transformA, transformB, transformC)
            // Accelerates out, while the show decelerates in; both take 250 ms.
            animatorSetA.interpolator = AccelerateInterpolator(3f)
            animatorSetA.duration = 250
            animatorSetA.addListener(HideAnimatorListener(child))
            this.hideAnimatorSet = animatorSetA
        }
        val hide = this.hideAnimatorSet
        // Starts only from the rest position, so a hide cannot begin while a show is still moving
        // the child up from its offset.
        if (hide != null && !hide.isRunning && child.translationY <= 0) {
            hide.start()
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: LinearLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    fun shouldStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: LinearLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Accepts only scrolls whose axes are exactly vertical. Any other case falls back to the
        // base Behavior.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(
            coordinatorLayout,
            child,
            directTargetChild,
            target,
            axes,
            type
        )
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        return isDependencyRecyclerView(parent, child, dependency)
    }

    fun isDependencyRecyclerView(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        // Any RecyclerView sibling counts as a dependency, so CoordinatorLayout lays it out before
        // the child.
        return dependency is RecyclerView
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: LinearLayout,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        handleNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type,
            consumed
        )
    }

    fun handleNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: LinearLayout,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type,
            consumed
        )
        // Positive dyConsumed means the content scrolled forward, which hides the child; negative
        // dyConsumed shows it. The visibility checks stop repeated steps in one direction from
        // restarting an animation, because the child becomes INVISIBLE only when the hide ends and
        // VISIBLE as soon as a show starts.
        if (dyConsumed > 0f && child.visibility == View.VISIBLE) {
            hideView(child)
        } else if (dyConsumed < 0f && child.visibility == View.INVISIBLE) {
            showView(child)
        }
    }

    class ShowAnimatorListener(private val layout: LinearLayout) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            // Set at the start so the child can be seen while it grows back.
            this.layout.visibility = View.VISIBLE
        }
    }

    class HideAnimatorListener(private val layout: LinearLayout) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // Set only after the slide out finishes, so during the hide handleNestedScroll still
            // sees VISIBLE and does not call showView.
            this.layout.visibility = View.INVISIBLE
        }
    }
}
