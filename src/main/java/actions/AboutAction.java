/*
 * A menu action labelled About that opens an information dialog showing a motto, the version
 * string given at construction and an author line.
 */
package actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AboutAction extends AbstractAction {
	private String version;
	
	public AboutAction(String version) {
		super("About");
		this.version = version;
	}
	
	public void actionPerformed(ActionEvent e) {
		// A null parent centres the message dialog on the screen rather than over a window.
		JOptionPane.showMessageDialog(null,
				"\"Ipsa scientia potestas est\"\n\n" +
				"Science (knowledge) is power\n\n" +
				"            version " + version + "\n\n" + 
				"    by Jordan Hale",
				"Ispe",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
