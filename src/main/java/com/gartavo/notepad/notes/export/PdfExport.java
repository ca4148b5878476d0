/*
 * Exports notes to PDF through the system print service. For users with pro access it copies the
 * notes into template-ready form, opens a preview dialog holding a WebView, and renders an HTML
 * asset template with Mustache on a background thread. The rendered HTML is loaded into the
 * WebView. When that page finishes, the dialog closes and a print job named with a timestamp
 * starts from the WebView's print adapter. Users without pro access are sent to SettingsActivity
 * with the "upgrade_pro" extra instead.
 */
package com.gartavo.notepad.notes.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.activities.settings.SettingsActivity;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PdfExport {

    private static final String HTML_TEMPLATE_FILE = "pdf_template.html";
    private static final String BASE_URL_FOR_ASSET = "file:///android_asset/";
    private static final String FILE_NAME_PREFFIX = "NotepadPro_";
    /**
     * Day, month and four-digit year, then hour, minute and second. "hh" is the 12-hour clock
     * hour, and no AM/PM marker is included.
     */
    private static final String DATE_TIME_PATTERN = "ddMMyyyy_hhmmss";

    /**
     * Shared by every call. The default locale is captured once, when the class is initialised.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void export(final Activity activity, ArrayList<NoteItem> notesList) {
        // The "PrintPDF" event is logged with an empty bundle on every call, before the pro check,
        // so users without pro access are logged too.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("PrintPDF", bundle);

        if (AppPreferences.hasProAccess()) {
            // replace \n with <br> and "no" with null in copies of all notes, so the caller's notes
            // keep their stored values; the copies leave out the trash flag, which is not rendered
            ArrayList<NoteItem> exportNotes = new ArrayList<>();
            for (NoteItem item : notesList) {
                // Every field except the trash flag is passed to the constructor, so the copy
                // renders like the original.
                NoteItem note = new NoteItem(item.getId(), item.getTitle(), item.getText(), item.getBackground(),
                        item.getColor(), item.getNotification(), null, item.getCreationDate(), item.getFavorite(),
                        item.getType(), item.getLabel(), item.getVoiceFilePath());
                exportNotes.add(note);
                if (note.getNotification().equals("no")) {
                    note.setNotification(null);
                }
                if (note.getLabel().equals("no")) {
                    note.setLabel(null);
                }
                // The stored creation date is replaced by its display form, so the template prints
                // readable text.
                note.setCreationDate(note.getCreationDateDisplay());
                // HTML rendering collapses raw newlines into spaces, so each line break in the
                // note text becomes a <br> tag.
                note.setText(note.getText().replace("\n", "<br>"));
            }

            // inflate WebView layout
            final View printPdfView = activity.getLayoutInflater().
                    inflate(R.layout.print_pdf_preview, null);

            final ProgressBar progressBar = printPdfView.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            // The spinner stays visible while the template renders and the page loads, and
            // onPageFinished hides it.
            progressBar.setIndeterminateDrawable(new Circle());
            final WebView webview = printPdfView.findViewById(R.id.webView);
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setView(printPdfView);
            alertBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

            // The negative button only dismisses the dialog. onPageFinished checks whether the
            // dialog is still showing to tell that the user cancelled.
            final AlertDialog alert = alertBuilder.create();
            // The name is fixed here, before loading starts, and serves as both the print job name
            // and the document name.
            final String filename = generatePdfFileName();

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A preview closed with cancel before the page finished starts no print job.
                    if (!alert.isShowing()) {
                        webview.destroy();
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    // The preview is closed before the system print screen opens, so the two are
                    // never shown at once.
                    alert.dismiss();
                    PrintDocumentAdapter printAdapter;
                    // On API 21 and later, the WebView's adapter is made with the file name and
                    // wrapped so the WebView is destroyed once printing finishes. Below that, the
                    // plain adapter is used and the WebView is not destroyed here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        printAdapter = new PrintDocumentAdapter() {
                            // Created when the wrapper is created inside onPageFinished, which is
                            // after the page has loaded.
                            private final PrintDocumentAdapter mWrappedInstance = webview.createPrintDocumentAdapter(filename);

                            @Override
                            public void onFinish() {
                                mWrappedInstance.onFinish();
                                webview.destroy();
                            }

                            @Override
                            public void onLayout(PrintAttributes oldAttributes,
                                                 PrintAttributes newAttributes,
                                                 CancellationSignal cancellationSignal,
                                                 PrintDocumentAdapter.LayoutResultCallback callback,
                                                 Bundle extras) {
                                mWrappedInstance.onLayout(oldAttributes, newAttributes,
                                        cancellationSignal, callback, extras);
                            }

                            @Override
                            public void onStart() {
                                mWrappedInstance.onStart();
                            }

                            @Override
                            public void onWrite(PageRange[] pages,
                                                ParcelFileDescriptor destination,
                                                CancellationSignal cancellationSignal,
                                                PrintDocumentAdapter.WriteResultCallback callback) {
                                mWrappedInstance.onWrite(pages, destination, cancellationSignal, callback);
                            }
                        };
                    } else {
                        printAdapter = webview.createPrintDocumentAdapter();
                    }
                    PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                    // getSystemService can return null, and in that case no print job starts.
                    if (printManager != null) {
                        // Default print attributes, so page size and margins are left to the print
                        // dialog.
                        printManager.print(filename, printAdapter,
                                new PrintAttributes.Builder().build());
                    }
                }
            });
            alert.show();

            // Reading the asset and rendering the template run off the main thread. Only the final
            // load is posted back to the WebView's thread.
            AsyncTask.execute(() -> {
                // If the asset cannot be read, the template is empty.
                String html = getStringFromAsset(activity, HTML_TEMPLATE_FILE);
                // compile html to mustache
                Template template = Mustache.compiler().compile(html);
                // pass the notes to mustache to render them
                HashMap<String, Object> context = new HashMap<>();
                // The copies are read here on a background thread, after the loop above has changed
                // them.
                context.put("notes", exportNotes);
                // The font name is always "Default".
                context.put("fontname", "Default");
                final String renderedHtml = template.execute(context);

                // load data into webview
                webview.post(() -> webview.loadDataWithBaseURL(BASE_URL_FOR_ASSET,
                        renderedHtml, "text/HTML", "UTF-8", null));
            });

        } else {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("upgrade_pro", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Produces the prefix followed by the timestamp, with the shape NotepadPro_ + 8 date digits +
     * "_" + 6 time digits.
     */
    static String generatePdfFileName() {
        return FILE_NAME_PREFFIX + sdf.format(new Date());
    }


    /**
     * The buffer is sized from available() and filled by a single read. The bytes are then decoded
     * with the platform's default charset, which is UTF-8 on Android.
     */
    public static String getStringFromAsset(Context ctx, String file) {
        String temp;
        try {
            InputStream is = ctx.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            temp = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            temp = "";
        }
        return temp;
    }
}
