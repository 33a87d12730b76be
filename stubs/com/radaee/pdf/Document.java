// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
// No page is rendered. Reading and writing the document and its form fields is handed to Apache PDFBox.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.radaee.pdf.adv.Obj;
import com.radaee.pdf.adv.Ref;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Document {

    public interface PDFFontDelegate {
        String GetExtFont(String family, String name, int flags, int[] weight);
    }

    /** Where OpenStream reads a document from (file, asset or URL). */
    public interface PDFStream {
        byte[] readAll() throws IOException;
    }

    /** An image to be placed on a page (see Page.AddAnnotBitmap). */
    public static class DocImage {
        final PDImageXObject image;

        DocImage(PDImageXObject image) {
            this.image = image;
        }
    }

    private static final String BUNDLE_KEY = "com.radaee.pdf.Document";

    PDDocument m_doc;
    private final List<Page> m_pages = new ArrayList<>();

    /**
     * @return 0 when opened, -1 for a wrong password, -3 when the file is not a readable PDF,
     * -10 when the file cannot be read
     */
    public int Open(String path, String password) {
        return OpenStream(() -> Files.readAllBytes(new File(path).toPath()), password);
    }

    public int OpenStream(PDFStream stream, String password) {
        byte[] data;
        try {
            data = stream.readAll();
        } catch (IOException e) {
            return -10;
        }
        try {
            m_doc = PDDocument.load(data, password == null ? "" : password);
            // The form field behind each widget annotation.
            Map<COSDictionary, PDField> fields = new IdentityHashMap<>();
            PDAcroForm form = m_doc.getDocumentCatalog().getAcroForm();
            for (PDField field : form == null ? new ArrayList<PDField>() : form.getFieldTree()) {
                if (field instanceof PDTerminalField) {
                    for (PDAnnotationWidget widget : ((PDTerminalField) field).getWidgets()) fields.put(widget.getCOSObject(), field);
                }
            }
            for (PDPage page : m_doc.getPages()) m_pages.add(new Page(this, page, fields));
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    public Page GetPage(int index) {
        return m_pages.get(index);
    }

    public int GetPageCount() {
        return m_pages.size();
    }

    /**
     * @return the largest page width and height in PDF points
     */
    public float[] GetPagesMaxSize() {
        float[] size = new float[2];
        for (PDPage page : m_doc.getPages()) {
            size[0] = Math.max(size[0], page.getMediaBox().getWidth());
            size[1] = Math.max(size[1], page.getMediaBox().getHeight());
        }
        return size;
    }

    /**
     * Makes the cache file the document would render into; Global.RemoveTmp deletes it again.
     */
    public boolean SetCache(String path) {
        try {
            File file = new File(path);
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean CanSave() {
        return m_doc != null;
    }

    public boolean SaveAs(String path, boolean removeSecurity) {
        try {
            m_doc.setAllSecurityToBeRemoved(removeSecurity);
            m_doc.save(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void Close() {
        m_pages.clear();
        IOUtils.closeQuietly(m_doc);
        m_doc = null;
    }

    public DocImage NewImage(Bitmap bitmap, boolean hasAlpha) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            return new DocImage(LosslessFactory.createFromImage(m_doc, image));
        } catch (IOException e) {
            return null;
        }
    }

    public Obj Advance_GetObj(Ref ref) {
        return new Obj(ref.obj);
    }

    /** Keeps the document, with its edits, in the bundle. */
    public static void BundleSave(Bundle bundle, Document doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            doc.m_doc.save(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        bundle.putByteArray(BUNDLE_KEY, out.toByteArray());
    }

    public static Document BundleRestore(Bundle bundle) {
        Document doc = new Document();
        doc.OpenStream(() -> bundle.getByteArray(BUNDLE_KEY), null);
        return doc;
    }
}
