package actions;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * K-means clustering of the grey levels 0..255, each level weighted by its count in the
 * histogram. Each pixel gets its cluster's mean; the result is written into the passed image.
 */
public class KMeansAction {
	BufferedImage image_temp;
	int k;
	int[] histogram = new int[256];
	int[] cluster = new int[256];
	double[] means;
	
	/**
	 * @param init how the starting means are chosen: 1 modulo k, 2 spread over the color space,
	 * 3 at random
	 */
	public KMeansAction(BufferedImage image, int k, int[] histogram, int init) {
		this.histogram = histogram;
		this.k = k;
		image_temp = image;
		
		initMeans(init);
		calcClusters();
		createNewImage(image);
	}
	
	private void initMeans(int init) {
		means = new double[k];
		// No level has a cluster yet, so the first pass counts as a change.
		for (int i=0;i<256;i++) {
			cluster[i] = -1;
		}
		if (init == 1) {
			// Level i starts in cluster i mod k; a cluster without pixels starts at the plain mean
			// of its levels.
			int[] levels = new int[k];
			for (int i=0;i<256;i++) {
				cluster[i] = i % k;
				means[i % k] += i;
				levels[i % k]++;
			}
			for (int c=0;c<k;c++) {
				means[c] /= levels[c];
			}
			calcMeans();
		} else if (init == 2) {
			for (int c=0;c<k;c++) {
				means[c] = (c + 0.5) * 256 / k;
			}
		} else {
			Random random = new Random();
			for (int c=0;c<k;c++) {
				means[c] = random.nextInt(256);
			}
		}
	}
	
	/**
	 * Each level joins its nearest mean, then the means are recalculated, until no level changes
	 * cluster.
	 */
	private void calcClusters() {
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int i=0;i<256;i++) {
				int nearest = 0;
				for (int c=1;c<k;c++) {
					if (Math.abs(i - means[c]) < Math.abs(i - means[nearest])) {
						nearest = c;
					}
				}
				if (cluster[i] != nearest) {
					cluster[i] = nearest;
					changed = true;
				}
			}
			calcMeans();
		}
	}
	
	/**
	 * Sets each mean to the count-weighted mean of its levels; a cluster without pixels keeps its
	 * mean.
	 */
	private void calcMeans() {
		double[] sum = new double[k];
		int[] count = new int[k];
		for (int i=0;i<256;i++) {
			sum[cluster[i]] += (double)i * histogram[i];
			count[cluster[i]] += histogram[i];
		}
		for (int c=0;c<k;c++) {
			if (count[c] > 0) {
				means[c] = sum[c] / count[c];
			}
		}
	}
	
	private void createNewImage(BufferedImage image) {
		int[] level = new int[256];
		for (int i=0;i<256;i++) {
			level[i] = (int)Math.round(means[cluster[i]]);
		}
		for (int h=0;h<image.getHeight();h++) {
			for (int w=0;w<image.getWidth();w++) {
				Color rgb = new Color(image.getRGB(w,h));
				int pixel = level[rgb.getRed()];
				image_temp.setRGB(w,h, new Color(pixel,pixel,pixel).getRGB());
			}
		}
	}
	
	public BufferedImage getResultImage() {
		return image_temp;
	}
}
