/*
 * Maps an annotation type to a fresh tool of the matching class, with default stroke, fill and
 * font settings and no listeners yet attached.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import com.belrazo.binder.ui.annotation.model.AnnotationType;

public class ToolFactory
{
    /**
     * Returns null for LaserPointer and for any type without a case, so callers must handle a
     * missing tool; a null type throws NullPointerException at the switch.
     */
    public static Tool createTool(AnnotationType type)
    {
        Tool tool = null;

        switch (type)
        {
            case Select:
            {
                tool = new SelectTool();
                break;
            }
            case Text:
            {
                tool = new TextTool();
                break;
            }
            case Line:
            {
                tool = new LineTool();
                break;
            }
            case Rect:
            {
                tool = new RectTool();
                break;
            }
            case Ellipse:
            {
                tool = new EllipseTool();
                break;
            }
            case Eraser:
            {
                tool = new EraserTool();
                break;
            }
            case Signature:
            {
                tool = new SignatureTool();
                break;
            }
            case Points:
            {
                tool = new PointsTool();
                break;
            }
            case AudioBubble:
            {
                tool = new AudioBubbleTool();
                break;
            }
            case Sign:
            {
                tool = new SignTool();
                break;
            }
            // Laser pointer has no tool; callers receive null.
            case LaserPointer:
            {
                tool = null;
                break;
            }
            case Highlight:
            {
                tool = new HighlightTool();
                break;
            }
            case Image:
            {
                tool = new ImageTool();
                break;
            }
            case ArrowLine:
            {
                tool = new ArrowLineTool();
                break;
            }
        }

        return tool;
    }
}
