/*
 * Swing panel that edits the HTTP settings for a stress run and keeps them in java.util.prefs
 * between sessions. The constructor lays out three rows of controls. It then loads each control
 * from a preference key made of the prefix, a dot and a fixed name, using defaults that match the
 * fields' initial text. toHttpOptions reads the current controls, checks the two numeric fields
 * and builds an HttpOptions. save writes the controls back under the same keys, and
 * setControlsEnabled locks or unlocks every control together.
 */
package stress;

import app.util.ChartUtil;
import java.awt.FlowLayout;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import stress.url.HttpOptions;

public final class HttpOptionsPanel extends JPanel {
    private final Preferences prefs;
    /**
     * Prepended to every preference key, so panels with different prefixes keep separate settings;
     * "http" gives keys such as "http.loadImages".
     */
    private final String prefPrefix;
    private final JCheckBox loadImagesBox = new JCheckBox();
    private final JTextField fullLoadFreqField = new JTextField("1", 5);
    private final JCheckBox disableCertBox = new JCheckBox();
    private final JTextField redirectLimitField = new JTextField("3", 5);
    private final JCheckBox dontSendCookiesBox = new JCheckBox();
    private final JCheckBox dontKeepAliveBox = new JCheckBox();
    private final JCheckBox dontFollowRedirectsBox = new JCheckBox();


    public HttpOptionsPanel(Preferences preferences, String prefPrefix) {
        super();

        ChartUtil.checkNotNull(preferences, "prefs");
        ChartUtil.checkNotNull(prefPrefix, "prefPrefix");
        this.prefs = preferences;
        this.prefPrefix = prefPrefix;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(loadImagesBox);
            p.add(new JLabel("load images"));
            p.add(new JLabel("  full load frequency"));
            p.add(fullLoadFreqField);
            add(p);
            add(Box.createVerticalStrut(10));
        }

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(disableCertBox);
            p.add(new JLabel("disable certificate checking for SSL"));
            p.add(new JLabel("   follow redirect limit"));
            p.add(redirectLimitField);
            add(p);
            add(Box.createVerticalStrut(10));
        }

        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            p.add(dontSendCookiesBox);
            p.add(new JLabel("don't send cookies   "));
            p.add(dontKeepAliveBox);
            p.add(new JLabel("don't use keep-alive   "));
            p.add(dontFollowRedirectsBox);
            p.add(new JLabel("don't follow redirects"));
            add(p);
        }

        boolean b;
        String s;
        // These defaults (false for every box, "1" and "3" for the fields) apply only when a key
        // is absent, as on first use.
        b = this.prefs.getBoolean(this.prefPrefix + ".loadImages", false);
        loadImagesBox.setSelected(b);

        s = this.prefs.get(this.prefPrefix + ".fullLoadFreq", "1");
        fullLoadFreqField.setText(s);

        b = this.prefs.getBoolean(this.prefPrefix + ".disableCert", false);
        disableCertBox.setSelected(b);

        s = this.prefs.get(this.prefPrefix + ".redirectLimit", "3");
        redirectLimitField.setText(s);

        b = this.prefs.getBoolean(this.prefPrefix + ".dontSendCookies", false);
        dontSendCookiesBox.setSelected(b);

        b = this.prefs.getBoolean(this.prefPrefix + ".dontKeepAlive", false);
        dontKeepAliveBox.setSelected(b);

        b = this.prefs.getBoolean(this.prefPrefix + ".dontFollowRedirects", false);
        dontFollowRedirectsBox.setSelected(b);
    }

    /**
     * Throws IllegalArgumentException at the first invalid numeric field, so the caller gets no
     * HttpOptions until both fields hold positive integers; a blank field is not an error.
     */
    public final HttpOptions toHttpOptions() {
        String s;

        // The "don't" boxes are shown inverted, so useCookies is true when cookies are to be sent.
        boolean useCookies = !dontSendCookiesBox.isSelected();

        boolean loadImages = loadImagesBox.isSelected();

        int fullLoadFrequency;
        s = fullLoadFreqField.getText().trim();
        // A blank field counts as the default 1 and is rewritten to "1", so the panel shows the
        // value that was used.
        if (s.length() == 0) {
            fullLoadFreqField.setText("1");
            fullLoadFrequency = 1;
        } else {
            try {
                fullLoadFrequency = Integer.parseInt(s);
                // This exception is not a NumberFormatException, so it passes the catch below with
                // its own message: "0" or "-2" fails here, while "abc" or "1.5" fails in parsing.
                if (fullLoadFrequency <= 0) {
                    throw new IllegalArgumentException("full load frequency must be at least 1");
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("full load frequency must be an integer");
            }
        }

        // Inverted like the cookie box: keepAlive is true when the box is clear, and
        // followRedirects below works the same way.
        boolean keepAlive = !dontKeepAliveBox.isSelected();

        boolean followRedirects = !dontFollowRedirectsBox.isSelected();

        int redirectLimit;
        s = redirectLimitField.getText().trim();
        // Same rules as the full load frequency, with 3 as the blank default.
        if (s.length() == 0) {
            redirectLimitField.setText("3");
            redirectLimit = 3;
        } else {
            try {
                redirectLimit = Integer.parseInt(s);
                if (redirectLimit <= 0) {
                    throw new IllegalArgumentException("follow redirect limit must be at least 1");
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("follow redirect limit must be an integer");
            }
        }

        boolean disableCert = disableCertBox.isSelected();

        // The arguments are positional; the last one is a fixed true that no control sets.
        return new HttpOptions(useCookies, loadImages, fullLoadFrequency,
                keepAlive, followRedirects, redirectLimit, disableCert, true);
    }

    /**
     * Stores the trimmed text as typed, without the checks in toHttpOptions, so an entry such as
     * "abc" is saved and comes back into the field on the next construction.
     */
    public final void save() {
        prefs.putBoolean(prefPrefix + ".loadImages", loadImagesBox.isSelected());
        prefs.put(prefPrefix + ".fullLoadFreq", fullLoadFreqField.getText().trim());
        prefs.putBoolean(prefPrefix + ".disableCert", disableCertBox.isSelected());
        prefs.put(prefPrefix + ".redirectLimit", redirectLimitField.getText().trim());

        prefs.putBoolean(prefPrefix + ".dontSendCookies", dontSendCookiesBox.isSelected());
        prefs.putBoolean(prefPrefix + ".dontKeepAlive", dontKeepAliveBox.isSelected());
        prefs.putBoolean(prefPrefix + ".dontFollowRedirects", dontFollowRedirectsBox.isSelected());
    }

    /**
     * Toggles all seven input controls and leaves the labels as they are.
     */
    public final void setControlsEnabled(boolean b) {
        loadImagesBox.setEnabled(b);
        fullLoadFreqField.setEnabled(b);
        disableCertBox.setEnabled(b);
        redirectLimitField.setEnabled(b);
        dontSendCookiesBox.setEnabled(b);
        dontKeepAliveBox.setEnabled(b);
        dontFollowRedirectsBox.setEnabled(b);
    }
}
