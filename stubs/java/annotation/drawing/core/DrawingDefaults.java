// Stand-in for the annotation drawing library's drawing defaults (no registry serves it).
package annotation.drawing.core;

/**
 * Defaults of new drawings; the dashboard sets their colour from the theme.
 */
public class DrawingDefaults {
    public static int defaultColor;
}
