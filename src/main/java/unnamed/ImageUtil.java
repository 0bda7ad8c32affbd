/*
 * Nearest-neighbour scaling and rotation of MIDP images, done by reading and rewriting ARGB pixel
 * arrays.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageUtil {
  public static Image scaleImage(Image img,
                                 int newW, int newH) {
    try {
      int srcWidth = img.getWidth();
     
      int srcHeight = img.getHeight();

      int pixels[] = new int[srcWidth*srcHeight];

      img.getRGB(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

      int[] pixels2 = new int[newW*newH];

      for (int i = 0; i < newH; i++) {
        int j1 = i * newW;
        // Target pixel (i, j) copies source row i*srcHeight/newH and column j*srcWidth/newW; e.g.
        // shrinking 100 wide to 50 takes every second column.
        int j2 = i * srcHeight / newH * srcWidth;
        for (int j = 0; j < newW; j++) {
          pixels2[j1 + j]=pixels[j2 + j * srcWidth / newW];
        }
      }
      return Image.createRGBImage(pixels2, newW, newH, true);
    } catch (Exception ex) {
      return img;
    } catch (Error ex) {
      return img;
    }
  }

  public static Image rotateImage(Image src, float angle) {
    int width = src.getWidth();
    int height = src.getHeight();
    int[] pixels = new int[width * height];
    src.getRGB(pixels, 0, width, 0, 0, width, height);
    int[] pixels2 = new int[width * height];
    double radian = angle * Math.PI / 180;
    float cosv = (float) Math.cos(radian);
    float sinv = (float) Math.sin(radian);
    // Sine and cosine are held in 8.8 fixed point, and the >> 8 after each multiply removes the
    // 256 scale.
    int cos = (int) (cosv * 256);
    int sin = (int) (sinv * 256);
    int ww = width >> 1;
    int hh = height >> 1;
    int tempy = -hh;
    for (int y = 0; y < height; y++) {
      int tempx = -ww;
      for (int x = 0; x < width; x++) {
        int SRCX = (tempx * cos + tempy * sin) >> 8;
        int SRCY = (-tempx * sin + tempy * cos) >> 8;
        SRCX += ww;
        SRCY += hh;
        // Source coordinates that fall outside the image are clamped to its edge, so the output
        // keeps the original size and its corners repeat edge pixels.
        if (SRCX < 0)
          SRCX = 0;
        if (SRCY < 0)
          SRCY = 0;
        if (SRCX > width - 1)
          SRCX = width - 1;
        if (SRCY > height - 1)
          SRCY = height - 1;
        pixels2[x + y * width] = pixels[SRCX + SRCY * width];
        tempx++;
      }
      tempy++;
    }
    return Image.createRGBImage(pixels2, width, height, true);
  }
}
