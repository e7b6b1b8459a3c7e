/*
 * Shows a modal dialog in which the user picks an age on a slider from 0 to 65 (or declines),
 * reports the choice to a listener as an AgeAssessment, then dismisses itself. onCreateDialog
 * inflates the layout, tints the slider, wires the slider and both buttons, and blocks cancelling,
 * so the dialog closes only through share or decline. The slider listener updates the bubble and
 * the share button, then posts a bubble repositioning. Callers set listener and policy before
 * showing; the retained instance keeps them across configuration changes.
 */
package com.velsavio.baconandroidsdk.internal.age

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.velsavio.baconandroidsdk.R
import com.velsavio.baconandroidsdk.model.age.AgeAssessment
import com.velsavio.baconandroidsdk.model.age.AgeParentalControls
import com.velsavio.baconandroidsdk.model.age.AgePolicy
import com.velsavio.baconandroidsdk.model.age.AgeSource
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus

class AgeInputDialog : DialogFragment() {

    /**
     * When null, a choice is dropped, but the dialog still dismisses.
     */
    var listener: AgeAssessmentListener? = null
    /**
     * Read twice: allowDecline when the dialog is built, and childAge and adultAge when an age is
     * submitted.
     */
    var policy: AgePolicy = AgePolicy.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept through a configuration change, so the rebuilt dialog still has its listener and policy.
        retainInstance = true
    }

    override fun onDestroyView() {
        // The old dialog's dismissal at a configuration change must not remove the kept fragment.
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val dialog = Dialog(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.bacon_age_input_dialog, null, false)
        val appIcon = dialogView.findViewById<ImageView>(R.id.baconAgeAppIcon)!!
        val bubble = dialogView.findViewById<TextView>(R.id.baconAgeBubble)!!
        val seekBar = dialogView.findViewById<SeekBar>(R.id.baconAgeSeekBar)!!
        val shareButton = dialogView.findViewById<TextView>(R.id.baconAgeShareButton)!!
        val declineButton = dialogView.findViewById<TextView>(R.id.baconAgeDontShareButton)!!

        // Any exception from the icon lookup is ignored, leaving whatever icon the layout
        // provides.
        try {
            appIcon.setImageDrawable(context.packageManager.getApplicationIcon(context.packageName))
        } catch (_: Exception) {
        }

        // The slider runs from 0 to 65; 0 means nothing has been picked yet.
        seekBar.max = MAX_AGE
        val accent = ACCENT_COLOR

        seekBar.progressTintList = ColorStateList.valueOf(accent)
        seekBar.thumbTintList = ColorStateList.valueOf(accent)
        // The track background is the accent at alpha 50 out of 255.
        seekBar.progressBackgroundTintList = ColorStateList.valueOf(
                Color.argb(50, Color.red(accent), Color.green(accent), Color.blue(accent)),
        )

        // Without decline, sharing an age is the only way to close the dialog.
        declineButton.visibility = if (!policy.allowDecline) View.GONE else View.VISIBLE

        seekBar.setOnSeekBarChangeListener(AgeSliderChangeListener(bubble, shareButton, seekBar))

        shareButton.setOnClickListener { view ->
            submitAge(seekBar, this, view)
        }

        declineButton.setOnClickListener { view ->
            onDeclineClick(this, view)
        }

        // Posted so alignment runs after layout; positionBubble does nothing while the bar's width
        // is still 0.
        dialogView.post {
            alignBubbleOnLayout(seekBar, bubble)
        }

        dialog.setContentView(dialogView)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.5f)
        // Together with the key listener, this leaves share and decline as the only exits, and
        // each calls the listener before dismissing.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { di, keyCode, event -> handleBackKey(di, keyCode, event) }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The dialog takes 90% of the screen width; for example, 1080 px gives 972 px.
        val width = (requireContext().resources.displayMetrics.widthPixels * 0.9f).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface AgeAssessmentListener {
        fun onAssessed(assessment: AgeAssessment)
    }

    private class AgeSliderChangeListener(
        private val bubble: TextView,
        private val shareButton: TextView,
        private val bar: SeekBar,
    ) : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
            // INVISIBLE rather than GONE, so the bubble keeps its space at progress 0.
            bubble.visibility = if (progress > 0) View.VISIBLE else View.INVISIBLE
            // The top value is shown as "65+".
            bubble.text = if (progress == MAX_AGE) "$MAX_AGE+" else progress.toString()
            // Sharing is allowed only above 0, and the 0.4 alpha marks the button as disabled.
            shareButton.isEnabled = progress > 0
            shareButton.alpha = if (progress > 0) 1f else 0.4f
            alignBubble(bar, bubble)
        }

        override fun onStartTrackingTouch(sb: SeekBar) = Unit

        override fun onStopTrackingTouch(sb: SeekBar) = Unit
    }

    /**
     * In every branch, ageLower is the chosen age, the source is self-declaration and parental
     * controls are defaults.
     */
    private fun assessAge(age: Int): AgeAssessment {
        return when {
            // The bounds are exclusive at childAge and adultAge. With childAge 13 and adultAge 18,
            // age 12 is UNDER_13 with ageUpper 12, and 15 is SUPERVISED with ageUpper 17.
            age < policy.childAge -> AgeAssessment(
                    status = AgeUserStatus.UNDER_13,
                    ageLower = age,
                    ageUpper = policy.childAge - 1,
                    source = AgeSource.INTERNAL_SELF_DECLARATION,
                    parentalControls = AgeParentalControls(),
            )
            // Any age at or above adultAge is VERIFIED with no upper bound; for example, 18 or 65
            // with adultAge 18.
            age < policy.adultAge -> AgeAssessment(
                    status = AgeUserStatus.SUPERVISED,
                    ageLower = age,
                    ageUpper = policy.adultAge - 1,
                    source = AgeSource.INTERNAL_SELF_DECLARATION,
                    parentalControls = AgeParentalControls(),
            )
            else -> AgeAssessment(
                    status = AgeUserStatus.VERIFIED,
                    ageLower = age,
                    ageUpper = null,
                    source = AgeSource.INTERNAL_SELF_DECLARATION,
                    parentalControls = AgeParentalControls(),
            )
        }
    }

    companion object {
        /**
         * Also serves as the divisor that turns progress into a position along the bar.
         */
        private const val MAX_AGE = 65
        private val ACCENT_COLOR = Color.parseColor("#007AFF")

        private fun postBubbleAlign(bar: SeekBar, view: TextView) {
            bar.post { positionBubble(bar, view) }
        }

        /**
         * Centres the bubble over the thumb. For a 1000 px bar with 50 px padding each side,
         * usable width is 900; progress 13 gives ratio 0.2, so 50 + 180 − 40 (half of an 80 px
         * bubble) = 190. The result is clamped so the bubble stays within the bar's width.
         */
        private fun positionBubble(bar: SeekBar, view: TextView) {
            if (bar.width == 0) return

            val ratio = bar.progress.toFloat() / MAX_AGE
            val usable = bar.width - bar.paddingStart - bar.paddingEnd
            var rawX = bar.paddingStart + (usable * ratio).toInt() - view.width / 2
            rawX = rawX.coerceIn(0, (bar.width - view.width).coerceAtLeast(0))

            view.translationX = rawX.toFloat()
        }

        private fun alignBubbleOnLayout(bar: SeekBar, view: TextView) {
            postBubbleAlign(bar, view)
        }

        private fun submitAge(bar: SeekBar, dialog: AgeInputDialog, view: View) {
            // The disabled button normally prevents 0, and the floor keeps 0 from ever being
            // assessed; with childAge 13, an age of 1 becomes UNDER_13.
            val age = bar.progress.coerceAtLeast(1)
            // The listener receives the assessment before the dialog dismisses.
            dialog.listener?.onAssessed(dialog.assessAge(age))
            dialog.dismiss()
        }

        private fun onDeclineClick(dialog: AgeInputDialog, view: View) {
            // Declining reports UNKNOWN with neither bound set.
            dialog.listener?.onAssessed(
                    AgeAssessment(
                            status = AgeUserStatus.UNKNOWN,
                            ageLower = null,
                            ageUpper = null,
                            source = AgeSource.INTERNAL_SELF_DECLARATION,
                            parentalControls = AgeParentalControls(),
                    ),
            )
            dialog.dismiss()
        }

        // Consumes the back key release so the dialog cannot be dismissed with it.
        private fun handleBackKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
        }

        /**
         * Called on every slider change, and posted like the layout-time alignment so it uses the
         * bar's current measured width.
         */
        fun alignBubble(bar: SeekBar, view: TextView) {
            postBubbleAlign(bar, view)
        }
    }
}
