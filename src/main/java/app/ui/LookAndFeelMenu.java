/*
 * Builds a menu with one radio item for each installed look and feel, grouped so that only one is
 * checked, and applies the chosen one to the parent component's tree. On construction it checks
 * the item that matches the current look and feel. It then reads a saved name from a preferences
 * node derived from the parent's class, with Nimbus as the default, and applies it. Picking an
 * item sets that look and feel, refreshes the parent's tree and writes the name back under the
 * same key, so the next construction restores it.
 */
package app.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import app.util.ChartUtil;

public final class LookAndFeelMenu extends JMenu implements ActionListener {

	//Menu that lets the user pick one of the installed look and feels; the choice is stored in the preferences.
	
	private final Component parent;
	private Window window = null;
	private final UIManager.LookAndFeelInfo[] lookAndFeels;
	private final JRadioButtonMenuItem[] menuItems;
	
	private Preferences prefs = null;
	
	public LookAndFeelMenu(Component parent, boolean tearOff) {
		this(parent, tearOff, true);
	}

	private LookAndFeelMenu(Component parent, boolean tearOff, boolean disableUndecorationSupport) {
		super("Look & Feel", tearOff);

		this.parent = parent;

		lookAndFeels = UIManager.getInstalledLookAndFeels();
		menuItems = new JRadioButtonMenuItem[lookAndFeels.length];
		final ButtonGroup group = new ButtonGroup();
		
		String current = UIManager.getLookAndFeel().getName();
	
		for (int i = 0; i < lookAndFeels.length; i++) {
			final String name = lookAndFeels[i].getName();
			menuItems[i] = new JRadioButtonMenuItem(name);
			menuItems[i].setSelected(name.equals(current));
			group.add(menuItems[i]);
			add(menuItems[i]);
			menuItems[i].addActionListener(this);
		}
		
		// The node path depends on the parent's package and simple class name, so each parent
		// class keeps its own choice.
		this.prefs = Preferences.userNodeForPackage(parent.getClass()).node(parent.getClass().getSimpleName());
		
		String lnf;
		if (ChartUtil.isNotBlank(lnf = this.prefs.get("Look+FeelName", "Nimbus"))) {
			selectLookAndFeel(lnf, false);
		}
	}

	public final void actionPerformed(ActionEvent event) {
		final Object src = event.getSource();
		UIManager.LookAndFeelInfo lf = null;
		
		for (int i = 0; i < lookAndFeels.length; i++) {
			if (src == menuItems[i]) {
				lf = lookAndFeels[i];
				break;
			}
		}
		
		try {
			UIManager.setLookAndFeel(lf.getClassName());
			SwingUtilities.updateComponentTreeUI(parent);
			if (this.prefs != null) {
				prefs.put("Look+FeelName", lf.getName());
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	private void selectLookAndFeel(String lf, boolean undecorated) {
		for (int i = 0; i < lookAndFeels.length; i++) {
			if (lookAndFeels[i].getName().equals(lf)) {
				try {
					UIManager.setLookAndFeel(lookAndFeels[i].getClassName());
					// This also refreshes the menu itself, because during construction the menu
					// cannot yet be inside the parent's component tree.
					updateUI();
					SwingUtilities.updateComponentTreeUI(parent);
					menuItems[i].setSelected(true);
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}
	}
}
