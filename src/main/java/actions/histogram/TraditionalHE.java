package actions.histogram;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class TraditionalHE {
	BufferedImage image_temp;
	int size;
	int width;
	int height;
	int ideal = 0;
	int[] histogram = new int[256];
	int[] cumulativeHistogram = new int[256];
	int[] gStar = new int[256];
	int[] g = new int[256];
	
	public TraditionalHE(BufferedImage image, int[] histogram) {
		this.histogram = histogram;
		image_temp = image;
		
		step1(image);
		step2();
		step3();
		createNewImage(image);
	}

	/**
	 * Calculates the cumulative histogram.
	 * @param image
	 */
	private void step1(BufferedImage image) {
		size = image.getHeight() * image.getWidth();
		// Integer division: a 100x100 image gives 10000 / 255 = 39. An image under 255 pixels
		// gets 1, not 0.
		ideal = Math.max(1, size / 255); // optimal amount of pixels in each grayscale value
		
		for (int i=0;i<256;i++) {
			cumulativeHistogram[i] = 0;
		}

		cumulativeHistogram[0] = histogram[0];
		for (int i=1;i<256;i++) {
			cumulativeHistogram[i] += cumulativeHistogram[i-1] + histogram[i];
		}
	}
	
	private void step2() {
		for (int i=0;i<256;i++) {
			gStar[i] = 0;			
		}
		
		for (int i=0;i<256;i++) {
			// Example: cumulative count 390 with ideal 39 gives 10 - 1 = 9; levels with fewer than
			// ideal pixels so far give -1.
			gStar[i] = (int)(Math.floor((cumulativeHistogram[i]/ideal)+0.5)-1);
		}
	}
	
	private void step3() {
		for (int i=0;i<256;i++) {
			g[i] = 0;
		}
		
		for (int i=0;i<256;i++) {
			if (gStar[i] < 0) {
				g[i] = 0;
			}
			// A small image can go past 255, e.g. to 319 for 320 pixels with ideal 1.
			else if (gStar[i] > 255) {
				g[i] = 255;
			}
			else {
				g[i] = gStar[i];
			}
		}
	}
	
	private void createNewImage(BufferedImage image) {
		int he = 0;
		for (int h=0;h<image.getHeight();h++) {
			for (int w=0;w<image.getWidth();w++) {
				Color rgb = new Color(image.getRGB(w,h));
	    		int grey = rgb.getRed();
	    		// Only red is read, so input is taken to be grey; each pixel is read before it is
	    		// overwritten in place.
	    		he = g[grey];
	    		image_temp.setRGB(w,h, new Color(he,he,he).getRGB());
			}
		}
	}
	
	public BufferedImage getResultImage() {
		return image_temp;
	}
}
