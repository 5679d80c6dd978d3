/*
 * A Swing file chooser filter that always shows directories so the user can navigate, and shows
 * other files only when ChartUtil.endsWithIgnoreCase accepts their name with the given extension.
 */
package app.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import app.util.ChartUtil;

public final class FileNameFilter extends FileFilter {
	
	private final String extension;
	private final String description;

	public FileNameFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public final boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		
		return ChartUtil.endsWithIgnoreCase(file.getName(), extension);
	}

	public final String getDescription() {
		return description;
	}
}
