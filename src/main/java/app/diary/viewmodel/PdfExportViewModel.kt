package app.diary.viewmodel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import app.util.AppUtils
import app.util.AppSettings
import app.util.MediaFiles
import app.util.PageFooter
import com.oblario.diary.database.DiaryRepository
import com.oblario.diary.database.entity.DiaryEntry
import com.tpc.diamond.lock.secret.diary.R
import com.lowagie.text.Chunk
import com.lowagie.text.Document
import com.lowagie.text.Font
import com.lowagie.text.Image
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.pdf.BaseFont
import com.lowagie.text.pdf.PdfWriter
import com.lowagie.text.pdf.draw.LineSeparator
import java.awt.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import kotlin.math.floor

/**
 * Generates and exports entries list to the PDF document
 */
class PdfExportViewModel : ViewModel() {

    /**
     * Starts at 595 and is replaced by exportWithPhotos; exportWithoutPhotos never sets it, so
     * there it keeps 595 or the value left by the last exportWithPhotos call.
     */
    private var pageWidth = 595f

    /**
     * The export methods take their entries as a parameter and do not read this LiveData.
     */
    val entries = DiaryRepository.getAllEntries()

    /**
     * Exports all diary entries (from the list) into a PDF file with images.
     *
     * @param entriesList - list of all the entries from DB
     * @param context - Context
     */
    fun exportWithPhotos(entriesList: List<DiaryEntry>, context: Context) {
        // Document setup
        val pageSize = PageSize.A4
        val document = Document(pageSize)

        // Refreshed from the document before any size below is computed, so logo, emoji and photo
        // sizes follow this document rather than the 595 default.
        pageWidth = document.pageSize.width

        // File writing setup
        val root = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS)
        // mkdir's result is not checked; if the folder still does not exist, the FileOutputStream
        // below throws FileNotFoundException.
        if (!root.exists()) {
            root.mkdir()
        }
        val fileName = MediaFiles.buildPdfFileName(AppUtils.getLocalizedString(context, R.string.app_name))
        // Same path the writer targets. It is later turned into a FileProvider content URI, and
        // getUriForFile throws IllegalArgumentException unless this folder is among the provider's
        // configured paths.
        val f = File(root.toString() + "/" + fileName)

        /** File writer. Destination of the document creation. */
        val writer = PdfWriter.getInstance(document, FileOutputStream("$root/$fileName"))
        /** Set page footer. */
        val pageEventHandler = PageFooter(context, document.leftMargin())
        // The footer handler is attached before document.open() runs and gets the same
        // document.leftMargin() value used for the sizes below.
        writer.setPageEvent(pageEventHandler)
        /** Open/create the document for writing to it. */
                document.open()

        /** The view logo setup. */
        val logoId = context.resources.getIdentifier("logo_" + AppUtils.getCurrentLocale(context), "drawable", context.packageName)
        val aboutLogo = BitmapFactory.decodeResource(context.resources, if (logoId != 0) logoId else R.drawable.logo_en)
        // The logo drawable is looked up as "logo_" plus the current locale. A locale without its
        // own logo gives id 0 and uses logo_en. Example: if document.leftMargin()
        // gave 36, the logo would be 523 wide and floor(523 / 1.6) = 326 high.
        val logoWidth = (pageWidth - document.leftMargin() * 2).toInt()
        val logoHeight = floor((pageWidth - document.leftMargin() * 2) / 1.6).toInt()
        val scaledLogo: Bitmap = AppUtils.scaleBitmap(aboutLogo, logoWidth, logoHeight)
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored.
        scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray: ByteArray = stream.toByteArray()
        val img: Image = Image.getInstance(byteArray)
        /** Add Logo image to the document. */
                document.add(img)

        /** Add some empty fields for a page layout arrangement. */
                document.newPage()

