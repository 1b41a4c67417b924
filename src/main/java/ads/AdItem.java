package ads;

/**
 * An ad waiting to be placed into the reader's chapter list; the reader keeps it until the
 * chapter it belongs to is bound.
 */
public class AdItem {
}
