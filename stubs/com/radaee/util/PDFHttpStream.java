// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.util;

import com.radaee.pdf.Document;

import org.apache.pdfbox.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A PDF at a web address, downloaded when Document.OpenStream reads it.
 */
public class PDFHttpStream implements Document.PDFStream {

    private URL m_url;
    private InputStream m_stream;

    /**
     * @return false when the address is not a URL
     */
    public boolean open(String url) {
        try {
            m_url = new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public byte[] readAll() throws IOException {
        m_stream = m_url.openStream();
        return IOUtils.toByteArray(m_stream);
    }

    public void close() {
        IOUtils.closeQuietly(m_stream);
    }
}
