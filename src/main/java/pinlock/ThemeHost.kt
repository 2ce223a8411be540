package pinlock

/**
 * An activity behind a PIN screen that gives its theme and window mode.
 */
interface ThemeHost {
    val themeRes: Int
    val isEdgeToEdge: Boolean
    // Named apart from Activity.isImmersive(), whose JVM signature a property "isImmersive" would take.
    val isImmersiveMode: Boolean
    fun applyTheme()
}
