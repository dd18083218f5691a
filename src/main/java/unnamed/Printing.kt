/*
 * Prints through the Android print framework in two ways. FilePrintAdapter copies the content at a
 * URI straight into the print destination as one document, and skips the write when its waiter was
 * cancelled. For HTML, HtmlPrinter loads the markup into a WebView and, once the page finishes,
 * passes the WebView's own print adapter to HtmlPrintCallback. That callback hands the adapter to
 * the print manager and resumes the waiter, or resumes it with a PrintFailure if the adapter could
 * not be made. The file adapter holds its context weakly, so the context must still be alive when
 * the write happens.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import expo.modules.print.PrintOptions
import java.io.FileOutputStream
import java.lang.ref.WeakReference

class Printer(val context: Context) {
    companion object {
        /** Hands the adapter to the system print manager. */
        fun printWithAdapter(printer: Printer, adapter: PrintDocumentAdapter, options: PrintOptions) {
            (printer.context.getSystemService(Context.PRINT_SERVICE) as PrintManager).print("Document", adapter, null)
        }
    }
}

/** Lays out one document and writes the file at [uri] into the destination, unless the waiter was cancelled. */
class FilePrintAdapter(val contextRef: WeakReference<Context>, val waiter: CancellableResume, val uri: String?) : PrintDocumentAdapter() {
    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback, extras: Bundle?,
    ) {
        // A cancelled layout reports cancellation and stops before any document info is built.
        if (cancellationSignal?.isCanceled == true) return callback.onLayoutCancelled()
        val info = PrintDocumentInfo.Builder("Document").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build()
        // true tells the framework that the layout changed; no page count is given.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback,
    ) {
        // Cancellation at this point is read from the waiter, not from the write's own signal.
        if (waiter.isCancelled) return callback.onWriteCancelled()
        try {
            // A collected context, a URI that cannot be opened or a null stream all end in an
            // exception, which is caught below and reported as a failed write.
            val input = contextRef.get()!!.contentResolver.openInputStream(Uri.parse(uri))!!
            // use closes both streams even when the copy fails, and the whole file is copied
            // whatever pages were requested.
            input.use { FileOutputStream(destination.fileDescriptor).use { output -> it.copyTo(output) } }
            // Reports all pages written, matching the full copy.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            callback.onWriteFailed(e.message)
        }
    }
}

/** Loads the options' HTML into a WebView and, once the page has finished, hands its print adapter to the callback. */
class HtmlPrinter(val context: Context, val options: PrintOptions) {
    fun render(webView: WebView?, jobName: String?, callback: HtmlPrintCallback) {
        // A view supplied by the caller is reused; otherwise a new one is made with this printer's
        // context.
        val view = webView ?: WebView(context)
        // The client is attached before the load starts, so the finish event of this load is
        // observed.
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                try {
                    // A failure to create the adapter goes to onRenderError instead of escaping
                    // the WebView callback.
                    callback.onRenderFinished(view.createPrintDocumentAdapter(jobName ?: "Document"))
                } catch (e: Exception) {
                    callback.onRenderError(e)
                }
            }
        }
        view.loadDataWithBaseURL(null, options.html, "text/html", "UTF-8", null)
    }
}

class HtmlPrintCallback(val printer: Printer, val options: PrintOptions, val waiter: CancellableResume) {
    /** Prints the rendered page and resumes the waiter with null. */
    fun onRenderFinished(adapter: PrintDocumentAdapter) {
        Printer.printWithAdapter(printer, adapter, options)
        // The waiter resumes as soon as the job is handed over, not when printing completes.
        waiter.resumeWith(Result.success(null))
    }

    fun onRenderError(e: Exception) {
        // The original exception is kept as the cause.
        waiter.resumeWith(Result.failure(PrintFailure("There was an error while trying to print HTML ", e)))
    }
}

class PrintFailure(message: String, cause: Throwable?) : Exception(message, cause)
