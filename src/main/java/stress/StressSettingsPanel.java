/*
 * Swing panel that collects the settings for a stress run, restores them from java.util.prefs and
 * turns them into a StressOptions. The constructor builds five rows and fills every field from a
 * key made of the prefix, a dot and a fixed name. It also registers the panel as listener for the
 * three Browse buttons, whose file choosers write the chosen path into the matching field.
 * toOptions parses and checks the fields, after which the StressOptions constructor applies its
 * own checks, such as that the script file exists and is readable. save writes the field text back
 * under the same keys.
 */
package stress;

import app.ui.FileNameFilter;
import app.util.ChartUtil;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class StressSettingsPanel extends JPanel implements ActionListener {
    private final Preferences prefs;
    /**
     * Prepended to every preference key; "stress" gives keys such as "stress.loadScript".
     */
    private final String prefPrefix;
    private final JTextField loadScriptField = new JTextField(20);
    private final JButton browseScriptButton = new JButton("Browse...");
    private final JTextField outputDirField = new JTextField(20);
    private final JButton browseOutputButton = new JButton("Browse...");
    private final JTextField licenseField = new JTextField(20);
    private final JButton browseLicenseButton = new JButton("Browse...");
    private final JTextField clientsField = new JTextField(5);
    private final JComboBox repeatTypeBox = new JComboBox();
    private final JTextField repeatsField = new JTextField(5);
    private final JTextField rampField = new JTextField("0", 5);
    private final JTextField pauseField = new JTextField("0", 5);
    /**
     * One filter, built for ".xml" names, shared by the script and license choosers.
     */
    private final FileNameFilter xmlFilter = new FileNameFilter(".xml", "XML files");

    public StressSettingsPanel(Preferences prefs, String prefPrefix) {
        super();

        ChartUtil.checkNotNull(prefs, "prefs");
        ChartUtil.checkNotNull(prefPrefix, "prefPrefix");
        this.prefs = prefs;
        this.prefPrefix = prefPrefix;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(new JLabel("Load script"));
            p.add(loadScriptField);
            p.add(browseScriptButton);
            add(p);
            add(Box.createVerticalStrut(10));
        }

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(new JLabel("Output dir"));
            p.add(outputDirField);
            p.add(browseOutputButton);
            add(p);
            add(Box.createVerticalStrut(10));
        }

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(new JLabel("License file"));
            p.add(licenseField);
            p.add(browseLicenseButton);
            add(p);
            add(Box.createVerticalStrut(10));
        }

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(new JLabel("# clients"));
            p.add(clientsField);
            p.add(new JLabel(" "));
            // toOptions reads this box by index, so the order of these items sets their meaning: 0
            // is repeats, 1 seconds, 2 minutes.
            repeatTypeBox.addItem("# repeats");
            repeatTypeBox.addItem("# seconds");
            repeatTypeBox.addItem("# minutes");
            p.add(repeatTypeBox);
            p.add(repeatsField);
            add(p);
            add(Box.createVerticalStrut(10));
        }

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(new JLabel("Ramp-up stagger (ms)"));
            p.add(rampField);
            p.add(new JLabel(" "));
            p.add(new JLabel("Pause between requests (sec)"));
            p.add(pauseField);
            add(p);
        }

        String s;
        // Every key except ramp and pause defaults to an empty field, so on first use the client
        // and repeat counts stay blank, and toOptions rejects them until they are filled in.
        s = this.prefs.get(prefPrefix + ".loadScript", "");
        loadScriptField.setText(s);
        s = this.prefs.get(prefPrefix + ".outputDir", "");
        outputDirField.setText(s);
        s = this.prefs.get(prefPrefix + ".licenseFile", "");
        licenseField.setText(s);
        s = this.prefs.get(prefPrefix + ".numClients", "");
        clientsField.setText(s);
        s = this.prefs.get(prefPrefix + ".repeatType", "");
        // The stored value is the item's text, for example "# minutes". A non-editable combo box
        // only selects text that is in its list, so the empty default leaves the first item, "#
        // repeats", selected.
        repeatTypeBox.setSelectedItem(s);
        s = this.prefs.get(prefPrefix + ".numRepeats", "");
        repeatsField.setText(s);
        s = this.prefs.get(prefPrefix + ".ramp", "0");
        rampField.setText(s);
        s = this.prefs.get(prefPrefix + ".pause", "0");
        pauseField.setText(s);

        // The panel itself is the listener, so actionPerformed tells the three buttons apart by
        // event source.
        browseScriptButton.addActionListener(this);
        browseOutputButton.addActionListener(this);
        browseLicenseButton.addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        // Each branch opens a new chooser near the field's current path and changes the field only
        // on approval; cancelling keeps the old text.
        if (source == browseScriptButton) {
            JFileChooser fc = new JFileChooser();
            fc.setFileFilter(xmlFilter);
            setInitialDirectory(fc, loadScriptField.getText().trim());
            int result = fc.showDialog(this, "Select File");
            if (result == JFileChooser.APPROVE_OPTION) {
                File selected = fc.getSelectedFile();
                loadScriptField.setText(selected.getPath());
            }
        } else if (source == browseOutputButton) {
            JFileChooser fc = new JFileChooser();
            // Only directories can be picked here, unlike the two file choosers, which use
            // xmlFilter.
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            setInitialDirectory(fc, outputDirField.getText().trim());
            int result = fc.showDialog(this, "Select Directory");
            if (result == JFileChooser.APPROVE_OPTION) {
                File selected = fc.getSelectedFile();
                outputDirField.setText(selected.getPath());
            }
        } else if (source == browseLicenseButton) {
            JFileChooser fc = new JFileChooser();
            fc.setFileFilter(xmlFilter);
            setInitialDirectory(fc, licenseField.getText().trim());
            int result = fc.showDialog(this, "Select File");
            if (result == JFileChooser.APPROVE_OPTION) {
                File selected = fc.getSelectedFile();
                licenseField.setText(selected.getPath());
            }
        }
    }

    /**
     * Returns a StressOptions or throws IllegalArgumentException at the first invalid field,
     * checked in this order: script, output dir, clients, repeats, ramp, pause, then the checks of
     * the StressOptions constructor.
     */
    public final StressOptions toOptions() {
        String s;

        s = loadScriptField.getText().trim();
        File loadScript = new File(s);
        // An empty field gives a File with an empty name and is rejected here; whether the file
        // exists is checked later, in StressOptions.
        if (loadScript.getName().length() == 0) {
            throw new IllegalArgumentException("load script file must be specified");
        }

        s = outputDirField.getText().trim();
        File outputDir = new File(s);
        if (outputDir.getName().length() == 0) {
            throw new IllegalArgumentException("output dir must be specified");
        }

        s = licenseField.getText().trim();
        File licenseFile;
        // A blank license field is passed on as null rather than as a File.
        if (s.length() == 0) {
            licenseFile = null;
        } else {
            licenseFile = new File(s);
        }

        // clients
        int clients;
        // Unlike ramp and pause, a blank client count has no default: parsing "" throws
        // NumberFormatException, which is reported as "#clients must be an integer".
        s = clientsField.getText().trim();
        try {
            clients = Integer.parseInt(s);
            // Not a NumberFormatException, so this escapes the catch below with its own message;
            // the later range checks work the same way.
            if (clients <= 0) {
                throw new IllegalArgumentException("#clients must be at least 1");
            }
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("#clients must be an integer");
        }

        // repeats
        boolean repeatsMode = repeatTypeBox.getSelectedIndex() == 0;
        // Only index 0 ("# repeats") counts repeats; "# seconds" and "# minutes" both give
        // repeatsMode false, and minutes are turned into seconds.
        int repeats;
        s = repeatsField.getText().trim();
        try {
            repeats = Integer.parseInt(s);
            if (repeats <= 0) {
                throw new IllegalArgumentException("#repeats must be at least 1");
            }
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("#repeats must be an integer");
        }
        // For example, 5 with "# minutes" selected becomes 300.
        if (repeatTypeBox.getSelectedIndex() == 2) {
            repeats *= 60;
        }

        // ramp
        int ramp;
        s = rampField.getText().trim();
        // A blank ramp means 0 ms, and the field is reset to "0" to show it; unlike the counts
        // above, 0 is allowed.
        if (s.length() == 0) {
            rampField.setText("0");
            ramp = 0;
        } else {
            try {
                ramp = Integer.parseInt(s);
                if (ramp < 0) {
                    throw new IllegalArgumentException("ramp ms must be at least 0");
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("ramp ms must be an integer");
            }
        }

        // pause
        int pause;
        // Handled like the ramp: blank becomes 0, and negative values are rejected.
        s = pauseField.getText().trim();
        if (s.length() == 0) {
            pauseField.setText("0");
            pause = 0;
        } else {
            try {
                pause = Integer.parseInt(s);
                if (pause < 0) {
                    throw new IllegalArgumentException("pause secs must be at least 0");
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("pause secs must be an integer");
            }
        }

        // licenseFile may be null here; the last argument turns the task details on.
        return new StressOptions(loadScript, clients, outputDir, licenseFile,
                repeats, repeatsMode, ramp, pause, true);
    }

    /**
     * Saves the trimmed text as typed, without the checks in toOptions, so an invalid entry is
     * kept and shown again next time.
     */
    public final void save() {
        prefs.put(prefPrefix + ".loadScript", loadScriptField.getText().trim());
        prefs.put(prefPrefix + ".outputDir", outputDirField.getText().trim());
        prefs.put(prefPrefix + ".licenseFile", licenseField.getText().trim());
        prefs.put(prefPrefix + ".numClients", clientsField.getText().trim());
        // Stores the item's text rather than its index, to match the setSelectedItem call in the
        // constructor.
        prefs.put(prefPrefix + ".repeatType", (String) repeatTypeBox.getSelectedItem());
        prefs.put(prefPrefix + ".numRepeats", repeatsField.getText().trim());
        prefs.put(prefPrefix + ".ramp", rampField.getText().trim());
        prefs.put(prefPrefix + ".pause", pauseField.getText().trim());
    }

    /**
     * Toggles all eleven input controls, Browse buttons included, and leaves the labels alone.
     */
    public final void setControlsEnabled(boolean b) {
        loadScriptField.setEnabled(b);
        browseScriptButton.setEnabled(b);
        outputDirField.setEnabled(b);
        browseOutputButton.setEnabled(b);
        licenseField.setEnabled(b);
        browseLicenseButton.setEnabled(b);
        clientsField.setEnabled(b);
        repeatTypeBox.setEnabled(b);
        repeatsField.setEnabled(b);
        rampField.setEnabled(b);
        pauseField.setEnabled(b);
    }

    /**
     * Starts the chooser in the typed path if it is an existing directory, and otherwise in the
     * path's parent, whether or not the path itself exists. When there is no parent, as with a
     * bare file name or an empty field, the chooser keeps its default directory.
     */
    private static void setInitialDirectory(JFileChooser fc, String pathname) {
        File f = new File(pathname);
        if (f.exists()) {
            if (f.isDirectory()) {
                fc.setCurrentDirectory(f);
            } else {
                File parent = f.getParentFile();
                if (parent != null) {
                    fc.setCurrentDirectory(parent);
                }
            }
        } else {
            File parent = f.getParentFile();
            if (parent != null) {
                fc.setCurrentDirectory(parent);
            }
        }
    }


}
