package markup.tools.style;

/**
 * Default stroke of the markup tools; the landing sets its colour to the theme's accent colour.
 */
public class StrokeStyle {
    public static int defaultColor;
}
