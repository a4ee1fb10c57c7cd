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
    private final List images = new ArrayList();

    /** Reads the image file and returns its index. */
    public int addImage(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) throw new IOException("Not an image: " + file.getName());
        images.add(image);
        return images.size() - 1;
    }
}
