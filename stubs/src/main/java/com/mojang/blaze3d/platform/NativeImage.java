// Stand-in for Minecraft (com.mojang.blaze3d): not the real game.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/** An image in memory; screenshots are blank because nothing is really drawn. */
public class NativeImage implements AutoCloseable {
    private BufferedImage pixels;

    public NativeImage(int width, int height) {
        pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void writeToFile(Path path) throws IOException {
        if (pixels == null) throw new IllegalStateException("image is closed");
        ImageIO.write(pixels, "png", path.toFile());
    }

    @Override
    public void close() {
        pixels = null;
    }
}
