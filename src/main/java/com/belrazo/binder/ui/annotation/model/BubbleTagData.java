/*
 * The tag's settings travel as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same fields in the same order, and CREATOR rebuilds an instance from a parcel. content is not
 * written, so the receiver calls buildContent again to get the frame shape.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import graphics.shape.model.EllipseShape;
import graphics.shape.model.RectShape;
import graphics.shape.model.Shape;

/**
 * What a bubble tag shows: its frame shape and style, colours, font and text. buildContent makes
 * the frame shape from shapeType (0 rectangle, 1 ellipse).
 */
public class BubbleTagData implements Parcelable
{
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ELLIPSE = 1;

    public boolean isNew;
    /** A voice bubble (with a recording) rather than a text one. */
    public boolean isVoice;
    public int shapeType;
    public int shapeStyle;
    public Integer color;
    public String alignment;
    public String fontName;
    public int fontStyle;
    public Integer backgroundColor;
    public float lineWidth;
    public Integer textColor;
    public int textSize;
    public boolean hasText;
    public boolean hasTitle;
    public String text;
    public String title;
    public String label;
    public Shape content;

    public BubbleTagData(boolean isNew)
    {
        this.isNew = isNew;
    }

    /**
     * The reads must match writeToParcel field for field and in the same order. A new field has to
     * go in at the same position in both, or every field after it is read wrong.
     */
    protected BubbleTagData(Parcel in)
    {
        // Booleans arrive as ints, and only 1 reads as true.
        isNew = in.readInt() == 1;
        isVoice = in.readInt() == 1;
        shapeType = in.readInt();
        shapeStyle = in.readInt();
        // readValue gives back the null that writeValue wrote for an unset colour, so the Integer
        // stays null instead of becoming 0.
        color = (Integer) in.readValue(Integer.class.getClassLoader());
        alignment = in.readString();
        fontName = in.readString();
        fontStyle = in.readInt();
        backgroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
        lineWidth = in.readFloat();
        textColor = (Integer) in.readValue(Integer.class.getClassLoader());
        textSize = in.readInt();
        hasText = in.readInt() == 1;
        hasTitle = in.readInt() == 1;
        text = in.readString();
        title = in.readString();
        label = in.readString();
    }

    /** Builds the frame shape in the tag's colours. */
    public void buildContent()
    {
        // Any shapeType other than 1 gives a rectangle. For example, 0 and 7 both build a
        // RectShape.
        Shape shape = shapeType == SHAPE_ELLIPSE ? new EllipseShape() : new RectShape();
        shape.setStrokeColor(color);
        shape.setFillColor(backgroundColor);
        // A width of 0 or less leaves the shape's own stroke width in place.
        if (lineWidth > 0)
        {
            shape.setStrokeWidth(lineWidth);
        }
        content = shape;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(isVoice ? 1 : 0);
        dest.writeInt(shapeType);
        dest.writeInt(shapeStyle);
        // writeValue records the value's type along with it, so a null colour survives the round
        // trip.
        dest.writeValue(color);
        dest.writeString(alignment);
        dest.writeString(fontName);
        dest.writeInt(fontStyle);
        dest.writeValue(backgroundColor);
        dest.writeFloat(lineWidth);
        dest.writeValue(textColor);
        dest.writeInt(textSize);
        dest.writeInt(hasText ? 1 : 0);
        dest.writeInt(hasTitle ? 1 : 0);
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(label);
    }

    /**
     * The receiving side uses this creator to rebuild tags through the Parcel constructor.
     */
    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>()
    {
        @Override
        public BubbleTagData createFromParcel(Parcel in)
        {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size)
        {
            return new BubbleTagData[size];
        }
    };
}
