// Stand-in for the game's downloaded skin texture (1.7.10, SRG field names). There is no skin
// service here: the download thread ends at once without an image, as a failed download does.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.texture.ITextureObject;

public class ThreadDownloadImageData implements ITextureObject {
    /** bufferedImage */
    private BufferedImage field_110560_d;
    /** imageThread */
    private Thread field_110561_e;
    /** textureUploaded */
    private boolean field_110559_g;

    public ThreadDownloadImageData(String name) {
        field_110561_e = new Thread(() -> { }, "Skin downloader: " + name);
        field_110561_e.start();
        try {
            field_110561_e.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
