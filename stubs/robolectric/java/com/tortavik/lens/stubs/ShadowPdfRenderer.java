/*
 * Stand-in for the device's android.graphics.pdf.PdfRenderer (a native PDFium renderer that does not
 * run under Robolectric). Registered for every test in src/test/resources/robolectric.properties.
 * It opens the document with Apache PDFBox and answers as the platform does: a file that is not a
 * readable PDF throws IOException, a document that needs a password throws SecurityException, and
 * an opened document reports its page count.
 */
package com.tortavik.lens.stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        // The descriptor stays owned by the caller, as with the platform renderer until close().
        FileInputStream stream = new FileInputStream(input.getFileDescriptor());
        byte[] bytes = stream.readAllBytes();
        try (PDDocument document = Loader.loadPDF(bytes)) {
            pageCount = document.getNumberOfPages();
        } catch (InvalidPasswordException e) {
            throw new SecurityException("password required or incorrect password");
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    /**
     * The body is empty, so the descriptor stays open, unlike the platform renderer, which closes
     * it on close().
     */
    @Implementation
    protected void close() {
    }
}
