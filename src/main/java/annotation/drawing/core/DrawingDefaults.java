package annotation.drawing.core;

/**
 * Defaults of new drawings; the dashboard sets their colour from the theme.
 */
public class DrawingDefaults {
    public static int defaultColor;
}
