/*
 * Copies each file named in a comma- or semicolon-separated list into todir, keeping its file
 * name. Both attributes are required. When overwriteIfExists is false, an existing non-empty
 * target is left alone, and a file is never copied onto itself.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CopyFilesTask extends Task {

	private String files;
	private String todir;

	public final static String FILE_SEPARATORS = ",;";
	/**
	 * Defaults to true, so existing targets are overwritten unless this is turned off.
	 */
	private boolean overwriteIfExists = true;

	public void execute() throws BuildException {

		if (files == null) {
			throw new LocalizedBuildException(new L10nIFTask("ANT_TASK_ATTR_MISSING", "files"));
		}
		if (todir == null) {
			throw new LocalizedBuildException(new L10nIFTask("ANT_TASK_ATTR_MISSING", "todir"));
		}
		// Each character of ",;" is a delimiter and empty tokens are dropped: "a.xml,
		// b.xml;;c.xml" gives three names, trimmed below.
		StringTokenizer tokenizer = new StringTokenizer(files, FILE_SEPARATORS);

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String trimmedToken = token.trim();
			File file = new File(trimmedToken);
			try {
				// A separator is added only if todir lacks one, so "out" and "/x/a.xml" give
				// "out/a.xml" on Unix.
				String targetFile = todir
						+ (todir.endsWith(File.separator) ? "" : File.separator)
						+ file.getName();

				File tf = new File(targetFile);

				// Copies when overwriting is on, the target is missing, or the target has zero
				// length.
				if (isOverwriteIfExists() || !tf.exists() || tf.length() == 0) {
					// Canonical paths catch a source already inside todir even when the two paths
					// are spelled differently.
					if (!file.getCanonicalPath().equals(tf.getCanonicalPath())) {
						FileUtils.copyFileToDestination(file, file.getName(), todir);
					}
				}
			} catch (IOException e) {
				throw new BuildException(e);
			}
		}
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public void setTodir(String todir) {
		this.todir = todir;
	}

	public void setOverwriteIfExists(boolean overwriteIfExists) {
		this.overwriteIfExists = overwriteIfExists;
	}

	public boolean isOverwriteIfExists() {
		return overwriteIfExists;
	}
}
