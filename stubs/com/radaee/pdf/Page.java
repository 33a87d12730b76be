// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
// A page of the document: its annotations and, for widgets, the form fields behind them, read and
// written through Apache PDFBox.
package com.radaee.pdf;

import android.graphics.Color;

import com.radaee.pdf.adv.Ref;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.*;
import org.apache.pdfbox.pdmodel.interactive.annotation.*;
import org.apache.pdfbox.pdmodel.interactive.form.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Page {

    /** Annotation subtypes in the order of their type numbers (2 link, 13 stamp, 20 widget). */
    private static final List<String> SUBTYPES = Arrays.asList("", "Text", "Link", "FreeText", "Line", "Square",
            "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink",
            "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D");

    private final Document m_doc;
    private final PDPage m_page;
    private final List<Annotation> m_annots = new ArrayList<>();

    Page(Document doc, PDPage page, Map<COSDictionary, PDField> fields) throws IOException {
        m_doc = doc;
        m_page = page;
        for (PDAnnotation annot : page.getAnnotations()) {
            m_annots.add(new Annotation(annot, fields.get(annot.getCOSObject())));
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
     * Adds a printed stamp annotation over rect (PDF points: left, bottom, right, top) showing the
     * image.
     */
    public boolean AddAnnotBitmap(Document.DocImage image, float[] rect) {
        PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
        PDRectangle box = new PDRectangle(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        stamp.setRectangle(box);
        stamp.setPrinted(true);
        PDAppearanceStream look = new PDAppearanceStream(m_doc.m_doc);
        look.setBBox(new PDRectangle(box.getWidth(), box.getHeight()));
        look.setResources(new PDResources());
        try (PDPageContentStream content = new PDPageContentStream(m_doc.m_doc, look)) {
            content.drawImage(image.image, 0, 0, box.getWidth(), box.getHeight());
            stamp.setAppearance(new PDAppearanceDictionary());
            stamp.getAppearance().setNormalAppearance(look);
            m_page.getAnnotations().add(stamp);
        } catch (IOException e) {
            return false;
        }
        m_annots.add(new Annotation(stamp, null));
        return true;
    }

    /** Nothing to release: the page lives in the document until Document.Close. */
    public void Close() {
    }

    public static class Annotation {

        // Not carried when the annotation is kept as JSON (the older PDF screen does so).
        private final transient PDAnnotation m_annot;
        /** The form field behind a widget; null for other annotations. */
        private final transient PDField m_field;

        Annotation(PDAnnotation annot, PDField field) {
            m_annot = annot;
            m_field = field;
        }

        public int GetType() {
            return Math.max(SUBTYPES.indexOf(m_annot.getSubtype()), 0);
        }

        /** 1 button, 2 text, 3 choice, 4 signature; 0 when not a form field. */
        public int GetFieldType() {
            return m_field == null ? 0 : Math.max(Arrays.asList("", "Btn", "Tx", "Ch", "Sig").indexOf(m_field.getFieldType()), 0);
        }

        /** The field flags (/Ff): 1 read-only, 2 required, ... */
        public int GetFieldFlag() {
            return m_field == null ? 0 : m_field.getFieldFlags();
        }

        public String GetFieldName() {
            return m_field == null ? null : m_field.getPartialName();
        }

        /** The dotted name through all named parents, e.g. "applicant.$FIRST_NAME". */
        public String GetFieldFullName() {
            return m_field == null ? null : m_field.getFullyQualifiedName();
        }

        public String GetFieldFullName2() {
            return GetFieldFullName();
        }

        /** The field name with the widget's number among the field's widgets, e.g. "$CHOICE#1". */
        public String GetFieldNameWithNO() {
            return m_field == null ? null : GetFieldName() + "#" + ((PDTerminalField) m_field).getWidgets().indexOf(m_annot);
        }

        /** The annotation's own name (/NM). */
        public String GetName() {
            return m_annot.getAnnotationName();
        }

        public boolean SetName(String name) {
            m_annot.setAnnotationName(name);
            return true;
        }

        /** The text of a text field; null for other annotations. */
        public String GetEditText() {
            return m_field instanceof PDTextField ? ((PDTextField) m_field).getValue() : null;
        }

        /** PDFBox draws the field's new appearance from its default appearance (/DA). */
        public boolean SetEditText(String text) {
            if (!(m_field instanceof PDTextField)) return false;
            try {
                ((PDTextField) m_field).setValue(text);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Colours are ARGB; alpha 0 means no colour. */
        private static PDColor rgb(int color) {
            float[] rgb = {Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
            return new PDColor(Color.alpha(color) == 0 ? new float[0] : rgb, PDDeviceRGB.INSTANCE);
        }

        /** The widget's appearance characteristics (/MK), made when missing. */
        private PDAppearanceCharacteristicsDictionary look() {
            PDAnnotationWidget widget = (PDAnnotationWidget) m_annot;
            if (widget.getAppearanceCharacteristics() == null) {
                widget.setAppearanceCharacteristics(new PDAppearanceCharacteristicsDictionary(new COSDictionary()));
            }
            return widget.getAppearanceCharacteristics();
        }

        public boolean SetStrokeColor(int color) {
            if (!(m_annot instanceof PDAnnotationWidget)) return false;
            look().setBorderColour(rgb(color));
            return true;
        }

        public boolean SetFillColor(int color) {
            if (!(m_annot instanceof PDAnnotationWidget)) return false;
            look().setBackground(rgb(color));
            return true;
        }

        /** Rewrites the colour part of a text field's default appearance ("/Helv 12 Tf 0 g"). */
        public boolean SetEditTextColor(int color) {
            if (!(m_field instanceof PDVariableText)) return false;
            PDVariableText text = (PDVariableText) m_field;
            String da = text.getDefaultAppearance();
            String font = da == null ? "/Helv 0 Tf" : da.replaceAll("[-\\d.\\s]*(g|rg|k)\\s*$", "");
            float[] rgb = rgb(color).getComponents();
            text.setDefaultAppearance(rgb.length == 0 ? font : String.format(Locale.ROOT, "%s %.3f %.3f %.3f rg", font, rgb[0], rgb[1], rgb[2]));
            return true;
        }

        public boolean SetLocked(boolean locked) {
            m_annot.setLocked(locked);
            return true;
        }

        /** 0 / 1 check box off / on, 2 / 3 radio button off / on, -1 for other annotations. */
        public int GetCheckStatus() {
            if (!(m_field instanceof PDCheckBox || m_field instanceof PDRadioButton)) return -1;
            COSName state = m_annot.getAppearanceState();
            return (m_field instanceof PDRadioButton ? 2 : 0) + (state != null && !state.equals(COSName.Off) ? 1 : 0);
        }

        /** Checks or clears a check box. */
        public boolean SetCheckValue(boolean checked) {
            if (!(m_field instanceof PDCheckBox)) return false;
            try {
                if (checked) ((PDCheckBox) m_field).check();
                else ((PDCheckBox) m_field).unCheck();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Left, bottom, right, top in PDF points. */
        public float[] GetRect() {
            PDRectangle r = m_annot.getRectangle();
            return new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()};
        }

        /** The address of a link's URI action. */
        public String GetURI() {
            PDAction action = m_annot instanceof PDAnnotationLink ? ((PDAnnotationLink) m_annot).getAction() : null;
            return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
        }

        /** The file a link's action or an attachment (/FS) points at. */
        public String GetFileLink() {
            COSDictionary action = m_annot.getCOSObject().getCOSDictionary(COSName.A);
            try {
                PDFileSpecification file = PDFileSpecification.createFS(action != null ? action.getDictionaryObject(COSName.F)
                        : m_annot.getCOSObject().getDictionaryObject("FS"));
                return file == null ? null : file.getFile();
            } catch (IOException e) {
                return null;
            }
        }

        /** The JavaScript that formats the field's value (/AA /F), if any. */
        public String GetFieldFormat() {
            PDFormFieldAdditionalActions actions = m_field == null ? null : m_field.getActions();
            PDAction format = actions == null ? null : actions.getF();
            return format instanceof PDActionJavaScript ? ((PDActionJavaScript) format).getAction() : null;
        }

        /** The number of choices of a combo or list field; -1 for other annotations. */
        public int GetComboItemCount() {
            return m_field instanceof PDChoice ? ((PDChoice) m_field).getOptionsDisplayValues().size() : -1;
        }

        /** The shown text of a choice. */
        public String GetComboItem(int index) {
            List<String> items = m_field instanceof PDChoice ? ((PDChoice) m_field).getOptionsDisplayValues() : new ArrayList<>();
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        /** The index of the field's value among the choices, -1 when none is chosen. */
        public int GetComboItemSel() {
            if (!(m_field instanceof PDChoice)) return -1;
            List<String> value = ((PDChoice) m_field).getValue();
            return value.isEmpty() ? -1 : ((PDChoice) m_field).getOptionsExportValues().indexOf(value.get(0));
        }

        public Ref Advance_GetRef() {
            return new Ref(m_annot.getCOSObject());
        }
    }
}
