package basewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain View whose subclasses set themselves up in init(). */
public class BaseView extends View {

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
    }
}
