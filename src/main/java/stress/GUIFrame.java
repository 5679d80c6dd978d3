/*
 * Main Swing window of the load tester. It holds a URL tab (stress settings plus HTTP options), a
 * Method tab, a save button, a progress panel whose go button starts a run, a memory panel and the
 * look-and-feel menu. Pressing go disables the controls, records in urlMode which tab is selected,
 * and runs the test on a new thread so the event thread stays free. That thread calls URLStress or
 * MethodStress with options read from the panels, then reports either the output directory or the
 * error, and finally re-enables the controls. All three settings panels share one preferences
 * node, and each is given its own key string.
 */
package stress;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import app.ui.LookAndFeelMenu;
import app.ui.MemoryPanel;
import stress.method.MethodStress;
import stress.url.URLStress;

public class GUIFrame extends JFrame implements ActionListener, Runnable {
	
	private final Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	private final JTabbedPane tabs = new JTabbedPane();
	private final StressSettingsPanel urlSettingsPanel = new StressSettingsPanel(prefs, "1");
	private final StressSettingsPanel methodSettingsPanel = new StressSettingsPanel(prefs, "2");
	private final HttpOptionsPanel httpOptionsPanel = new HttpOptionsPanel(prefs, "url");
	private final ProgressPanel progressPanel = new ProgressPanel();
	private final JButton runButton;
	private final JButton saveButton = new JButton("Save Settings as Default");
	
	private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private boolean urlMode;
	
	public GUIFrame() {
		super("Load Tester");
		
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		
		final JPanel urlPanelHolder = new JPanel();
		urlPanelHolder.setLayout(new BoxLayout(urlPanelHolder, BoxLayout.Y_AXIS));
		urlSettingsPanel.setBorder(BorderFactory.createEtchedBorder());
		urlPanelHolder.add(urlSettingsPanel);
		urlPanelHolder.add(Box.createVerticalStrut(10));
		httpOptionsPanel.setBorder(BorderFactory.createEtchedBorder());
		urlPanelHolder.add(httpOptionsPanel);

		final JPanel methodPanelHolder = new JPanel();
		methodPanelHolder.setLayout(new BorderLayout());
		methodSettingsPanel.setBorder(BorderFactory.createEtchedBorder());
		methodPanelHolder.add(methodSettingsPanel, BorderLayout.NORTH);
		
		tabs.add("URL", urlPanelHolder);
		tabs.add("Method", methodPanelHolder);
		
		final JPanel saveButtonPanel = new JPanel();
		saveButtonPanel.setLayout(new FlowLayout());
		saveButtonPanel.add(saveButton);
		
		contentPane.add(tabs);
		contentPane.add(Box.createVerticalStrut(10));
		contentPane.add(saveButtonPanel);
		contentPane.add(progressPanel);

		final MemoryPanel memoryPanel = new MemoryPanel();
		memoryPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		contentPane.add(memoryPanel);

		final JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		mb.add(new LookAndFeelMenu(this, true));

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		pack();
		
		// The go button belongs to ProgressPanel, so it is fetched from there and its listener is
		// attached after layout.
		runButton = progressPanel.getGoButton();
		runButton.addActionListener(this);
		saveButton.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent event) {
		final Object src = event.getSource();
		
		if (src == runButton) {
			setControlsEnabled(false);
			setCursor(waitCursor);
			// Tab index 0 is the URL tab, as added above. urlMode is written before the thread
			// starts, so run sees the value.
			urlMode = tabs.getSelectedIndex() == 0;
			new Thread(this).start();
		} else if (src == saveButton) {
			urlSettingsPanel.save();
			methodSettingsPanel.save();
			httpOptionsPanel.save();
		}
	}

	public void run() {
		try {
			progressPanel.start();
			if (urlMode) {
				URLStress.runUrlStress(urlSettingsPanel.toOptions(), httpOptionsPanel.toHttpOptions());
			} else {
				MethodStress.runStress(methodSettingsPanel.toOptions());
			}
			// stop is called on both the success path and the error path, so the progress panel is
			// stopped whether the run completes or throws.
			progressPanel.stop();
			try {
				// The options are rebuilt from the panel to get the output directory. Any failure
				// here only skips the dialog and does not prevent the controls from being
				// re-enabled below.
				JOptionPane.showMessageDialog(this, "Done. Output saved in " + (urlMode ? urlSettingsPanel : methodSettingsPanel).toOptions().getOutputDir().getPath(), "Done", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			progressPanel.stop();
			JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// The cursor and controls are restored after either path, which allows another run to
		// start.
		setCursor(Cursor.getDefaultCursor());
		setControlsEnabled(true);
	}
	
	/**
	 * Disables or enables every input together, so the settings cannot be edited while a run is in
	 * progress.
	 */
	private void setControlsEnabled(boolean b) {
		tabs.setEnabled(b);
		urlSettingsPanel.setControlsEnabled(b);
		methodSettingsPanel.setControlsEnabled(b);
		httpOptionsPanel.setControlsEnabled(b);
		runButton.setEnabled(b);
		saveButton.setEnabled(b);
	}
	
	public static void main(String[] args) {
		final GUIFrame frame = new GUIFrame();
		frame.setVisible(true);
	}
	
}
