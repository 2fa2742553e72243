/*
 * Inverts an image in place: each pixel's red value v becomes grey 255 - v, and getResultImage
 * returns the same image object it was given.
 */
package actions;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Inverts each grey level; the result is written into the passed image.
 */
public class InverseAction {
	BufferedImage image_temp;
	
	public InverseAction(BufferedImage image) {
		image_temp = image;
		
		createNewImage(image);
	}
	
	private void createNewImage(BufferedImage image) {
		for (int h=0;h<image.getHeight();h++) {
			for (int w=0;w<image.getWidth();w++) {
				Color rgb = new Color(image.getRGB(w,h));
				// Only red is read, so red 20 becomes grey 235 whatever the other channels hold.
				int inverse = 255 - rgb.getRed();
				image_temp.setRGB(w,h, new Color(inverse,inverse,inverse).getRGB());
			}
		}
	}
	
	public BufferedImage getResultImage() {
		return image_temp;
	}
}
