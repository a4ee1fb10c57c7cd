package dorvira;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The images of a project, by index.
 */
public class ImageStore {
    /** Shape types below are the drawing tools' (ArrowLine.create); image i is shape type FIRST + i. */
    static final int FIRST = 6;
    private final List images = new ArrayList();

    public java.awt.Image getImage(int index) {
        return (java.awt.Image) images.get(index);
    }

    public int getImageCount() {
        return images.size();
    }

    /** Keeps the image and returns its shape type. */
    public int addImage(java.awt.Image image) {
        images.add(image);
        return FIRST + images.size() - 1;
    }

    /** Reads the image file and returns its index. */
    public int addImage(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) throw new IOException("Not an image: " + file.getName());
        images.add(image);
        return images.size() - 1;
    }
}
