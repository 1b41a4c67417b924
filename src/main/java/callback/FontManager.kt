package callback

import android.graphics.Typeface
import app.user.FontConfig
import java.io.File

/**
 * The reader's fonts: the list the server offers (updateFonts), the typefaces loaded from the
 * font folder (loadFonts / clearFonts), and the one chosen for the text (getTypeface).
 * A downloaded font file is kept where FontDownloader.fontFile puts it.
 */
object FontManager {
    private val fontList: MutableList<FontConfig> = ArrayList()
    /**
     * Keeps the order in which the fonts were loaded.
     */
    private val fonts: MutableMap<String, Typeface> = LinkedHashMap()
    private var selected: Typeface? = null

    @JvmStatic
    fun getFontList(): MutableList<FontConfig> = fontList

    /** Takes the server's font list; with append false it replaces the one held. */
    @JvmStatic
    fun updateFonts(list: List<*>?, append: Boolean) {
        synchronized(fontList) {
            if (!append) fontList.clear()
            // Elements that are not FontConfig are skipped. A null list only clears when append is
            // false.
            list?.forEach { if (it is FontConfig) fontList.add(it) }
        }
    }

    @JvmStatic
    fun getFonts(): Map<String, Typeface> = fonts

    /** Loads every font file of the folder, keyed by file name; replace empties the cache first. */
    @JvmStatic
    fun loadFonts(path: String?, replace: Boolean) {
        if (path.isNullOrEmpty()) return
        // listFiles gives null when the path is not a readable folder.
        val files = File(path).listFiles() ?: return
        synchronized(fonts) {
            if (replace) fonts.clear()
            for (file in files) {
                if (!file.isFile) continue
                try {
                    // Keyed by file name, for example "3_ab.ttf".
                    fonts[file.name] = Typeface.createFromFile(file)
                } catch (e: Exception) {
                    // not a font file: skipped
                }
            }
        }
    }

    @JvmStatic
    fun clearFonts() {
        synchronized(fonts) { fonts.clear() }
    }

    /** The typeface chosen for the text, or the default one when none was chosen. */
    @JvmStatic
    fun getTypeface(): Typeface = selected ?: Typeface.DEFAULT

    /**
     * Loads (or takes from the cache) the font of that id and hash and makes it the chosen one;
     * fontId -1 or a missing file chooses the default typeface.
     */
    @JvmStatic
    fun getTypeface(fontId: Int, fontHash: String?): Typeface {
        // Id -1, or a null or empty hash, clears the choice so getTypeface() returns the default.
        if (fontId == -1 || fontHash.isNullOrEmpty()) {
            selected = null
            return Typeface.DEFAULT
        }
        // The cache lookup uses the hash as key.
        var typeface = synchronized(fonts) { fonts[fontHash] }
        if (typeface == null) {
            val file = FontDownloader.fontFile(fontId, fontHash)
            if (file.isFile) {
                try {
                    typeface = Typeface.createFromFile(file)
                    // The typeface cannot be null here: createFromFile either returns one or
                    // throws.
                    synchronized(fonts) { fonts[fontHash] = typeface!! }
                } catch (e: Exception) {
                    typeface = null
                }
            }
        }
        // A missing or unreadable file clears the choice rather than keeping the previous font.
        selected = typeface
        return typeface ?: Typeface.DEFAULT
    }
}
