/*
 * Gives each numeric area code a singleton; fromType maps 1 to 3 to their objects and any other
 * number, such as 0 or 7, to NoneType.
 */
package app.user

sealed class SourceType(val type: Int){
    object NoneType: SourceType(0)
    object OneType: SourceType(1)
    object TwoType: SourceType(2)
    object ThreeType: SourceType(3)

    companion object {
        fun fromType(type: Int): SourceType {
            return when (type) {
                1 -> OneType
                2 -> TwoType
                3 -> ThreeType
                else -> NoneType
            }
        }
    }
}
