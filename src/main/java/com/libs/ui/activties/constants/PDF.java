/*
 * Integer codes for annotation types, checkbox states and the required-field flag, which PDFUtils
 * tests as a bit mask.
 */
package com.libs.ui.activties.constants;

public class PDF {
	public static final int ANNOTATION_TYPE_CHECKBOX = 20;
	public static final int ANNOTATION_TYPE_LINK = 2;
	public static final int ANNOTATION_FIELD_TYPE_REQUIRED = 2;
	public static final int ANNOTATION_CHECK_STATUS_NOT_CHECKED = 0;
	public static final int ANNOTATION_CHECK_STATUS_CHECKED = 1;

}
