package actions;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Stretches the grey levels between the lower and upper bound over 0..255; levels at or below the
 * lower bound become 0, levels at or above the upper bound 255. The result is written into the
 * passed image.
 */
public class WindowSlicingAction {
	BufferedImage image_temp;
	int lowerBound;
	int upperBound;
	
	public WindowSlicingAction(BufferedImage image, int lowerBound, int upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		image_temp = image;
		
		createNewImage(image);
	}
	
	private void createNewImage(BufferedImage image) {
		for (int h=0;h<image.getHeight();h++) {
			for (int w=0;w<image.getWidth();w++) {
				Color rgb = new Color(image.getRGB(w,h));
				int pixel = calcPixel(rgb.getRed());
				image_temp.setRGB(w,h, new Color(pixel,pixel,pixel).getRGB());
			}
		}
	}
	
	private int calcPixel(int grey) {
		if (grey <= lowerBound) {
			return 0;
		} else if (grey >= upperBound) {
			return 255;
		} else {
			return (grey - lowerBound) * 255 / (upperBound - lowerBound);
		}
	}
	
	public BufferedImage getResultImage() {
		return image_temp;
	}
}
