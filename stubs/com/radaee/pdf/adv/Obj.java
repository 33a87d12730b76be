// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.pdf.adv;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PDF object read by Apache PDFBox, for looking into dictionaries the form API does not cover.
 */
public class Obj {

    /** The object classes in the order of their type numbers (5 name, 7 dictionary, 8 reference). */
    private static final List<Class<?>> TYPES = Arrays.asList(COSNull.class, COSBoolean.class, COSInteger.class,
            COSFloat.class, COSString.class, COSName.class, COSArray.class, COSDictionary.class, COSObject.class, COSStream.class);

    private final COSBase m_value;

    public Obj(COSBase value) {
        m_value = value;
    }

    public int GetType() {
        return Math.max(TYPES.indexOf(m_value == null ? COSNull.class : m_value.getClass()), 0);
    }

    public String GetName() {
        return m_value instanceof COSName ? ((COSName) m_value).getName() : null;
    }

    public int DictGetItemCount() {
        return ((COSDictionary) m_value).size();
    }

    public String DictGetItemTag(int index) {
        return new ArrayList<>(((COSDictionary) m_value).keySet()).get(index).getName();
    }

    public Obj DictGetItem(int index) {
        return new Obj(((COSDictionary) m_value).getItem(DictGetItemTag(index)));
    }
}
