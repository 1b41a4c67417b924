/*
 * Declares an annotation type with no elements, usable only as a marker.
 */
package markers;

public @interface MarkerAnnotation {
}
