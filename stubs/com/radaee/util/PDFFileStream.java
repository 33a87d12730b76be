// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.util;

import com.radaee.pdf.Document;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A PDF file to be opened with Document.OpenStream.
 */
public class PDFFileStream implements Document.PDFStream {

    private File m_file;

    /**
     * @return false when the file cannot be read
     */
    public boolean open(String path) {
        m_file = new File(path);
        return m_file.canRead();
    }

    @Override
    public byte[] readAll() throws IOException {
        return Files.readAllBytes(m_file.toPath());
    }
}
