/*
 * Checks that the PDF export screen writes every diary entry, with and without pictures, into one
 * PDF in the public Documents folder whose last page carries the app name and page count. Setup
 * seeds two entries in the repository, one with a real JPEG and one path to a missing file. Each
 * export button is then clicked in turn and the newest PDF is parsed with OpenPDF. The test also
 * checks that a click always exports, and that a later change to the entries exports nothing by
 * itself.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.lifecycle.LiveData;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.oblario.diary.TestDiary;
import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportPdfTest {
    /**
     * The application under test, cast so the shared test helper can reset its database before
     * each run.
     */
    private DiaryApplication app;

    @Before
    public void setUp() throws Exception {
        // Activities get their own display context (they read getDisplay() in onCreate), as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        app = (DiaryApplication) RuntimeEnvironment.getApplication();
        // Starts each run from an empty database so the two inserted entries are the only ones
        // exported.
        TestDiary.resetDatabase(app);
    }

    @After
    public void tearDown() {
        // Clears the system property so the activity-context setting does not leak into other test
        // classes in the same JVM.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // photos are decoded for real, as on a device
    public void exportWithAndWithoutPhotosWritesEntriesAndFooter() throws Exception {
        // The photo is placed under the app's files in a backup folder, the same kind of location
        // the editor writes photos to.
        File photo = new File(app.getFilesDir(), "backup/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 60 by 40 bitmap is enough: the check is only that a real, decodable image
            // does not stop the export.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The two timestamps differ by 100,000,000 ms, about 28 hours, so the entries fall on
        // different days.
        DiaryEntry beach = entry(1700000000000L, "Beach day", "Sand and sun", photo.getPath());
        // A photo the entry still lists but that was deleted is left out.
        beach.getImages().add(new File(app.getFilesDir(), "backup/IMG_deleted.jpg").getPath());
        DiaryRepository.INSTANCE.insertDiaryEntry(beach);
        DiaryRepository.INSTANCE.insertDiaryEntry(entry(1700100000000L, "Rainy night", "Tea and a book", null));
        // Waits until both inserts are visible through the observed list, so the export never runs
        // against a half-filled table.
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> list.size() == 2);
        // Without this grant the export would be expected to ask for storage permission instead of
        // writing the file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PDFExportActivity activity = Robolectric.buildActivity(PDFExportActivity.class).setup().get();
        // As on a device, the public Documents folder lies under external storage (the
        // FileProvider's external-path root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Read only after the external storage path is set above, so it points under that root.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The app name serves as both the file name prefix and the footer text.
        String footer = app.getString(R.string.app_name);

        for (int button : new int[]{R.id.pdf_export_with_pictures, R.id.pdf_export_without_pictures}) {
            // Old PDFs are removed before each click so the filter below finds exactly the file
            // this click wrote.
            File[] old = documents.listFiles();
            if (old != null) for (File file : old) file.delete();
            activity.findViewById(button).performClick();

            // Matches names such as app name, underscore, anything, then ".pdf"; more than one
            // match would mean the previous loop's file survived.
            File[] pdfs = documents.listFiles((dir, name) -> name.startsWith(footer + "_") && name.endsWith(".pdf"));
            assertTrue(pdfs != null && pdfs.length == 1);
            PdfReader reader = new PdfReader(pdfs[0].getPath());
            int pages = reader.getNumberOfPages();
            // The footer is drawn as an Artifact, which OpenPDF's extractor leaves out: read it
            // as ordinary marked content.
            for (int page = 1; page <= pages; page++) {
                // ISO-8859-1 maps each byte 0 to 255 to one char and back, so the binary page
                // stream survives the string round trip unchanged apart from the replaced marker.
                reader.setPageContent(page, new String(reader.getPageContent(page), StandardCharsets.ISO_8859_1)
                        .replace("/Artifact BMC", "/Span BMC").getBytes(StandardCharsets.ISO_8859_1));
            }
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= pages; page++) text.append(extractor.getTextFromPage(page));
            // Taken separately so the footer check sees only the final page, not text found on
            // earlier ones.
            String lastPage = extractor.getTextFromPage(pages);
            reader.close();
            for (String expected : new String[]{"Beach day", "Sand and sun", "Rainy night", "Tea and a book"}) {
                assertTrue(expected + " in " + text, text.toString().contains(expected));
            }
            // With three pages, for instance, the last page must contain the app name immediately
            // followed by 3.
            assertTrue(lastPage, lastPage.contains(footer + pages));
        }

        // A second tap exports again; a later change to the entries exports nothing.
        for (File file : documents.listFiles()) file.delete();
        activity.findViewById(R.id.pdf_export_with_pictures).performClick();
        // Exactly one file: the repeated tap exports again rather than being ignored once an
        // export has already happened.
        assertEquals(1, documents.listFiles().length);
        for (File file : documents.listFiles()) file.delete();
        DiaryRepository.INSTANCE.insertDiaryEntry(entry(1700200000000L, "Snow", "Cold", null));
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> list.size() == 3);
        // The new entry reaches the observed list, yet no file appears, so an export that ran on
        // every list update would fail here.
        assertEquals(0, documents.listFiles().length);
    }

    /**
     * Builds an unsaved entry with at most one image; a null image leaves the image list as
     * created.
     */
    private static DiaryEntry entry(long date, String title, String text, String image) {
        DiaryEntry entry = new DiaryEntry();
        entry.setDate(new Date(date));
        entry.setTitle(title);
        entry.setText(text);
        if (image != null) entry.getImages().add(image);
        return entry;
    }
}
