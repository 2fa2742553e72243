/*
 * Builds a fixed-size dialog and, during construction, fills its read-only text area with the
 * lines of changelog.txt; a Close button below the text disposes the dialog. The constructor does
 * not show the dialog, so the caller must.
 */
package dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ChangeLogDialog extends JDialog implements ActionListener {
	JTextArea text;
	
	public ChangeLogDialog() {
		super();
		setSize(450,400);
		setTitle("Ispe Changelog");
		setLocation(100,100);
		setResizable(false);
		setLayout(new BorderLayout());
		
		text = new JTextArea(400,350);
		text.setTabSize(6);
		text.setEditable(false);
		// No horizontal scrollbar, so long lines wrap at word ends.
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(text,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane,BorderLayout.CENTER);
		
		JButton close = new JButton("Close");
		close.addActionListener(this);
		add(close,BorderLayout.SOUTH);
		
		readChangelog();
	}

	private void readChangelog() {
		try {
			// A relative file name is resolved against the process working directory, not the
			// class path.
			BufferedReader input = new BufferedReader(new FileReader("changelog.txt"));
			String line;
			text.setText("");
			line = input.readLine();
			while (line != null) {
				// readLine strips line endings, so one newline is added back per line.
				text.append(line + "\n");
				line = input.readLine();
			}
			input.close();
		}
		catch (Exception e) {
			// Any failure, including a missing file, appends this notice; if reading failed part
			// way, the notice follows the lines already shown.
			text.append("Changelog not found in the installed directory!");
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
