/*
 * Loads figure templates and palettes from disk. readFigureTemplate first opens the file as a zip
 * and parses its template.xml entry; only when the file is not a zip at all does it parse the
 * whole file as XML, both paths ending in buildFigureTemplate, which turns the DOM into a
 * FigureTemplate. readPalette accepts only a zip holding palette.xml. @SneakyThrows lets checked
 * parse and I/O exceptions escape public methods that declare none.
 */
package dorvira;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TemplateReader extends TemplateIO {

    @SneakyThrows
    public static FigureTemplate readFigureTemplate(File file) {
        ZipFile zf = null;
        InputStream source = null;
        Document doc = null;
        try {
            // A ZipException from the ZipFile constructor marks a non-zip file; a zip lacking
            // template.xml fails with a plain Exception and does not fall back.
            try {       // try treat as zip file
                zf = new ZipFile(file);
                // Entry name matches the one TemplateWriter writes.
                ZipEntry ze = zf.getEntry("template.xml");
                if (ze == null) {
                    throw new Exception("Cannot find Template XML");
                }
                source = new BufferedInputStream(zf.getInputStream(ze));
                doc = parseDocument(source);
                return buildFigureTemplate(file, doc);

                // if its not a zip file, try treat as plain xml-file
            } catch (ZipException ex) {
                try {
                    if (zf != null) {
                        zf.close();
                    }
                } catch (IOException ex2) {
                }
                // The fallback reads the same file again as plain XML through the same builder.
                return parseTemplateFile(file);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (zf != null) {
                zf.close();
            }
        }
    }

    private static FigureTemplate parseTemplateFile(File file)
            throws IOException, ParserConfigurationException, SAXException {
        Document doc = null;
        FigureTemplate template = null;
        InputStream source = null;
        try {
            source = new BufferedInputStream(new FileInputStream(file));
            doc = parseDocument(source);
            template = buildFigureTemplate(file, doc);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (source != null) {
                source.close();
            }
        }
        if (doc == null) {
            throw new IOException("Error on file parsing");
        }
        return template;
    }

    @SneakyThrows
    public static ColorMap readPalette(File file) {
        ZipFile zf = null;
        ColorMap palette;
        try {
            zf = new ZipFile(file);
            ZipEntry ze = zf.getEntry("palette.xml");
            if (ze == null) {
                throw new Exception("Cannot find Palette XML");
            }
            InputStream source = new BufferedInputStream(zf.getInputStream(ze));
            Document doc = parseDocument(source);
            palette = TemplateXml.readPalette(doc.getDocumentElement());
            // The palette takes its name from the file's base name via FileNames.getBaseName.
            palette.setName(FileNames.getBaseName(file.getName()));

        } catch (ZipException e) {
            throw e;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (zf != null) {
                zf.close();
            }
        }

        return palette;
    }

    @SneakyThrows
    private static FigureTemplate buildFigureTemplate(File file, Document doc) {

        Element rootElem = doc.getDocumentElement();

        FigureTemplate fT = new FigureTemplate(file);

        NodeList list = rootElem.getElementsByTagName("Canvas");
        if (list.getLength() < 1) {
            throw new Exception("Plot Template file is corrupted: No Canvas style");
        }
        TemplateXml.readUnits((Element) list.item(0),
                fT.getCanvas());

        NodeList list_aT = rootElem.getElementsByTagName("AxesTemplate");
        // Drops the default axes template added by the FigureTemplate(File) constructor, leaving
        // one template per AxesTemplate element.
        fT.getAxesTemplates().clear();

        for (int i = 0; i < list_aT.getLength(); i++) {

            AxesTemplate newAxesTemplate = new AxesTemplate();
            // The template is registered before its style is read; a corrupt entry throws and the
            // partial result is never returned.
            fT.addAxesTemplate(newAxesTemplate);


            list = ((Element) list_aT.item(i)).getElementsByTagName("Axes");
            PlotProperties axesStyle = new PlotProperties();
            newAxesTemplate.setAxesStyle(axesStyle);
            if (list.getLength() < 1) {
                throw new Exception("Plot Template file is corrupted: No Axes style");
            }
            TemplateXml.readAxes((Element) list.item(0), newAxesTemplate.getAxesStyle());

            // Curves are searched only inside this AxesTemplate element, so each axes template
            // receives just its own curves, in document order.
            list = ((Element) list_aT.item(i)).getElementsByTagName("Curve");
            for (int j = 0; j < list.getLength(); j++) {

                Element newE = (Element) list.item(j);
                ElementStyle curveStyle = new ElementStyle();
                TemplateXml.readCurveStyle(newE, curveStyle);
                ColorMap palette = null;
                // The palette is searched inside this Curve element, where TemplateWriter nests
                // it; without one, null marks a plain curve.
                NodeList list2 = newE.getElementsByTagName("Palette");
                if (list2.getLength() > 0) {

                    palette = TemplateXml.readPalette((Element) list2.item(0));

                }

                newAxesTemplate.addCurve(new CurveTemplate(curveStyle, palette));
            }
        }

        return fT;
    }
}
