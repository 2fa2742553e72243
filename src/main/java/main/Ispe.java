package main;

import actions.AboutAction;
import actions.InverseAction;
import actions.KMeansAction;
import actions.WindowSlicingAction;
import actions.histogram.FuzzyHE;
import actions.histogram.TraditionalHE;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;

import dialogs.ChangeLogDialog;
import dialogs.CustomKDialog;
import dialogs.WindowSlicingDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Ispe extends JFrame implements ActionListener {

	private String version = "0.0.4";
	JFileChooser jfc;
	Graphics		graphics;
	BufferedImage	image;
	BufferedImage	mem_image;
	JFrame window;
	
	/**
	 * One bin per grey level 0..255.
	 */
	int histogram[] = new int[256];
	
	PicturePanel picpanel;

	public Ispe() {
		setSize(800,600);
		setTitle("Ispe " + version);
		maakMenu();
		setLayout(new BorderLayout());
		picpanel = new PicturePanel();
		getContentPane().add(picpanel,BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
		    }});
	}

	private void maakMenu() {
		String[] fileItems =		{"Open", "Save", "Quit"};
		String[] fileItemCommands =	{"open", "save", "quit"};
		String[] heItems = {"Traditional", "Fuzzy"};
		String[] heItemCommands = {"traditionalhe", "fuzzyhe"};
		
		JMenuBar	bar = new JMenuBar();
		JMenu		menu = new JMenu("File");
		for (int i = 0; i < fileItems.length; i++) {
			JMenuItem item = new JMenuItem(fileItems[i]);
			item.setActionCommand(fileItemCommands[i]);
			item.addActionListener(this);
			menu.add(item);
		}
		bar.add(menu);
		menu = new JMenu("Edit");
		JMenuItem item = new JMenuItem("Undo last action");
		item.setActionCommand("undo");
		item.addActionListener(this);
		menu.add(item);
		bar.add(menu);
		menu = new JMenu("View");
		item = new JMenuItem("Histogram");
		item.setActionCommand("viewhist");
		item.addActionListener(this);
		menu.add(item);
		bar.add(menu);
		menu = new JMenu("Action");
		
		// submenu for histogram equalization
		JMenu submenu = new JMenu("Histogram Equalization");
		for (int i = 0; i < heItems.length; i++) {
			item = new JMenuItem(heItems[i]);
			item.setActionCommand(heItemCommands[i]);
			item.addActionListener(this);
			submenu.add(item);
		}
		menu.add(submenu);
		
		//menu for inverse
		item = new JMenuItem("Inverse");
		item.setActionCommand("inverse");
		item.addActionListener(this);
		menu.add(item);
		item = new JMenuItem("Window Slicing");
		item.setActionCommand("winsli");
		item.addActionListener(this);
		menu.add(item);
		
		item = new JMenuItem("K-means Clustering");
		item.setActionCommand("kmeans");
		item.addActionListener(this);
		menu.add(item);
		bar.add(menu);
		menu = new JMenu ("Help");
		item = new JMenuItem(new AboutAction(version));
		item.addActionListener(this);
		menu.add(item);
		
		item = new JMenuItem ("View changelog");
		item.setActionCommand("changelog");
		item.addActionListener(this);
		menu.add(item);
		bar.add(menu);
		setJMenuBar(bar);
	}

	public static void main(String[] args) {
		Ispe is = new Ispe();
		is.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		if (ac.equals("open")) open();
		if (ac.equals("save")) {
			if (image != null) {
				save();
			} else {
				JOptionPane.showMessageDialog(null, "There is no image to save!", "Error!", JOptionPane.WARNING_MESSAGE);
			}
		}
		if (ac.equals("quit")) System.exit(0);
		if (ac.equals("undo")) {
			if (mem_image != null) {
				// Undo keeps mem_image, so repeating it shows the same earlier image again.
				image = mem_image;
				picpanel.drawPicture(image);
			}
		}
		if (ac.equals("viewhist")) {
			if (image != null) {
				makeHistogram();
				
				int size = this.picpanel.getImage().getHeight() * this.picpanel.getImage().getWidth();
				// Expected count per bin for a flat histogram, by integer division, e.g. 800 x 600
				// = 480000 pixels gives 480000 / 255 = 1882.
				int ideal = size/255;
				
				HistogramViewer hv = new HistogramViewer(histogram, ideal);
				hv.setVisible(true);
			}
		}
		if (ac.equals("traditionalhe")) {
			if (image != null)
			{
				// Only one level of undo: each action overwrites mem_image with a copy of the
				// image before it changes.
				mem_image = getImageCopy(image);
				makeHistogram();
				TraditionalHE th = new TraditionalHE(image, histogram);
				image = th.getResultImage();
				repaint();
			}			
		}
		if (ac.equals("fuzzyhe")) {
			if (image != null) {
				mem_image = getImageCopy(image);
				makeHistogram();
				FuzzyHE fh = new FuzzyHE(image, histogram);
				image = fh.getResultImage();
				
				repaint();
			}
		}
		if (ac.equals("inverse")) {
			if (image != null) { 
				mem_image = getImageCopy(image);
				InverseAction ia = new InverseAction(image);
				image = ia.getResultImage();
				repaint();
			}			
		}
		if (ac.equals("winsli")) {
			if (image != null) {
				mem_image = getImageCopy(image);
				// The undo copy is taken when the dialog opens, whether or not a slice is later
				// applied.
				WindowSlicingDialog wsd = new WindowSlicingDialog(this);
				wsd.setVisible(true);
			}
		}
		if(ac.equals("kmeans")) {
			if (image != null) {
				// As with window slicing, the undo copy is replaced even if clustering is never
				// run.
				mem_image = getImageCopy(image);
				CustomKDialog ckd = new CustomKDialog(this);
				ckd.setVisible(true);
			}
		}
		if (ac.equals("changelog")) {
			ChangeLogDialog cld = new ChangeLogDialog();
			cld.setVisible(true);
		}
	}

	private void open() {
		jfc = new JFileChooser();
		jfc.setFileFilter(new readFilter());
		// Cancel keeps the current image, even when a file was selected before it.
		if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			String filePath=jfc.getSelectedFile().getAbsolutePath();
			process(filePath);
		} catch(Exception e) {}		
	}
	
	private void save() {
		jfc = new JFileChooser();
	    jfc.setFileFilter(new writeFilter());
	    jfc.setSelectedFile(new File(""));
	    // Cancel writes nothing; the preset empty name would otherwise name the working directory.
	    if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
	    try {
	    	String filePath = jfc.getSelectedFile().getAbsolutePath();
	    	// A name without .bmp gets it appended, so "photo.jpg" is saved as "photo.jpg.bmp".
	    	// The data is always written as BMP.
	    	if(!filePath.endsWith(".bmp")) filePath += ".bmp";
	    	if(new File(filePath).exists()) {
	    		int response = JOptionPane.showConfirmDialog (null,
	    			"Overwrite existing file?","Confirm Overwrite",
	    			JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
	    		// Only OK overwrites; Cancel and closing the dialog skip the write.
	    		if (response == JOptionPane.OK_OPTION) write(filePath);
	    	} else {
	    		write(filePath);
	    	}
	    } catch(Exception e) {}
	}
		
	class readFilter extends FileFilter {
		public boolean accept(File file) {
			String filename = file.getName();
			return file.isDirectory() | filename.endsWith(".JPG") | filename.endsWith(".jpg") | filename.endsWith(".jpeg") | filename.endsWith(".gif") | filename.endsWith(".bmp");
		}
		public String getDescription() {
	    	return "JPG, GIF or BMP";
	    }
	}
	
	private void process(String path) {
		// de afbeelding wordt opgehaald via path
		if ((path.endsWith(".tif")) || (path.endsWith(".tiff")))
			// TIFF formaat
			try {
				TIFFImageReaderSpi tiffreaderspi = new TIFFImageReaderSpi();
				ImageInputStream iis = ImageIO.createImageInputStream(new File(path));
				TIFFImageReader tiffreader = new TIFFImageReader(tiffreaderspi);
				tiffreader.setInput(iis);
				image = tiffreader.read(0);
				tiffreader.dispose();
				iis.close();
			    // The panel must hold the new image before makeHistogram, which reads the panel's
			    // image.
			    picpanel.drawPicture(image);
				makeHistogram();
			} catch (Exception e) { JOptionPane.showMessageDialog(null, "There was a problem reading the file. Try another!", "Error!", JOptionPane.WARNING_MESSAGE); }
		else {
			// ander formaat
			try {
				// ImageIO.read gives null for a format it has no reader for; the current image then
				// stays and the error is shown.
				image = Objects.requireNonNull(ImageIO.read(new File(path)));
				// Only this branch resizes the frame to the image. The TIFF branch keeps the frame
				// size.
				setSize(image.getWidth()+8,image.getHeight()+63);
				picpanel.drawPicture(image);
				makeHistogram();
			} catch (Exception e) { 
				JOptionPane.showMessageDialog(null, "There was a problem reading the file. Try another!", 
						"Error!", JOptionPane.WARNING_MESSAGE); 
			}
		}
	}

	private void write(String path) {
		try {
			// write returns false when no BMP writer takes the image, e.g. one with alpha.
			if (!ImageIO.write(image, "bmp", new File(path))) throw new Exception();
		} catch (Exception e) { JOptionPane.showMessageDialog(null, "There was a problem writing the file!", "Error!", JOptionPane.WARNING_MESSAGE); }
	}
	
	/**
	 * Rebuilds the 256-bin count from the image the panel shows, not from the image field. It is
	 * rebuilt on load, on viewing the histogram and right before each action that reads it.
	 */
	private void makeHistogram() {
		//set all values to zero
		for (int i = 0; i < 256; i++) {
			histogram[i] = 0;
		}
		
		for(int h=0; h < picpanel.getImage().getHeight(); h++) { //for each row
			for(int w=0; w < picpanel.getImage().getWidth(); w++) { //for each pixel
				// Only the red channel is counted because the image is taken as grey (r = g = b).
				// getRed is always 0..255, so the index stays in range.
				Color color = new Color(picpanel.getImage().getRGB(w, h)); // get the color of this pixel				
				// r, g, b = gray
				// grey = (r + g + b) / 3 . . . BUT since all r, g, b values are the same
				// we can probably just use the red as the grey value.
				int greyvalue = color.getRed();
				// increment the count for this value
				histogram[greyvalue] += 1;
			}
		}
	}
	
	/**
	 * Returns an independent copy of the parameter BufferedImage.
	 */
	public BufferedImage getImageCopy(BufferedImage image) {
		// Drawing into a new image of the same size and type gives pixel data separate from the
		// source. An image of TYPE_CUSTOM, which this constructor refuses, is copied into RGB.
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType();
		BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g2d = newImage.createGraphics();
		g2d.drawImage(image, 0, 0, null);
		g2d.dispose();
		return newImage;
	}

	class writeFilter extends FileFilter {
		public boolean accept(File file) {
			String filename = file.getName();
			return file.isDirectory() | filename.endsWith(".JPG") | filename.endsWith(".jpg") | filename.endsWith(".jpeg") | filename.endsWith(".bmp") | filename.endsWith(".gif");			
		}
		public String getDescription() {
	    	return ".bmp";
	    }
	}
	
	/**
	 * Replaces the image without taking an undo copy. The copy was taken in actionPerformed when
	 * the dialog opened.
	 */
	public void setSliceBounds(int lb, int rb) {
		WindowSlicingAction wsa = new WindowSlicingAction(image, lb, rb);
		image = wsa.getResultImage();
		repaint();
	}
	
	/**
	 * Clusters using the histogram rebuilt from the current image.
	 */
	public void KMeansClustering(int k, int init) {
		makeHistogram();
		KMeansAction kma = new KMeansAction(image, k, histogram, init);
		image = kma.getResultImage();
		repaint();
	}
}
