/*
 * Builds app-styled AlertDialogs that report the user's choice as an int through a ResultCallback.
 * showDialog builds, shows and then recolors a confirm/cancel dialog, routing the OK button, the
 * Cancel button and a cancel to the callback as button constants. createColoredDialog only builds
 * and returns a non-cancelable dialog around an inflated view with two text views, so the caller
 * must call show() on it.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.promo.gift.ResultCallback;

import theme.ColorUtil;

import com.fenvaro.hdvideoplayer4.R;

public abstract class DialogHelper {

    public static final void showDialog(Context context, int messageId, ResultCallback onDialogResultListener) {

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.a)
                .setCancelable(true)
                .setTitle(com.fenvaro.stringslibrary.R.string.a)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onDialogOk(onDialogResultListener, dialogInterface, which))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onDialogCancel(onDialogResultListener, dialogInterface, which))
                .create();

        // A cancel by back press calls no button listener, so without this listener the callback
        // would not fire on that path.
        dialog.setOnCancelListener(dialogInterface -> onDialogDismissed(onDialogResultListener, dialogInterface));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.h);
        }
        // Touches outside are ignored even though the dialog is cancelable, so only back and the
        // two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Button colors are set after show(), once the dialog has built its buttons.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorUtil.getColor(dialog.getContext(), R.color.a));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorUtil.getColor(dialog.getContext(), R.color.a));

    }

    private static final void onDialogOk(ResultCallback onDialogResultListener, DialogInterface dialogInterface, int which) {
        onDialogResultListener.onResult(which);
    }

    private static final void onDialogCancel(ResultCallback onDialogResultListener, DialogInterface dialogInterface, int which) {
        onDialogResultListener.onResult(which);
    }

    // Cancelling the dialog reports the negative button result
    private static final void onDialogDismissed(ResultCallback onDialogResultListener, DialogInterface dialogInterface) {
        onDialogResultListener.onResult(DialogInterface.BUTTON_NEGATIVE);
    }


    public static final AlertDialog createColoredDialog(Context context, int textColor, ResultCallback onDialogResultListener) {
        AlertDialog dialog;

        // Inflated with a null parent, so layout params from the layout's root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.T, null, false);
        AppCompatTextView textView = view.findViewById(R.id.T);
        AppCompatTextView textView2 = view.findViewById(R.id.T1);
        // Both text views take the same color; a missing view id would make findViewById return
        // null and this call throw.
        textView.setTextColor(textColor);
        textView2.setTextColor(textColor);
        dialog = new AlertDialog.Builder(context, R.style.a)
                .setTitle(net.fenvaro.promotionsdk.R.string.r)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onColoredDialogCancel(onDialogResultListener, dialogInterface, which))
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.h);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static final void onColoredDialogCancel(ResultCallback onDialogResultListener, DialogInterface dialogInterface, int which) {
        // Always reports BUTTON_NEGATIVE here, since that is the only button this dialog wires up.
        onDialogResultListener.onResult(which);
        }
}
