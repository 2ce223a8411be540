package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.promo.gift.ResultCallback;

import theme.ColorUtil;

import com.fenvaro.hdvideoplayer4.R;

public abstract class DialogHelper {

    /**
     * The listener receives the button's which value: -1 for OK and -2 for Cancel.
     */
    public static final void showDialog(Context context, int i, ResultCallback onDialogResultListener) {

        AlertDialog create = new AlertDialog.Builder(context, R.style.a)
                .setCancelable(true)
                .setTitle(com.fenvaro.stringslibrary.R.string.a)
                .setMessage(i)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onDialogOk(onDialogResultListener, dialogInterface, which))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onDialogCancel(onDialogResultListener, dialogInterface, which))
                .create();

        // Back-press cancel goes through this listener, while touch-outside cancel is turned off
        // below.
        create.setOnCancelListener(dialogInterface -> onDialogDismissed(onDialogResultListener, dialogInterface));
        Window window = create.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.h);
        }
        // The dialog is shown only after the background and touch-outside settings are applied.
        create.setCanceledOnTouchOutside(false);
        create.show();
        // Button colors are set after show(), once the dialog has built its buttons. -1 and -2
        // match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        create.getButton(-1).setTextColor(ColorUtil.getColor(create.getContext(), R.color.a));
        create.getButton(-2).setTextColor(ColorUtil.getColor(create.getContext(), R.color.a));

    }

    private static final void onDialogOk(ResultCallback onDialogResultListener, DialogInterface dialogInterface, int i2) {
        onDialogResultListener.onResult(i2);
    }

    private static final void onDialogCancel(ResultCallback onDialogResultListener, DialogInterface dialogInterface, int i2) {
        onDialogResultListener.onResult(i2);
    }

    // Cancelling the dialog reports the negative button result
    private static final void onDialogDismissed(ResultCallback onDialogResultListener, DialogInterface dialogInterface) {
        onDialogResultListener.onResult(-2);
    }


    /**
     * Returns without showing, so the caller must call show(). Only the Cancel button reports to
     * the listener.
     */
    public static final AlertDialog createColoredDialog(Context context, int i, ResultCallback onDialogResultListener) {
        AlertDialog create;

        View inflate = LayoutInflater.from(context).inflate(R.layout.T, (ViewGroup) null, false);
        View findViewById = inflate.findViewById(R.id.T);
        AppCompatTextView textView = (AppCompatTextView) findViewById;
        View findViewById2 = inflate.findViewById(R.id.T1);
        AppCompatTextView textView2 = (AppCompatTextView) findViewById2;
        // The given value is used directly as an ARGB color, not as a resource id.
        textView.setTextColor(i);
        textView2.setTextColor(i);
        create = new AlertDialog.Builder(context, R.style.a)
                .setTitle(net.fenvaro.promotionsdk.R.string.r)
                .setView(inflate)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onColoredDialogCancel(onDialogResultListener, dialogInterface, which))
                .create();
        Window window = create.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.h);
        }
        create.setCanceledOnTouchOutside(false);
        return create;
    }

    private static final void onColoredDialogCancel(ResultCallback onDialogResultListener, DialogInterface dialogInterface, int i2) {
        onDialogResultListener.onResult(i2);
        }
}
