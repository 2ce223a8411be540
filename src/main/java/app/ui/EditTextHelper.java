/*
 * Helpers for EditText fields that show and hide the soft keyboard through InputMethodManager and
 * style a field with one accent color. styleEditText sets the background tint and the highlight
 * color, optionally switches to white text, and then calls setCursorColor. setCursorColor reaches
 * the TextView editor's private fields by reflection and swaps in tinted cursor drawables.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.fenvaro.hdvideoplayer4.R;

import java.lang.reflect.Field;

public abstract class EditTextHelper {
    /**
     * Cacher le clavier
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Afficher le clavier
     */
    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first so the input method has a focused view to attach to when
        // showSoftInput is called.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
    
    // Tints the cursor drawables through the TextView editor's private fields
    public static void setCursorColor(EditText editText, int color){
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            if (!editorField.isAccessible()) {
                editorField.setAccessible(true);
            }
            Object editor = editorField.get(editText);
            Class<?> editorClass = editor.getClass();
            // The cursor resource id is read from TextView itself, while the drawable field is
            // read from the editor object, so both reflective lookups must succeed; if a field is
            // missing, the exception lands in the catch and the cursor stays as it was.
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            int cursorDrawableRes = cursorResField.getInt(editText);
    
            Field cursorDrawableField = editorClass.getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            // The editor's field takes an array, so two drawables are loaded from the same
            // resource and each gets its own tint; ContextCompat.getDrawable can return null,
            // hence the checks below.
            Drawable cursorDrawables[] = { ContextCompat.getDrawable(editText.getContext(), cursorDrawableRes), ContextCompat.getDrawable(editText.getContext(), cursorDrawableRes) };

            if (cursorDrawables[0] != null){
                cursorDrawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            if (cursorDrawables[1] != null){
                cursorDrawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
    
            cursorDrawableField.set(editor, cursorDrawables);
        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }
    
    public static void styleEditText(final AppCompatEditText editText, final int accentColor, final boolean isSelectionSetActive) {
        // Both the disabled and the enabled state map to the accent color, so the background tint
        // stays the same whether or not the field is enabled.
        int[][] array = {
                {-android.R.attr.enabled},
                {android.R.attr.enabled}
        };
        
        int[] intArray = {accentColor, accentColor};
        editText.setSupportBackgroundTintList(new ColorStateList(array, intArray));
        
        // With selection mode active, the highlight comes from a color resource and the text turns
        // white.
        editText.setHighlightColor(isSelectionSetActive ? ContextCompat.getColor(editText.getContext(), R.color.r) : accentColor);
        if (isSelectionSetActive) {
            editText.setTextColor(Color.WHITE);
        }
        setCursorColor(editText, accentColor);
    }
}
