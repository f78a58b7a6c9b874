package com.zalleren.android.model;

/**
 * A product's picture for one listing style, in its square and rectangle crops.
 */
public class CateShapImg {
	public String square;
	public String rectangle;

	public CateShapImg(String square, String rectangle) {
		this.square = square;
		this.rectangle = rectangle;
	}

	/**
	 * The rectangle url for "rectangle", the square url for any other shape.
	 */
	public String getImgUrl(String shape) {
		return "rectangle".equals(shape) ? rectangle : square;
	}

	/**
	 * "square::rectangle", the form ProductInfo.parseString reads back.
	 */
	@Override
	public String toString() {
		return square + "::" + rectangle;
	}
}
