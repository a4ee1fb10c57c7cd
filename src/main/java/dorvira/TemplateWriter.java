/*
 * Saves a FigureTemplate or a palette as a zip archive holding one deflated UTF-8 XML entry, named
 * template.xml or palette.xml to match what TemplateReader looks up. Both public methods follow
 * the same steps: open the zip, set a comment with program name and version, write XML through a
 * writer over the zip stream, flush, close the entry, and rethrow any failure as IOException.
 * writeTemplateXml emits a Template root with the escaped file name, the canvas attributes, and
 * for each axes template its Axes element followed by its Curve elements, each with an optional
 * nested palette.
 */
package dorvira;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TemplateWriter extends TemplateWriteBase {

    public static void writeFigureTemplate(FigureTemplate fT, File file)
            throws IOException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            zos.setComment(Application.getProgramName() + " ver. "
                    + Application.getProgramVersion() + " template file");
            zos.setLevel(6);

            ZipEntry entry = new ZipEntry("template.xml");
            entry.setMethod(ZipEntry.DEFLATED);
            zos.putNextEntry(entry);
            Writer writer =
                    new OutputStreamWriter(zos, Charset.forName("UTF-8"));
            writeTemplateXml(fT, writer, file.getName());
            // Flushing moves the writer's buffered, encoded text into the entry before closeEntry;
            // otherwise it would land after the entry ends.
            writer.flush();
            zos.closeEntry();

        } catch (Exception e) {
            // Every failure, IOExceptions included, is wrapped with its message kept and the
            // original as cause.
            throw new IOException(e.getMessage(), e);
        } finally {
            if (zos != null) {
                // Closing the zip stream finishes the archive and closes the underlying file
                // stream.
                zos.close();
            }
        }
    }

    public static void writePalette(ColorMap palette, File file)
            throws IOException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            zos.setComment(Application.getProgramName() + " ver. "
                    + Application.getProgramVersion() + " palette file");
            zos.setLevel(6);

            ZipEntry entry = new ZipEntry("palette.xml");
            entry.setMethod(ZipEntry.DEFLATED);
            zos.putNextEntry(entry);
            Writer writer =
                    new OutputStreamWriter(zos, Charset.forName("UTF-8"));
            writePaletteXml(palette, writer, file.getName());
            writer.flush();
            zos.closeEntry();

        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
    }

    private static void writePaletteXml(ColorMap palette, Writer w, String filename)
            throws IOException {

        XmlWriter.writeXmlHeader(w, "palette");
        XmlWriter.writePalette(w, palette);
        w.flush();

    }

    private static void writeTemplateXml(FigureTemplate fT, Writer w, String filename)
            throws IOException {

        XmlWriter.writeXmlHeader(w, "figure template");
        // The file name is escaped because it sits inside an attribute value.
        w.write("<Template name=\"" + escapeXml(filename) + "\">\n");
        XmlWriter.writeAttributes(w, "Canvas", fT.getCanvas());

        AxesTemplate aT;
        for (Iterator i = fT.getAxesTemplates().iterator(); i.hasNext();) {

            aT = (AxesTemplate) i.next();
            w.write("<AxesTemplate>\n");
            XmlWriter.writeAttributes(w, "Axes", aT.getAxesStyle());
            CurveTemplate cT;
            for (Iterator c = aT.getCurves().iterator(); c.hasNext();) {
                cT = (CurveTemplate) c.next();
                // The Curve element is closed by hand below so a palette can be written inside it,
                // where TemplateReader looks for it.
                XmlWriter.writeElement(w, "Curve", cT.getCurveStyle(), false);
                if (cT.getPalette() != null) {
                    XmlWriter.writePalette(w, cT.getPalette());
                }

                w.write("    </Curve>\n");
            }

            w.write("</AxesTemplate>\n");
        }

        w.write("</Template>");
        w.flush();
    }
}
