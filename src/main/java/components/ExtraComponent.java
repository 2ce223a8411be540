package components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * View inflater of the skin framework for CardView. The app skins no card, so it makes no view
 * and leaves every tag to the other inflaters.
 */
public class ExtraComponent implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
