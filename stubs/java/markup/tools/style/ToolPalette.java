// Stand-in for the markup tools library's palette (no registry serves it).
package markup.tools.style;

/**
 * Colours of the markup tool palette; the landing hands it the theme's accent colour.
 */
public class ToolPalette {
    public static int accentColor;
}
