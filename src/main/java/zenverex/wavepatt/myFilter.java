/*
 * Lets a file chooser show folders, so the user can move between them, and files ending in a dot
 * and the extension.
 */
package zenverex.wavepatt;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders, and files with one extension.
 */
public class myFilter extends FileFilter {
	String extension;
	String description;

	public myFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f) {
		// Only the file name is lowercased, so an extension given in mixed case never matches.
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
	}

	public String getDescription() {
		return description;
	}
}