        // With an empty list the PDF holds only the logo and the document.newPage() step.
        for (entry in entriesList) {
            /** Get date/time of each note. */
            val dateNoteCalendar = Calendar.getInstance()
            // Uses the device's default time zone. Calendar.MONTH is 0-based, so January reads
            // element 0 and the month array needs 12 items.
            dateNoteCalendar.time = entry.date
            // AppUtils.getLocalizedStringArray -> localized month names
            val noteStringDate = AppUtils.formatTime(dateNoteCalendar.get(Calendar.HOUR_OF_DAY), dateNoteCalendar.get(Calendar.MINUTE)) + ", " +
            AppUtils.getLocalizedStringArray(context, R.array.months_3_letter_normal)[dateNoteCalendar.get(Calendar.MONTH)] + " " +
            dateNoteCalendar.get(Calendar.DAY_OF_MONTH) + ", " + dateNoteCalendar.get(Calendar.YEAR)

            /** Add Date/Time to the document. Font manipulation. */
            val dateTimeFont = BaseFont.createFont("assets/" + AppSettings.getInstance().selectedFontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
            val dateTimeColor = Color(AppSettings.getInstance().selectedFontColor)
            // Date text is size 10, the title 14 and the body 12. exportWithoutPhotos uses 9, 13
            // and 11.
            val fontDateAndTime = Font(dateTimeFont, 10f, Font.UNDEFINED, dateTimeColor)
            document.add(Paragraph(noteStringDate, fontDateAndTime))

            /** Create an emoticon for the entry. */
            val aboutEmoji = BitmapFactory.decodeResource(context.resources, context.resources.getIdentifier("emoji_" + entry.mood, "drawable", context.packageName))
            // The emoji drawable is looked up as "emoji_" plus entry.mood. An unknown mood gives
            // id 0, and decodeResource then returns null.
            val deviderForEntryLogo = 11f
            // The emoji is a square: 595 / 11 = 54.09, truncated to 54.
            val entryLogoWidth = (pageWidth / deviderForEntryLogo).toInt()
            val entryLogoHeight = (pageWidth / deviderForEntryLogo).toInt()
            val scaledEmoji: Bitmap = AppUtils.scaleBitmap(aboutEmoji, entryLogoWidth, entryLogoHeight)
            val stream3 = ByteArrayOutputStream()
            scaledEmoji.compress(Bitmap.CompressFormat.PNG, 100, stream3)
            val byteArrayEmoji: ByteArray = stream3.toByteArray()
            val imgEmoji: Image = Image.getInstance(byteArrayEmoji)
            /** Add corresponding emoticon image to the document. */
                    document.add(imgEmoji)

            /** Add note title. */
            val headEntryFont = BaseFont.createFont("assets/" + AppSettings.getInstance().selectedFontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
            val headEntryColor = Color(AppSettings.getInstance().selectedFontColor)
            val fontEntryHead = Font(headEntryFont, 14f, Font.BOLD, headEntryColor)
            document.add(Paragraph(entry.title, fontEntryHead))

            /** Add note body. */
            val entryFont = BaseFont.createFont("assets/" + AppSettings.getInstance().selectedFontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
            val entryColor = Color(AppSettings.getInstance().selectedFontColor)
            val fontEntry = Font(entryFont, 12f, Font.UNDEFINED, entryColor)
            document.add(Paragraph(entry.text, fontEntry))

            /** Add image(s) to the document. */
                    document.add(Chunk(Chunk.NEWLINE)) // Empty line.
            for (image in entry.images) {
                val imageUri = Uri.fromFile(File(image))
                val type = AppUtils.getMimeType(context, imageUri)
                if (type.startsWith("image/")) { // Check if the element is image.
                    // decodeFile returns null when the file is missing or cannot be decoded; such
                    // a photo is left out of the document.
                    val noteImage: Bitmap = BitmapFactory.decodeFile(image) ?: continue
                    // Photos are square. With pageWidth 595 and document.leftMargin() giving 36:
                    // (595 - 72) / 4.5 = 116.2, so 116.
                    val noteImgWidth = ((pageWidth - document.leftMargin() * 2) / 4.5f).toInt()
                    val noteImgHeight = ((pageWidth - document.leftMargin() * 2) / 4.5f).toInt()
                    val scaledNoteImg = AppUtils.scaleBitmap(noteImage, noteImgWidth, noteImgHeight)
                    val stream1 = ByteArrayOutputStream()
                    // JPEG has no alpha channel, so transparent areas lose their transparency.
                    scaledNoteImg.compress(Bitmap.CompressFormat.JPEG, 100, stream1)
                    val byteNoteImg: ByteArray = stream1.toByteArray()
                    val imgNoteImg: Image = Image.getInstance(byteNoteImg)
                    document.add(Chunk(imgNoteImg, 0f, 5f, true))
                }
            }

            /** Set empty space between entries. */
                    document.add(Chunk(Chunk.NEWLINE))

            /** Set the line between entries. */
            val lineSeparator = LineSeparator()
                    document.add(Chunk(lineSeparator))
        }

        /** Close document! */
        document.close()

        /** Scan the created file in the file system. */
        MediaScannerConnection.scanFile(context, arrayOf("$root/$fileName"), null, ExportScanClient())

        /** Share the file through FileProvider as a content URI. */
        val pdfUri: Uri = FileProvider.getUriForFile(context, context.getString(R.string.app_id_string), f)

        /** Open file to send it via Intent. */
        val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
        // setFlags replaces any existing flags before addFlags adds to them. The read grant lets
        // the viewer open the content URI. FLAG_ACTIVITY_NEW_TASK is needed when context is not an
        // Activity.
        pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no app can view PDFs, the file is offered through a share chooser instead.
        try {
            pdfOpenIntent.setDataAndType(pdfUri, "application/pdf")
            context.startActivity(pdfOpenIntent)
        } catch (e: ActivityNotFoundException) {
            val pdfShareIntent = Intent(Intent.ACTION_SEND)
            pdfShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pdfShareIntent.setType("application/pdf")
            pdfShareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri)
            pdfShareIntent.putExtra(Intent.EXTRA_TEXT, "Share File")
            context.startActivity(Intent.createChooser(pdfShareIntent, "Share File"))
        }
    }

    /**
     * Exports diary entries (from the list) into a PDF file without images.
     *
     * @param entriesList - list of all the entries from DB
     * @param context - Context
     */
    fun exportWithoutPhotos(entriesList: List<DiaryEntry>, context: Context) {
        // Document setup
        val pageSize = PageSize.A4
        // Same layout as exportWithPhotos, but without the per-entry photos and with smaller
        // fonts.
        val document = Document(pageSize)

        // File writing setup
        val root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS)
        if (!root.exists()) {
            root.mkdir()
        }
        val fileName = MediaFiles.buildPdfFileName(AppUtils.getLocalizedString(context, R.string.app_name))
        val f = File(root.toString() + "/" + fileName)

        /** File writer. Destination of the document creation. */
        val writer = PdfWriter.getInstance(document, FileOutputStream("$root/$fileName"))
        /** Set page footer. */
        val pageEventHandler = PageFooter(context, document.leftMargin())
        writer.setPageEvent(pageEventHandler)
        /** Open/create the document for writing to it. */
                document.open()

        /** The view logo setup. */
        val logoId = context.resources.getIdentifier("logo_" + AppUtils.getCurrentLocale(context), "drawable", context.packageName)
        // A locale without its own logo_<tag> (id 0) uses logo_en.
        val aboutLogo = BitmapFactory.decodeResource(context.resources, if (logoId != 0) logoId else R.drawable.logo_en)
        // pageWidth is not refreshed here, so these sizes use its current field value.
        val logoWidth = (pageWidth - document.leftMargin() * 2).toInt()
        val logoHeight = floor((pageWidth - document.leftMargin() * 2) / 1.6).toInt()
        val scaledLogo: Bitmap = AppUtils.scaleBitmap(aboutLogo, logoWidth, logoHeight)
        val stream = ByteArrayOutputStream()
        scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray: ByteArray = stream.toByteArray()
        val img: Image = Image.getInstance(byteArray)
        /** Add Logo image to the document. */
                document.add(img)

        /** Add some empty fields for a page layout arrangement. */
                document.newPage()

        for (entry in entriesList) {
            /** Get date/time of each note. */
            val dateNoteCalendar = Calendar.getInstance()
            dateNoteCalendar.time = entry.date
            // AppUtils.getLocalizedStringArray -> localized month names
            val noteStringDate = AppUtils.formatTime(dateNoteCalendar.get(Calendar.HOUR_OF_DAY), dateNoteCalendar.get(Calendar.MINUTE)) + ", " +
            AppUtils.getLocalizedStringArray(context, R.array.months_3_letter_normal)[dateNoteCalendar.get(Calendar.MONTH)] + " " +
            dateNoteCalendar.get(Calendar.DAY_OF_MONTH) + ", " + dateNoteCalendar.get(Calendar.YEAR)

            /** Add Date/Time to the document. Font manipulation. */
            val dateTimeFont = BaseFont.createFont("assets/" + AppSettings.getInstance().selectedFontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
            val dateTimeColor = Color(AppSettings.getInstance().selectedFontColor)
            // Date 9, title 13, body 11: one size smaller than the photo export.
            val fontDateAndTime = Font(dateTimeFont, 9f, Font.UNDEFINED, dateTimeColor)
            document.add(Paragraph(noteStringDate, fontDateAndTime))

            /** Create an emoticon for the entry. */
            val aboutEmoji = BitmapFactory.decodeResource(context.resources, context.resources.getIdentifier("emoji_" + entry.mood, "drawable", context.packageName))
            val deviderForEntryLogo = 11f
            val entryLogoWidth = (pageWidth / deviderForEntryLogo).toInt()
            val entryLogoHeight = (pageWidth / deviderForEntryLogo).toInt()
            val scaledEmoji: Bitmap = AppUtils.scaleBitmap(aboutEmoji, entryLogoWidth, entryLogoHeight)
            val stream3 = ByteArrayOutputStream()
            scaledEmoji.compress(Bitmap.CompressFormat.PNG, 100, stream3)
            val byteArrayEmoji: ByteArray = stream3.toByteArray()
            val imgEmoji: Image = Image.getInstance(byteArrayEmoji)
            /** Add corresponding emoticon image to the document. */
                    document.add(imgEmoji)

            /** Add note title. */
            val headEntryFont = BaseFont.createFont("assets/" + AppSettings.getInstance().selectedFontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
            val headEntryColor = Color(AppSettings.getInstance().selectedFontColor)
            val fontEntryHead = Font(headEntryFont, 13f, Font.BOLD, headEntryColor)
            document.add(Paragraph(entry.title, fontEntryHead))

            /** Add note body. */
            val entryFont = BaseFont.createFont("assets/" + AppSettings.getInstance().selectedFontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
            val entryColor = Color(AppSettings.getInstance().selectedFontColor)
            val fontEntry = Font(entryFont, 11f, Font.UNDEFINED, entryColor)
            document.add(Paragraph(entry.text, fontEntry))

            /** Set empty space between entries. */
                    document.add(Chunk(Chunk.NEWLINE))

            /** Set the line between entries. */
            val lineSeparator = LineSeparator()
                    document.add(Chunk(lineSeparator))
        }

        /** Close document! */
        document.close()

        /** Scan the created file in the file system. */
        MediaScannerConnection.scanFile(context, arrayOf("$root/$fileName"), null, ExportScanClientAlt())

        /** Share the file through FileProvider as a content URI. */
        val pdfUri: Uri = FileProvider.getUriForFile(context, context.getString(R.string.app_id_string), f)

        /** Open file to send it via Intent. */
        val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
        // Same open-then-share fallback as exportWithPhotos.
        pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            pdfOpenIntent.setDataAndType(pdfUri, "application/pdf")
            context.startActivity(pdfOpenIntent)
        } catch (e: ActivityNotFoundException) {
            val pdfShareIntent = Intent(Intent.ACTION_SEND)
            pdfShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pdfShareIntent.setType("application/pdf")
            pdfShareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri)
            pdfShareIntent.putExtra(Intent.EXTRA_TEXT, "Share File")
            context.startActivity(Intent.createChooser(pdfShareIntent, "Share File"))
        }
    }

}
/** Media scanner client for the exported file; ignores the callbacks. */
private class ExportScanClient : MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * The callbacks are empty, so the export does not wait for the scan before opening the file.
     */
    override fun onMediaScannerConnected() {}
    override fun onScanCompleted(path: String?, uri: Uri?) {}
}

/** Media scanner client for the exported file; ignores the callbacks. */
private class ExportScanClientAlt : MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * The callbacks are empty, so the export does not wait for the scan.
     */
    override fun onMediaScannerConnected() {}
    override fun onScanCompleted(path: String?, uri: Uri?) {}
}
