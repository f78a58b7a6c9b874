/*
 * Groups a product's key features, specification and size chart together.
 */
package com.zalleren.android.model;

public class ProductDetails {
	public KeyFeature keyfeature;
	public SpecificationNew specification;
	public SizeChart sizeChart;
}
