// Stand-in for the skin-support library (not served by any registry): the re-apply hook of skin-aware views.
package skin.support.widget;

/**
 * A view that sets its resources again through the current skin.
 */
public interface SkinCompatSupportable {
    /** Sets the view's skinnable resources again through the current skin. */
    void applySkin();
}
