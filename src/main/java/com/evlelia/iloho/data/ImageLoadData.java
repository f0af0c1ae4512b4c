/*
 * Pairs an image URL with a load state that callers move through the four constants. The setters
 * accept any int or string without checks, and the constructor's arguments replace the field
 * defaults.
 */
package com.evlelia.iloho.data;

public class ImageLoadData {

	public final static int IMAGE_URL_NOT_SET = 0;
	public final static int IMAGE_URL_HAVE_SET = 1;
	public final static int IMAGE_LOAD_SUC = 2;
	public final static int IMAGE_LOAD_FAL = 3;
	int state = IMAGE_URL_NOT_SET;
	String imageurl = null;

	public ImageLoadData(int state, String imageurl) {
		this.state = state;
		this.imageurl = imageurl;
	}

	public int getState() {
		return state;
	}

	public String getUrl() {
		return imageurl;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String imageurl) {
		this.imageurl = imageurl;
	}
}
