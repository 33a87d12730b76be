// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
// A page of the in-memory document: its annotations and, for widgets, the form fields behind them.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.radaee.pdf.adv.Ref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Page {

    /** Annotation subtypes in the order of their type numbers (2 link, 13 stamp, 20 widget). */
    private static final List<String> SUBTYPES = Arrays.asList("", "Text", "Link", "FreeText", "Line", "Square",
            "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink",
            "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D");

    private final Document m_doc;
    private final int m_num;
    private final Map<String, Object> m_dict;
    private final List<Annotation> m_annots = new ArrayList<>();
    final float width;
    final float height;

    Page(Document doc, int num, Map<String, Object> dict, List<?> mediaBox) {
        m_doc = doc;
        m_num = num;
        m_dict = dict;
        width = mediaBox == null ? 612 : ((Number) mediaBox.get(2)).floatValue() - ((Number) mediaBox.get(0)).floatValue();
        height = mediaBox == null ? 792 : ((Number) mediaBox.get(3)).floatValue() - ((Number) mediaBox.get(1)).floatValue();
        Object annots = doc.resolve(dict.get("Annots"));
        if (annots != null) {
            for (Object annot : (List<?>) annots) {
                m_annots.add(new Annotation(doc, annot instanceof Ref ? ((Ref) annot).num : num, doc.dict(annot)));
            }
        }
    }

    public int GetAnnotCount() {
        return m_annots.size();
    }

    public Annotation GetAnnot(int index) {
        return index >= 0 && index < m_annots.size() ? m_annots.get(index) : null;
    }

    /** The annotation with that name, or the widget of the field with that name. */
    public Annotation GetAnnotByName(String name) {
        for (Annotation annot : m_annots) {
            if (name.equals(annot.GetName()) || name.equals(annot.GetFieldName())) {
                return annot;
            }
        }
        return null;
    }

    /**
     * Adds a stamp annotation over rect (PDF points: left, bottom, right, top) showing the image.
     * The image itself stays in memory; the saved file gets the stamp without it.
     */
    public boolean AddAnnotBitmap(Document.DocImage image, float[] rect) {
        Map<String, Object> dict = new LinkedHashMap<>();
        dict.put("Type", new PDFSyntax.Name("Annot"));
        dict.put("Subtype", new PDFSyntax.Name("Stamp"));
        List<Object> box = new ArrayList<>();
        for (float value : rect) box.add((double) value);
        dict.put("Rect", box);
        dict.put("F", 4);
        Ref ref = m_doc.addObject(dict);
        Object annots = m_dict.get("Annots");
        if (annots == null) {
            annots = new ArrayList<>();
            m_dict.put("Annots", annots);
        }
        ((List<Object>) m_doc.resolve(annots)).add(ref);
        m_doc.markDirty(annots instanceof Ref ? ((Ref) annots).num : m_num);
        Annotation annot = new Annotation(m_doc, ref.num, dict);
        annot.m_bitmap = image.bitmap;
        m_annots.add(annot);
        return true;
    }

    /** Nothing to release: the page lives in the document's memory until Document.Close. */
    public void Close() {
    }

    public static class Annotation {

        private final transient Document m_doc;
        private final int m_num;
        private final Map<String, Object> m_dict;
        /** The form field: the widget itself, or the nearest parent with a name (/T). */
        private final Map<String, Object> m_field;
        private final int m_field_num;
        transient Bitmap m_bitmap;

        Annotation(Document doc, int num, Map<String, Object> dict) {
            m_doc = doc;
            m_num = num;
            m_dict = dict;
            Map<String, Object> field = dict;
            int fieldNum = num;
            while (!field.containsKey("T") && field.get("Parent") instanceof Ref) {
                fieldNum = ((Ref) field.get("Parent")).num;
                field = doc.dict(field.get("Parent"));
            }
            m_field = field;
            m_field_num = fieldNum;
        }

        /** A field value, looked up through the field's parents as PDF inheritance goes. */
        private Object inherited(String key) {
            Map<String, Object> node = m_dict;
            while (node != null) {
                if (node.containsKey(key)) return node.get(key);
                node = m_doc != null ? m_doc.dict(node.get("Parent")) : null;
            }
            return null;
        }

        private String fieldTypeName() {
            Object type = isWidget() ? inherited("FT") : null;
            return type instanceof PDFSyntax.Name ? ((PDFSyntax.Name) type).name : "";
        }

        private boolean isWidget() {
            return GetType() == 20;
        }

        public int GetType() {
            Object subtype = m_dict.get("Subtype");
            int type = subtype instanceof PDFSyntax.Name ? SUBTYPES.indexOf(((PDFSyntax.Name) subtype).name) : 0;
            return Math.max(type, 0);
        }

        /** 1 button, 2 text, 3 choice, 4 signature; 0 when not a form field. */
        public int GetFieldType() {
            return Math.max(Arrays.asList("", "Btn", "Tx", "Ch", "Sig").indexOf(fieldTypeName()), 0);
        }

        /** The field flags (/Ff): 1 read-only, 2 required, ... */
        public int GetFieldFlag() {
            Object flags = inherited("Ff");
            return flags instanceof Number ? ((Number) flags).intValue() : 0;
        }

        public String GetFieldName() {
            Object name = isWidget() ? m_field.get("T") : null;
            return name instanceof String ? (String) name : null;
        }

        /** The dotted name through all named parents, e.g. "applicant.$FIRST_NAME". */
        public String GetFieldFullName() {
            String name = null;
            for (Map<String, Object> node = m_dict; node != null; node = m_doc.dict(node.get("Parent"))) {
                if (node.get("T") instanceof String) {
                    name = name == null ? (String) node.get("T") : node.get("T") + "." + name;
                }
            }
            return isWidget() ? name : null;
        }

        public String GetFieldFullName2() {
            return GetFieldFullName();
        }

        /** The field name with the widget's number among the field's widgets, e.g. "$CHOICE#1". */
        public String GetFieldNameWithNO() {
            if (GetFieldName() == null) return null;
            Object kids = m_field == m_dict ? null : m_doc.resolve(m_field.get("Kids"));
            int number = 0;
            if (kids != null) {
                for (Object kid : (List<?>) kids) {
                    if (kid instanceof Ref && ((Ref) kid).num == m_num) break;
                    number++;
                }
            }
            return GetFieldName() + "#" + number;
        }

        /** The annotation's own name (/NM). */
        public String GetName() {
            Object name = m_dict.get("NM");
            return name instanceof String ? (String) name : null;
        }

        public boolean SetName(String name) {
            m_dict.put("NM", name);
            m_doc.markDirty(m_num);
            return true;
        }

        /** The text of a text field; null for other annotations. */
        public String GetEditText() {
            if (!fieldTypeName().equals("Tx")) return null;
            Object value = inherited("V");
            return value instanceof String ? (String) value : "";
        }

        public boolean SetEditText(String text) {
            if (!fieldTypeName().equals("Tx")) return false;
            m_field.put("V", text);
            m_doc.markDirty(m_field_num);
            return true;
        }

        /** Colours are ARGB; alpha 0 means no colour. */
        private static List<Object> rgb(int color) {
            List<Object> rgb = new ArrayList<>();
            if (Color.alpha(color) != 0) {
                rgb.add(Color.red(color) / 255.0);
                rgb.add(Color.green(color) / 255.0);
                rgb.add(Color.blue(color) / 255.0);
            }
            return rgb;
        }

        private boolean setAppearanceColor(String key, int color) {
            Map<String, Object> mk = m_doc.dict(m_dict.get("MK"));
            if (mk == null) {
                mk = new LinkedHashMap<>();
                m_dict.put("MK", mk);
            }
            mk.put(key, rgb(color));
            m_doc.markDirty(m_num);
            return true;
        }

        public boolean SetStrokeColor(int color) {
            return setAppearanceColor("BC", color);
        }

        public boolean SetFillColor(int color) {
            return setAppearanceColor("BG", color);
        }

        /** Rewrites the colour part of the field's default appearance (/DA "/Helv 12 Tf 0 g"). */
        public boolean SetEditTextColor(int color) {
            Object da = inherited("DA");
            String font = da instanceof String ? ((String) da).replaceAll("[-\\d.\\s]*(g|rg|k)\\s*$", "") : "/Helv 0 Tf";
            StringBuilder appearance = new StringBuilder(font);
            for (Object part : rgb(color)) appearance.append(' ').append(PDFSyntax.write(part));
            m_dict.put("DA", appearance.append(Color.alpha(color) != 0 ? " rg" : "").toString());
            m_doc.markDirty(m_num);
            return true;
        }

        /** Sets or clears the Locked flag (128) of the annotation flags (/F). */
        public boolean SetLocked(boolean locked) {
            int flags = m_dict.get("F") instanceof Number ? ((Number) m_dict.get("F")).intValue() : 0;
            m_dict.put("F", locked ? flags | 128 : flags & ~128);
            m_doc.markDirty(m_num);
            return true;
        }

        private boolean isCheckField() {
            return fieldTypeName().equals("Btn") && (GetFieldFlag() & 65536) == 0;
        }

        private boolean isOn() {
            Object state = m_dict.get("AS");
            return state instanceof PDFSyntax.Name && !((PDFSyntax.Name) state).name.equals("Off");
        }

        /** 0 / 1 check box off / on, 2 / 3 radio button off / on, -1 for other annotations. */
        public int GetCheckStatus() {
            if (!isCheckField()) return -1;
            return ((GetFieldFlag() & 32768) != 0 ? 2 : 0) + (isOn() ? 1 : 0);
        }

        /** Checks or clears a check box; its "on" state is the non-Off name of its appearances. */
        public boolean SetCheckValue(boolean checked) {
            if (GetCheckStatus() != 0 && GetCheckStatus() != 1) return false;
            String on = "Yes";
            Map<String, Object> ap = m_doc.dict(m_dict.get("AP"));
            Map<String, Object> normal = ap != null ? m_doc.dict(ap.get("N")) : null;
            if (normal != null) {
                for (String state : normal.keySet()) {
                    if (!state.equals("Off")) on = state;
                }
            }
            PDFSyntax.Name state = new PDFSyntax.Name(checked ? on : "Off");
            m_dict.put("AS", state);
            m_field.put("V", state);
            m_doc.markDirty(m_num);
            m_doc.markDirty(m_field_num);
            return true;
        }

        /** Left, bottom, right, top in PDF points. */
        public float[] GetRect() {
            List<?> rect = (List<?>) m_dict.get("Rect");
            float[] result = new float[4];
            for (int i = 0; i < 4; i++) {
                result[i] = ((Number) rect.get(i)).floatValue();
            }
            return result;
        }

        /** The address of a link's URI action. */
        public String GetURI() {
            Map<String, Object> action = m_doc.dict(m_dict.get("A"));
            return action != null && action.get("URI") instanceof String ? (String) action.get("URI") : null;
        }

        /** The file a link or attachment points at. */
        public String GetFileLink() {
            Map<String, Object> action = m_doc.dict(m_dict.get("A"));
            Object file = action != null ? m_doc.resolve(action.get("F")) : m_doc.resolve(m_dict.get("FS"));
            if (file instanceof Map) file = ((Map<?, ?>) file).get("F");
            return file instanceof String ? (String) file : null;
        }

        /** The JavaScript that formats the field's value (/AA /F), if any. */
        public String GetFieldFormat() {
            Map<String, Object> actions = m_doc.dict(inherited("AA"));
            Map<String, Object> format = actions != null ? m_doc.dict(actions.get("F")) : null;
            return format != null && format.get("JS") instanceof String ? (String) format.get("JS") : null;
        }

        private List<?> options() {
            return fieldTypeName().equals("Ch") ? (List<?>) m_doc.resolve(inherited("Opt")) : null;
        }

        /** The number of choices of a combo or list field; -1 for other annotations. */
        public int GetComboItemCount() {
            List<?> options = options();
            return options != null ? options.size() : -1;
        }

        /** The shown text of a choice; options may be [export value, text] pairs. */
        public String GetComboItem(int index) {
            List<?> options = options();
            if (options == null || index < 0 || index >= options.size()) return null;
            Object option = options.get(index);
            return (String) (option instanceof List ? ((List<?>) option).get(1) : option);
        }

        /** The index of the field's value among the choices, -1 when none is chosen. */
        public int GetComboItemSel() {
            List<?> options = options();
            Object value = inherited("V");
            for (int i = 0; options != null && i < options.size(); i++) {
                Object option = options.get(i);
                if ((option instanceof List ? ((List<?>) option).get(0) : option).equals(value)) return i;
            }
            return -1;
        }

        public Ref Advance_GetRef() {
            return new Ref(m_num, 0);
        }
    }
}
