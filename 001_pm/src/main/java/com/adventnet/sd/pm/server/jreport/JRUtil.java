package com.adventnet.sd.pm.server.jreport;

import java.awt.Color;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRImage;
import net.sf.jasperreports.engine.JRLine;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignFont;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignTextField;

/**
 * Builds the design elements (fonts, text fields, images, lines, expressions)
 * that ReportUtil and SubreportUtil put into their JasperReports designs.
 */
public class JRUtil
{
    /** Width of a report column whose format gives no width. */
    public static int columnWidth = 100;

    /**
     * A report font: name is the name the design knows it by, fontName the face.
     * PDF output uses the matching Helvetica face.
     */
    public static JRDesignReportFont getJRDesignReportFont(String name, String fontName, int size, boolean bold, boolean italic)
    {
        JRDesignReportFont font = new JRDesignReportFont();
        font.setName(name);
        font.setFontName(fontName);
        font.setSize(size);
        font.setBold(bold);
        font.setItalic(italic);
        String pdfFont = "Helvetica";
        if (bold && italic)
        {
            pdfFont = "Helvetica-BoldOblique";
        }
        else if (bold)
        {
            pdfFont = "Helvetica-Bold";
        }
        else if (italic)
        {
            pdfFont = "Helvetica-Oblique";
        }
        font.setPdfFontName(pdfFont);
        font.setPdfEncoding("Cp1252");
        font.setPdfEmbedded(false);
        return font;
    }

    /** A text field that stretches when its text overflows. */
    public static JRDesignTextField getJRDesignTextField(int x, int y, int width, int height, JRDesignReportFont font,
            Color backColor, Color foreColor, byte hAlign, byte vAlign)
    {
        return getJRDesignTextField(x, y, width, height, font, backColor, foreColor, hAlign, vAlign, true);
    }

    /**
     * A text field at the given place. With a back colour it is opaque, else transparent.
     * hAlign and vAlign are JRAlignment values; a value below 1 keeps the default.
     */
    public static JRDesignTextField getJRDesignTextField(int x, int y, int width, int height, JRDesignReportFont font,
            Color backColor, Color foreColor, byte hAlign, byte vAlign, boolean stretchWithOverflow)
    {
        JRDesignTextField field = new JRDesignTextField();
        field.setX(x);
        field.setY(y);
        field.setWidth(width);
        field.setHeight(height);
        if (font != null)
        {
            JRDesignFont f = new JRDesignFont();
            f.setReportFont(font);
            field.setFont(f);
        }
        if (backColor != null)
        {
            field.setBackcolor(backColor);
            field.setMode(JRElement.MODE_OPAQUE);
        }
        else
        {
            field.setMode(JRElement.MODE_TRANSPARENT);
        }
        if (foreColor != null)
        {
            field.setForecolor(foreColor);
        }
        if (hAlign >= JRAlignment.HORIZONTAL_ALIGN_LEFT)
        {
            field.setHorizontalAlignment(hAlign);
        }
        if (vAlign >= JRAlignment.VERTICAL_ALIGN_TOP)
        {
            field.setVerticalAlignment(vAlign);
        }
        field.setStretchWithOverflow(stretchWithOverflow);
        field.setBlankWhenNull(true);
        return field;
    }

    /** An image that keeps its shape and stays blank when its source cannot be read. */
    public static JRDesignImage getJRDesignImage(int x, int y, int width, int height)
    {
        JRDesignImage image = new JRDesignImage();
        image.setX(x);
        image.setY(y);
        image.setWidth(width);
        image.setHeight(height);
        image.setScaleImage(JRImage.SCALE_IMAGE_RETAIN_SHAPE);
        image.setOnErrorType(JRImage.ON_ERROR_TYPE_BLANK);
        return image;
    }

    /** A line drawn from the top left to the bottom right of the given box. */
    public static JRDesignLine getJRDesignLine(int x, int y, int width, int height, Color backColor, Color foreColor)
    {
        JRDesignLine line = new JRDesignLine();
        line.setX(x);
        line.setY(y);
        line.setWidth(width);
        line.setHeight(height);
        line.setDirection(JRLine.DIRECTION_TOP_DOWN);
        line.setBackcolor(backColor);
        line.setForecolor(foreColor);
        return line;
    }

    public static JRDesignExpression getJRDesignExpression(Class valueClass, String text)
    {
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(valueClass);
        expression.setText(text);
        return expression;
    }
}
