// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.pdf.adv;

import com.radaee.pdf.PDFSyntax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A PDF object read from the document, for looking into dictionaries the form API does not cover.
 */
public class Obj {

    private final Object m_value;

    public Obj(Object value) {
        m_value = value;
    }

    /**
     * 0 null, 1 boolean, 2 int, 3 real, 4 string, 5 name, 6 array, 7 dictionary, 8 reference.
     */
    public int GetType() {
        if (m_value instanceof Boolean) return 1;
        if (m_value instanceof Integer) return 2;
        if (m_value instanceof Double) return 3;
        if (m_value instanceof String) return 4;
        if (m_value instanceof PDFSyntax.Name) return 5;
        if (m_value instanceof List) return 6;
        if (m_value instanceof Map) return 7;
        if (m_value instanceof Ref) return 8;
        return 0;
    }

    public String GetName() {
        return m_value instanceof PDFSyntax.Name ? ((PDFSyntax.Name) m_value).name : null;
    }

    public int DictGetItemCount() {
        return ((Map<?, ?>) m_value).size();
    }

    public String DictGetItemTag(int index) {
        return new ArrayList<>(((Map<String, ?>) m_value).keySet()).get(index);
    }

    public Obj DictGetItem(int index) {
        return new Obj(new ArrayList<>(((Map<String, ?>) m_value).values()).get(index));
    }
}
