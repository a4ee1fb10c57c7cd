/*
 * Copies XML attributes into property objects and builds colour maps from Palette elements. The
 * readers for units, axes and curve styles all pass through readAttributes, which stores every
 * attribute as a string setting named after the attribute.
 */
package dorvira;

import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the elements XmlWriter writes for settings and palettes.
 */
public class TemplateXml {

    public static void readUnits(Element e, Units units) {
        readAttributes(e, units);
    }

    public static void readAxes(Element e, PlotProperties axes) {
        readAttributes(e, axes);
    }

    public static void readCurveStyle(Element e, ElementStyle style) {
        readAttributes(e, style);
    }

    /** Each attribute of e becomes a setting of properties. */
    static void readAttributes(Element e, PlotCopy properties) {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            // Attribute values are stored as text, without checking the name against known
            // settings.
            properties.setString(a.getNodeName(), a.getNodeValue());
        }
    }

    /** A Palette element: its points, then the Lower, Upper and NaN colours. */
    public static ColorMap readPalette(Element e) {
        PaletteColor[] outside = new PaletteColor[3];
        NodeList colors = e.getElementsByTagName("Color");
        for (int i = 0; i < colors.getLength(); i++) {
            // A Color whose level is Lower, Upper or NaN is one of the outside colours; index 0, 1
            // or 2 matches the ColorMap constructor's argument order, and any that are absent stay
            // null.
            int k = Arrays.asList("Lower", "Upper", "NaN").indexOf(((Element) colors.item(i)).getAttribute("level"));
            if (k >= 0) outside[k] = readColor((Element) colors.item(i));
        }
        ColorMap map = new ColorMap(e.getAttribute("name"), outside[0], outside[1], outside[2],
                Boolean.parseBoolean(e.getAttribute("useOutOfRangeColors")));
        // Second pass: every other Color element becomes a palette point at its numeric level, in
        // document order; a level that is not a number throws NumberFormatException.
        for (int i = 0; i < colors.getLength(); i++) {
            Element c = (Element) colors.item(i);
            if (!Arrays.asList("Lower", "Upper", "NaN").contains(c.getAttribute("level")))
                map.addPoint(Double.parseDouble(c.getAttribute("level")), readColor(c));
        }
        return map;
    }

    private static PaletteColor readColor(Element c) {
        return new PaletteColor(Double.parseDouble(c.getAttribute("r")), Double.parseDouble(c.getAttribute("g")),
                Double.parseDouble(c.getAttribute("b")), Double.parseDouble(c.getAttribute("a")));
    }
}
