package com.elnoren.bookshelf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;

import static org.robolectric.Shadows.shadowOf;

/** The tests' own book files and a wait that idles the main looper. */
public final class TestBooks {
    private TestBooks() {
    }

    /** A small PDF with the given number of A4 pages. */
    public static File pdf(File dir, String name, int pages) throws IOException {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages + " >> endobj\n"
                + objects + "trailer << /Root 1 0 R >>\n%%EOF\n";
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Idles the main looper until the condition holds (background tasks post their results there); a file
     * missing while it is written again counts as not yet.
     */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.met()) {
                    return;
                }
            } catch (NoSuchFileException e) {
                // a file the condition reads is being written again; look once more
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
