package com.zalleren.android.model;

import java.io.Serializable;

/**
 * A picture of a review being previewed: a local file (mImagePath) or, failing that, a url of the
 * large image (mLoadBigPath).
 */
public class ImageReviewItem implements Serializable {
	public String mImagePath;
	public String mLoadBigPath;
}
