package fonts

/**
 * Font weights a text view can be given through its fontThickness attribute; value is the
 * attribute's enum value (see res/values/ui_attrs.xml).
 */
enum class FontStyle(val value: Int) {
    /**
     * The numbers follow the usual 100 to 900 font weight scale.
     */
    REGULAR(400),
    MEDIUM(500),
    SEMIBOLD(600),
    BOLD(700)
}
