// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
// No page is rendered. The document is read into memory: its pages, their annotations and the
// form fields behind them (PDFs whose objects are not packed in compressed object streams).
// Edits stay in memory; SaveAs writes the original file plus an incremental update holding the
// changed objects.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.radaee.pdf.adv.Obj;
import com.radaee.pdf.adv.Ref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        final Bitmap bitmap;

        DocImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final String BUNDLE_KEY = "com.radaee.pdf.Document";

    private byte[] m_data;
    private final Map<Integer, Object> m_objects = new HashMap<>();
    private final Set<Integer> m_dirty = new TreeSet<>();
    private final List<Page> m_pages = new ArrayList<>();
    private Ref m_root;
    private int m_size;
    private int m_prev_xref;

    public Document() {
    }

    /**
     * @return 0 when opened, -2 for an encrypted file (not supported), -3 when the file is not a
     * PDF the stand-in can read, -10 when the file cannot be read
     */
    public int Open(String path, String password) {
        try {
            return open(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return -10;
        }
    }

    public int OpenStream(PDFStream stream, String password) {
        try {
            return open(stream.readAll());
        } catch (IOException e) {
            return -10;
        }
    }

    private int open(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -3;
        }
        try {
            // Objects are read in file order, so those of a later incremental update replace the
            // earlier ones. Stream data is skipped.
            Matcher matcher = OBJECT.matcher(text);
            Map<String, Object> trailer = null;
            int from = 0;
            while (matcher.find(from)) {
                PDFSyntax syntax = new PDFSyntax(text, matcher.end());
                Object value = syntax.parse();
                m_objects.put(Integer.parseInt(matcher.group(1)), value);
                syntax.skipSpace();
                from = syntax.startsWith("stream") ? text.indexOf("endstream", syntax.pos) : syntax.pos;
                if (value instanceof Map && new PDFSyntax.Name("XRef").equals(((Map<?, ?>) value).get("Type"))) {
                    trailer = (Map<String, Object>) value;
                }
            }
            int trailerAt = text.lastIndexOf("trailer");
            if (trailerAt >= 0) {
                trailer = (Map<String, Object>) new PDFSyntax(text, trailerAt + 7).parse();
            }
            if (trailer.containsKey("Encrypt")) {
                return -2;
            }
            Matcher startxref = Pattern.compile("startxref\\s+(\\d+)").matcher(text);
            while (startxref.find()) {
                m_prev_xref = Integer.parseInt(startxref.group(1));
            }
            m_root = (Ref) trailer.get("Root");
            m_size = ((Number) trailer.get("Size")).intValue();
            for (int num : m_objects.keySet()) {
                m_size = Math.max(m_size, num + 1);
            }
            addPages(dict(dict(m_root).get("Pages")), null);
        } catch (RuntimeException e) {
            m_objects.clear();
            m_pages.clear();
            return -3;
        }
        m_data = data;
        return 0;
    }

    /** Pages in page-tree order; MediaBox is inherited from the tree's nodes. */
    private void addPages(Map<String, Object> node, Object mediaBox) {
        if (node.containsKey("MediaBox")) {
            mediaBox = resolve(node.get("MediaBox"));
        }
        if (node.containsKey("Kids")) {
            for (Object kid : (List<?>) resolve(node.get("Kids"))) {
                Map<String, Object> kidNode = dict(kid);
                if (kidNode.containsKey("Kids")) {
                    addPages(kidNode, mediaBox);
                } else {
                    Object kidBox = kidNode.containsKey("MediaBox") ? resolve(kidNode.get("MediaBox")) : mediaBox;
                    m_pages.add(new Page(this, ((Ref) kid).num, kidNode, (List<?>) kidBox));
                }
            }
        }
    }

    Object resolve(Object value) {
        return value instanceof Ref ? m_objects.get(((Ref) value).num) : value;
    }

    Map<String, Object> dict(Object value) {
        return (Map<String, Object>) resolve(value);
    }

    void markDirty(int num) {
        m_dirty.add(num);
    }

    /** Stores a new object and returns its reference. */
    Ref addObject(Object value) {
        int num = m_size++;
        m_objects.put(num, value);
        m_dirty.add(num);
        return new Ref(num, 0);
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
        for (Page page : m_pages) {
            size[0] = Math.max(size[0], page.width);
            size[1] = Math.max(size[1], page.height);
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
        return m_data != null;
    }

    public boolean SaveAs(String path, boolean removeSecurity) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(save());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The original bytes followed by an incremental update with every changed object. Form
     * viewers are asked to redraw the fields (NeedAppearances), since no appearance is generated.
     */
    private byte[] save() throws IOException {
        if (m_dirty.isEmpty()) {
            return m_data;
        }
        Map<String, Object> catalog = dict(m_root);
        Object acroForm = catalog.get("AcroForm");
        if (acroForm != null) {
            dict(acroForm).put("NeedAppearances", Boolean.TRUE);
            markDirty(acroForm instanceof Ref ? ((Ref) acroForm).num : m_root.num);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(m_data);
        out.write('\n');
        StringBuilder xref = new StringBuilder("xref\n0 1\n0000000000 65535 f \n");
        for (int num : m_dirty) {
            xref.append(num).append(" 1\n").append(String.format("%010d 00000 n \n", out.size()));
            out.write((num + " 0 obj\n" + PDFSyntax.write(m_objects.get(num)) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xrefOffset = out.size();
        xref.append("trailer\n<< /Size ").append(m_size).append(" /Root ").append(m_root)
                .append(" /Prev ").append(m_prev_xref).append(" >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        out.write(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    public void Close() {
        m_pages.clear();
        m_objects.clear();
        m_dirty.clear();
        m_data = null;
    }

    public DocImage NewImage(Bitmap bitmap, boolean hasAlpha) {
        return new DocImage(bitmap);
    }

    public Obj Advance_GetObj(Ref ref) {
        return new Obj(m_objects.get(ref.num));
    }

    /** Keeps the document, with its edits, in the bundle. */
    public static void BundleSave(Bundle bundle, Document doc) {
        try {
            bundle.putByteArray(BUNDLE_KEY, doc.save());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Document BundleRestore(Bundle bundle) {
        Document doc = new Document();
        doc.open(bundle.getByteArray(BUNDLE_KEY));
        return doc;
    }
}
