package pinlock

/**
 * An activity behind a PIN screen that gives its theme and window mode.
 */
interface ThemeHost {
    val themeRes: Int
    val isEdgeToEdge: Boolean
    val isImmersive: Boolean
    fun applyTheme()
}
