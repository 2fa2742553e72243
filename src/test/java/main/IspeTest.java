/*
 * Drives Ispe through its actionPerformed commands on the event thread, using small banded images
 * written to a temporary directory, and checks the levels of the shown image after each job. A
 * command that opens a modal dialog blocks until that dialog closes. So before such a command a
 * daemon thread is started that waits for the dialog and answers it on the event thread. setUp
 * builds a fresh Ispe for each test, and tearDown disposes every window, so no frame or dialog
 * carries over into the next test.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import dialogs.ChangeLogDialog;
import dialogs.CustomKDialog;
import dialogs.WindowSlicingDialog;

/**
 * Runs each job through Ispe's menu commands on images the tests write; every modal dialog that a
 * job shows is answered or closed by the test.
 */
@Timeout(60)
class IspeTest {
	/**
	 * JUnit gives each test its own directory, so fixed names such as bands.bmp cannot clash
	 * between tests.
	 */
	@TempDir
	Path dir;
	/**
	 * Tests read its image, histogram and picpanel fields directly after each command.
	 */
	Ispe ispe;

	@BeforeEach
	void setUp() throws Exception {
		// Constructed on the event thread, as Swing code should be.
		SwingUtilities.invokeAndWait(() -> ispe = new Ispe());
	}

	@AfterEach
	void tearDown() throws Exception {
		// Also disposes dialogs a test leaves open, such as the CustomKDialog that stays up after
		// the rejected input in kMeansClustering.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/** A 16 x 16 image in four horizontal bands of 64 pixels, one band per level. */
	static BufferedImage bands(int type, int... levels) {
		BufferedImage image = new BufferedImage(16, 16, type);
		for (int h = 0; h < 16; h++) {
			for (int w = 0; w < 16; w++) {
				// Row h falls in band h / 4, so rows 8..11 take levels[2]. levels needs at least
				// four entries, and each level covers 64 of the 256 pixels, which the histogram
				// checks rely on.
				int grey = levels[h / 4];
				image.setRGB(w, h, new Color(grey, grey, grey).getRGB());
			}
		}
		return image;
	}

	File write(BufferedImage image, String format, String name) throws Exception {
		File file = dir.resolve(name).toFile();
		// ImageIO.write returns false when no writer handles the format, so a missing writer fails
		// here and not later when the file is opened.
		assertTrue(ImageIO.write(image, format, file));
		return file;
	}

	/** Chooses the file in a file chooser's dialog. */
	static Consumer<JDialog> choose(File file) {
		return d -> {
			// Expects the chooser to be the first component of the dialog's content pane; any
			// other modal dialog would fail this cast.
			JFileChooser chooser = (JFileChooser) d.getContentPane().getComponent(0);
			chooser.setSelectedFile(file);
			// Closes the chooser with approval, so the blocked command carries on with this file.
			chooser.approveSelection();
		};
	}

	/** Selects the file in a file chooser's dialog, then cancels it. */
	static Consumer<JDialog> cancel(File file) {
		return d -> {
			JFileChooser chooser = (JFileChooser) d.getContentPane().getComponent(0);
			chooser.setSelectedFile(file);
			// The typed file is still set, so the test proves that cancelling ignores it.
			chooser.cancelSelection();
		};
	}

	/** Opens the file through File > Open. */
	void open(File file) throws Exception {
		// The watcher has to start before the command, because the command does not return until
		// its dialog is answered.
		whenModalShows(choose(file));
		command("open");
	}

	void openBands(int... levels) throws Exception {
		open(write(bands(BufferedImage.TYPE_INT_RGB, levels), "bmp", "bands.bmp"));
	}

	void command(String ac) throws Exception {
		// invokeAndWait waits for actionPerformed to finish, including any modal dialog it shows,
		// so results can be checked as soon as this returns.
		SwingUtilities.invokeAndWait(() -> ispe.actionPerformed(new ActionEvent(ispe, ActionEvent.ACTION_PERFORMED, ac)));
	}

	/** The distinct grey levels (red channel) of the shown image, sorted. */
	int[] levels() {
		BufferedImage image = ispe.picpanel.getImage();
		// The panel must show the very image Ispe holds, which the actions change in place.
		assertSame(ispe.image, image);
		// Reads the 16 x 16 area row by row, so it only fits the band images. For example, bands
		// 0, 20, 200, 255 inverted give {0, 55, 235, 255}.
		return Arrays.stream(image.getRGB(0, 0, 16, 16, null, 0, 16)).map(rgb -> new Color(rgb).getRed()).distinct().sorted().toArray();
	}

	/** On another thread, waits for a modal dialog to show and hands it to the event thread. */
	static void whenModalShows(Consumer<JDialog> action) {
		Thread t = new Thread(() -> {
			// Polls every 50 ms, up to 400 times (about 20 seconds), inside the 60-second timeout.
			// If no modal dialog appears, the thread simply ends and the action never runs.
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog d && d.isModal() && d.isShowing()) {
						// The first match wins. The action is posted to the event thread, which
						// the modal loop keeps serving while the dialog is up.
						SwingUtilities.invokeLater(() -> action.accept(d));
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		// As a daemon, a watcher that is still polling cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** Closes the next modal dialog and keeps the message it showed. */
	static AtomicReference<Object> closeMessage() {
		// It is set on the event thread before dispose, so it is filled by the time the command
		// that showed the dialog returns.
		AtomicReference<Object> message = new AtomicReference<>();
		whenModalShows(d -> {
			// The reference stays null unless the dialog's first component is a JOptionPane.
			if (d.getContentPane().getComponent(0) instanceof JOptionPane pane) message.set(pane.getMessage());
			d.dispose();
		});
		return message;
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// Returns the first showing window of the given type, or null. It is used for dialogs
			// that are still open after their command has returned.
			if (type.isInstance(w) && w.isShowing()) return (T) w;
		}
		return null;
	}

	@Test
	void opensEachFormat() throws Exception {
		BufferedImage grey = bands(BufferedImage.TYPE_BYTE_GRAY, 10, 80, 160, 240);
		File[] files = { write(grey, "bmp", "g.bmp"), write(grey, "gif", "g.gif"), write(grey, "jpg", "g.jpg"),
				write(grey, "tiff", "g.tif"), write(bands(BufferedImage.TYPE_INT_RGB, 10, 80, 160, 240), "tiff", "rgb.tiff") };
		for (File file : files) {
			// Cleared so that each file has to set a new image itself.
			ispe.image = null;
			open(file);
			assertNotNull(ispe.image, file.getName());
			assertEquals(16, ispe.image.getWidth());
			assertSame(ispe.image, ispe.picpanel.getImage());
			// Every format must yield a histogram over all 16 x 16 = 256 pixels, whatever pixel
			// layout its reader returns.
			assertEquals(256, Arrays.stream(ispe.histogram).sum(), file.getName());
		}
		BufferedImage shown = ispe.image;
		// Cancel after choosing a file, and a .jpg file that no reader knows, keep the image.
		whenModalShows(cancel(files[0]));
		command("open");
		File text = dir.resolve("text.jpg").toFile();
		Files.writeString(text.toPath(), "not an image");
		// The second watcher starts only after the chooser has been approved and hidden, so it
		// catches the error message and not the chooser.
		whenModalShows(choose(text).andThen(d -> closeMessage()));
		command("open");
		assertSame(shown, ispe.image);
	}

	@Test
	void savesAsBmpAndKeepsFileWhenOverwriteIsClosed() throws Exception {
		// Started before the save, since that command shows its message while it runs.
		AtomicReference<Object> message = closeMessage();
		command("save");
		assertEquals("There is no image to save!", message.get());

		openBands(10, 20, 30, 40);
		File saved = new File(dir.toFile(), "copy.bmp");
		// The name has no extension, yet the test reads copy.bmp, so saving must add .bmp.
		whenModalShows(choose(new File(dir.toFile(), "copy")));
		command("save");
		BufferedImage read = ImageIO.read(saved);
		assertEquals(new Color(ispe.image.getRGB(0, 15)), new Color(read.getRGB(0, 15)));

		// Closing the "Confirm Overwrite" dialog leaves the file as it was.
		command("inverse");
		byte[] before = Files.readAllBytes(saved.toPath());
		whenModalShows(choose(saved).andThen(d -> closeMessage()));
		command("save");
		assertArrayEquals(before, Files.readAllBytes(saved.toPath()));

		// Cancel writes nothing, even with a name typed in.
		whenModalShows(cancel(new File(dir.toFile(), "cancelled")));
		command("save");
		assertFalse(new File(dir.toFile(), "cancelled.bmp").exists());

		// No BMP writer takes an image with alpha; that shows the write error.
		open(write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "tiff", "alpha.tif"));
		AtomicReference<AtomicReference<Object>> failed = new AtomicReference<>();
		// The error watcher exists only once the chooser is approved, so its reference is passed
		// out through failed.
		whenModalShows(choose(new File(dir.toFile(), "alpha")).andThen(d -> failed.set(closeMessage())));
		command("save");
		assertEquals("There was a problem writing the file!", failed.get().get());
	}

	@Test
	void inverseAndUndo() throws Exception {
		openBands(0, 20, 200, 255);
		command("inverse");
		assertArrayEquals(new int[] { 0, 55, 235, 255 }, levels());
		// The top band goes from 0 to 255.
		assertEquals(255, new Color(ispe.image.getRGB(0, 0)).getRed());
		command("undo");
		assertEquals(0, new Color(ispe.image.getRGB(0, 0)).getRed());
		assertArrayEquals(new int[] { 0, 20, 200, 255 }, levels());
	}

	@Test
	void actionsWorkOnRgbTiff() throws Exception {
		open(write(bands(BufferedImage.TYPE_INT_RGB, 10, 20, 30, 40), "tiff", "rgb.tif"));
		// The TIFF reader hands back a TYPE_CUSTOM image, which the actions read and write through
		// getRGB and setRGB.
		assertEquals(BufferedImage.TYPE_CUSTOM, ispe.image.getType());
		command("inverse");
		assertArrayEquals(new int[] { 215, 225, 235, 245 }, levels());
		command("undo");
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, levels());
	}

	@Test
	void traditionalEqualizationUsesCurrentCounts() throws Exception {
		openBands(10, 20, 30, 40);
		command("traditionalhe");
		// With 256 pixels the ideal count is 1, so each band lands on its cumulative count minus
		// one: 64, 128, 192 and 256 give 63, 127, 191 and 255.
		assertArrayEquals(new int[] { 63, 127, 191, 255 }, levels());
		// An equalized image stays as it is; the counts of the opened image would make it all 255.
		command("traditionalhe");
		assertArrayEquals(new int[] { 63, 127, 191, 255 }, levels());
		// 20 x 16 = 320 pixels give ideal 1, so all-black would map to 319.
		open(write(new BufferedImage(20, 16, BufferedImage.TYPE_INT_RGB), "bmp", "small.bmp"));
		command("traditionalhe");
		// All 320 black pixels have to be clamped to 255.
		assertEquals(255, new Color(ispe.image.getRGB(0, 0)).getRed());
	}

	@Test
	void fuzzyEqualization() throws Exception {
		openBands(64, 100, 150, 200);
		command("fuzzyhe");
		assertArrayEquals(new int[] { 17, 47, 205, 255 }, levels());
	}

	@Test
	void histogramWindow() throws Exception {
		openBands(10, 20, 30, 40);
		command("viewhist");
		HistogramViewer viewer = showing(HistogramViewer.class);
		assertNotNull(viewer);
		// Each band holds 64 pixels, and 256 pixels over 256 levels give an ideal of 1.
		assertEquals(64, viewer.d.histogram[20]);
		assertEquals(1, viewer.d.iIdeal);
		// The viewer's own commands are sent straight to its actionPerformed.
		SwingUtilities.invokeAndWait(() -> viewer.actionPerformed(new ActionEvent(viewer, 0, "histonly")));
		assertFalse(viewer.d.ideal);
		SwingUtilities.invokeAndWait(() -> viewer.actionPerformed(new ActionEvent(viewer, 0, "histandideal")));
		assertTrue(viewer.d.ideal);
		SwingUtilities.invokeAndWait(() -> viewer.actionPerformed(new ActionEvent(viewer, 0, "close")));
		assertFalse(viewer.isShowing());
	}

	@Test
	void windowSlicing() throws Exception {
		openBands(10, 20, 30, 40);
		command("winsli");
		WindowSlicingDialog dialog = showing(WindowSlicingDialog.class);
		Container pane = dialog.getContentPane();
		// In the content pane, component 1 is the lower bound field, 3 the upper bound field and 4
		// the confirm button.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) pane.getComponent(1)).setText("300");
			((JTextField) pane.getComponent(3)).setText("35");
		});
		AtomicReference<Object> message = closeMessage();
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) pane.getComponent(4)).doClick());
		assertEquals("The lower bound must be a number between 0 and 255!", message.get());
		// After a rejected bound the dialog stays open and the image is untouched.
		assertTrue(dialog.isShowing());
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, levels());

		SwingUtilities.invokeAndWait(() -> {
			((JTextField) pane.getComponent(1)).setText("15");
			((AbstractButton) pane.getComponent(4)).doClick();
		});
		assertFalse(dialog.isShowing());
		// Bounds 15 and 35: 10 gives 0, 20 gives 5 * 255 / 20 = 63, 30 gives 15 * 255 / 20 = 191,
		// and 40 gives 255.
		assertArrayEquals(new int[] { 0, 63, 191, 255 }, levels());
		command("undo");
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, levels());
	}

	void kMeans(String bins, int method) throws Exception {
		// The dialog is still showing after the command returns. Its first panel holds the bins
		// field, its second the radio buttons indexed by method, and its third the confirm button.
		command("kmeans");
		CustomKDialog dialog = showing(CustomKDialog.class);
		Container pane = dialog.getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) ((Container) pane.getComponent(0)).getComponent(1)).setText(bins);
			((JRadioButton) ((Container) pane.getComponent(1)).getComponent(method)).setSelected(true);
			((AbstractButton) ((Container) pane.getComponent(2)).getComponent(0)).doClick();
		});
	}

	@Test
	void kMeansClustering() throws Exception {
		// Inverting gives levels 45, 55, 235 and 245 with 128 pixels on each side, so two clusters
		// end at means 50 and 240.
		openBands(10, 20, 200, 210);
		// Inverted first, so clustering must count the current image's levels.
		command("inverse");
		for (int method = 1; method <= 3; method++) {
			kMeans("2", method);
			assertArrayEquals(new int[] { 50, 240 }, levels(), "method " + method);
			// Undo between runs, so each run starts from the same inverted image.
			command("undo");
		}
		AtomicReference<Object> message = closeMessage();
		kMeans("300", 1);
		assertEquals("The number of bins must be a number between 0 and 255!", message.get());
		// Rejected input leaves the inverted levels and the open dialog, which tearDown closes.
		assertArrayEquals(new int[] { 45, 55, 235, 245 }, levels());
		assertTrue(showing(CustomKDialog.class).isShowing());
	}

	@Test
	void changelog() throws Exception {
		command("changelog");
		ChangeLogDialog dialog = showing(ChangeLogDialog.class);
		// The change log text sits in a text area inside the scroll pane that is the dialog's
		// first component.
		JScrollPane scroller = (JScrollPane) dialog.getContentPane().getComponent(0);
		String text = ((JTextArea) scroller.getViewport().getView()).getText();
		assertTrue(text.contains("0.0.4"), text);
	}
}
