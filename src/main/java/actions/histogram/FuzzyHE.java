/*
 * Remaps a greyscale image inside the constructor. calcM derives a centre grey level m from the
 * exponential weights of calcD, then createNewImage moves each pixel away from m by the distance
 * from calcDistance. The red channel is read as the grey value. Results go into the same
 * BufferedImage that was passed in, which getResultImage returns. The histogram array must hold at
 * least 256 counts.
 */
package actions.histogram;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class FuzzyHE {
	BufferedImage image_temp;
	double m = 0;
	int[] histogram = new int[256];
	
	/**
	 * Fuzzy histogram equalization.
	 * W = sum(N[i]^lambda * i/255) / sum(N[i]^lambda)
	 * D[i] = exp(-beta*|i/255 - 0.5|)
	 * 
	 * where N[i] is the size of the ith gray level bin and the parameters
	 * lambda and beta are constants satisfying: lambda >= 1 and beta > 0.
	 * @param image
	 * @param histogram
	 */
	public FuzzyHE(BufferedImage image, int[] histogram) {
		this.histogram = histogram;
		image_temp = image;
		
		calcM();
		createNewImage(image);
	}


	/**
	 * w multiplies both sums alike, so it cancels in the ratio and m becomes 256 times the
	 * D-weighted mean of i/255 over levels 1 to 255. w matters only when it is zero or NaN, as for
	 * an all-zero histogram, and then 0/0 makes m NaN.
	 */
	private void calcM() {
		double mLower = 0;
		double mUpper = 0;
		double w = calcW();
		for (int i=1;i<256;i++) {
			mLower += calcD(i)*w;
			mUpper += calcD(i)*w*((double)i/255);
		}
		m = mUpper/mLower;
		m *= 256;
	}
	
	private double calcW() {
		double wLower = 0;
		double wUpper = 0;
		for (int i=0;i<256;i++) {
			wLower += calcWLower(i);
			wUpper += calcWUpper(i);
		}
		return wUpper/wLower;
	}
	
	private double calcWLower(int i) {
		double lambda = 2.0;
		return Math.pow(histogram[i],lambda);
	}
	
	private double calcWUpper(int i) {
		return calcWLower(i)*i/255.0;
	}
	
	private double calcD(int i) {
		double beta = 1.5;
		double s = 0.5;
		return Math.exp(-beta*Math.abs(((double)i/255)-s));
	}
	
	private void createNewImage(BufferedImage image) {
		int grey = 0;
		for (int h=0;h<image.getHeight();h++) {
			for (int w=0;w<image.getWidth();w++) {
				Color rgb = new Color(image.getRGB(w,h));
				grey = rgb.getRed();
				int pixel = calcPixel(grey);
				// image_temp is the input image itself, so pixels are overwritten in place; this
				// works because each pixel is read once, before its own write.
				image_temp.setRGB(w,h, new Color(pixel,pixel,pixel).getRGB());
			}
		}
	}
	
	/**
	 * Example with m = 128: grey 0 gives 128 - sqrt(128² - 0) = 0; grey 255 gives 128 + sqrt(65025
	 * - 16384) ≈ 348.5, which is clamped to 255.
	 */
	private int calcPixel(int grey) {
		if (grey < m) {
			return Math.max(0,(int)(m-calcDistance(grey)));
		} else if (grey > m) {
			return Math.min(255,(int)(m+calcDistance(grey)));
		} else {
			// Reached when grey equals m, or when m is NaN because both comparisons are then
			// false; (int) of NaN is 0, so in that case every pixel turns black.
			return (int)m;
		}
	}
	
	private double calcDistance(int i) {
		double a = Math.pow(m,2.0);
		double b = Math.pow(i,2.0);
		return Math.sqrt(Math.abs(a-b));
	}
	
	public BufferedImage getResultImage() {
		return image_temp;
	}
}
