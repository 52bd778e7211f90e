package com.melvonex.components.imagechooser.api;

/**
 * An image a chooser has chosen, kept as a file of the chooser's own.
 */
public class ChosenImage {
	private String filePathOriginal;

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public void setFilePathOriginal(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}
}
