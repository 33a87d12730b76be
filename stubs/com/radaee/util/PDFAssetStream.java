// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.util;

import android.content.res.AssetManager;

import com.radaee.pdf.Document;

import org.apache.pdfbox.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A PDF in the app's assets, to be opened with Document.OpenStream.
 */
public class PDFAssetStream implements Document.PDFStream {

    private InputStream m_stream;

    /**
     * @return false when there is no such asset
     */
    public boolean open(AssetManager assets, String name) {
        try {
            m_stream = assets.open(name);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public byte[] readAll() throws IOException {
        return IOUtils.toByteArray(m_stream);
    }

    public void close() {
        IOUtils.closeQuietly(m_stream);
    }
}
