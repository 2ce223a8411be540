package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment showing the Dialog its creator builds, sized by its size provider when shown.
 * The creator and size provider are not kept across re-creation: a re-created instance dismisses itself.
 */
class CustomDialog : DialogFragment() {

    interface DialogCreator {
        fun createDialog(context: Context): Dialog
    }

    interface SizeProvider {
        fun getWidth(context: Context): Int
        fun getHeight(context: Context): Int
    }

    private var creator: DialogCreator? = null
    private var sizeProvider: SizeProvider? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogCreator = creator
        if (dialogCreator == null) {
            dismissAllowingStateLoss()
            return super.onCreateDialog(savedInstanceState)
        }
        return dialogCreator.createDialog(requireContext())
    }

    override fun onStart() {
        super.onStart()
        val provider = sizeProvider ?: return
        dialog?.window?.setLayout(provider.getWidth(requireContext()), provider.getHeight(requireContext()))
    }

    companion object {
        fun newInstance(creator: DialogCreator, cancelable: Boolean, sizeProvider: SizeProvider): CustomDialog {
            val dialog = CustomDialog()
            dialog.creator = creator
            dialog.sizeProvider = sizeProvider
            dialog.isCancelable = cancelable
            return dialog
        }
    }
}
