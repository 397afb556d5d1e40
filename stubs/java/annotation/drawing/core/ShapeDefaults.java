// Stand-in for the annotation drawing library's shape defaults (no registry serves it).
package annotation.drawing.core;

/**
 * Defaults of new shapes; the dashboard sets their colour from the theme.
 */
public class ShapeDefaults {
    public static int defaultColor;
}
