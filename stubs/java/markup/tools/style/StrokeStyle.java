// Stand-in for the markup tools library's stroke style (no registry serves it).
package markup.tools.style;

/**
 * Default stroke of the markup tools; the landing sets its colour to the theme's accent colour.
 */
public class StrokeStyle {
    public static int defaultColor;
}
