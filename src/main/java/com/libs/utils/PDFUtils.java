/*
 * Reads flags and names from Radaee PDF page annotations to tell whether a field is required or a
 * signature, which name identifies it, and what warning to show.
 */
package com.libs.utils;

import com.libs.ui.activties.constants.PDF;
import com.radaee.pdf.Page;

public class PDFUtils {

	/**
	 * Only the required bit of the flag is tested, so a field carrying it together with any
	 * other bit is treated as required. Throws if annotation is null.
	 */
	static public boolean isAnnotationRequired(Page.Annotation annotation){
		return (annotation.GetFieldFlag() & PDF.ANNOTATION_FIELD_TYPE_REQUIRED) != 0;
	}

	static public boolean isAnnotationNullOrEmpty(Page.Annotation annotation){
		return annotation == null || annotation.GetFieldName() == null || annotation.GetFieldName().isEmpty();
	}

	/**
	 * Needs a PDFUtils instance, unlike its neighbours; the test is a case-sensitive substring
	 * match, so "BUYER_SIGNATURE" counts but "signature" does not.
	 */
	public boolean isSignature(Page.Annotation annotation) {
		if(isAnnotationNullOrEmpty(annotation)) return false;
		return annotation.GetFieldName().contains("SIGNATURE");
	}

	/**
	 * Prefers the field name over the annotation name and strips every "$", so "$ZIP$" gives
	 * "ZIP"; null when both names are null.
	 */
	public static String getAnnotationVariableName(Page.Annotation annotation) {
		if(annotation == null) return null;
		if(annotation.GetFieldName() != null)
			return annotation.GetFieldName().replace("$", "");
		if(annotation.GetName() != null)
			return annotation.GetName().replace("$", "");
		return null;
	}

	/**
	 * Gives "" for null or optional annotations, "Empty" for a required one without a field name,
	 * "SIGNATURE" when the name contains it, otherwise e.g. "ZIP" gives "Field: ZIP, is
	 * required."; an empty name falls through to "".
	 */
	public static String checkRequiredAndReturnMessage(Page.Annotation annotation) {
		if(annotation == null || !isAnnotationRequired(annotation)) return "";
		if(annotation.GetFieldName() == null) return "Empty";
		String fieldName = annotation.GetFieldName();
		if(!fieldName.isEmpty() && fieldName.contains("SIGNATURE"))
			return "SIGNATURE";
		if(!fieldName.isEmpty())
			return String.format("Field: %s, is required.", fieldName);
		return "";
	}
}
