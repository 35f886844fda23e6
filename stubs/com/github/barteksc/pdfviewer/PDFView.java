// Stand-in for the Android PDF Viewer library's PDFView: reads the page count and first page size from the PDF text
// and shows a plain placeholder per page (no renderer).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Placeholder pages stack in a plain ScrollView. The library's PDFView is a RelativeLayout that
 * does its own scrolling, zoom and swipe.
 */
public class PDFView extends ScrollView {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

    private final LinearLayout pages;
    private float pageWidth;
    private float pageHeight;
    private boolean fitWidth;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(null, assetName);
    }

    /** Pages take the view's width (their height keeps the page's aspect ratio). */
    public void fitToWidth() {
        fitWidth = true;
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).requestLayout();
    }

    private void show(int count, float width, float height, OnRenderListener listener) {
        pageWidth = width;
        pageHeight = height;
        pages.removeAllViews();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View page = new View(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    int w = fitWidth ? MeasureSpec.getSize(widthSpec) : (int) pageWidth;
                    setMeasuredDimension(w, (int) (w * pageHeight / pageWidth));
                }
            };
            page.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = gap;
            pages.addView(page, lp);
        }
        if (listener != null) listener.onInitiallyRendered(count, width, height);
    }

    public class Configurator {
        private final File file;
        private final String assetName;
        private OnRenderListener onRenderListener;

        private Configurator(File file, String assetName) {
            this.file = file;
            this.assetName = assetName;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /** Reads the document on a worker thread; a document that can't be read stays blank. */
        public void load() {
            new Thread(() -> {
                try (InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(assetName)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
                    int count = 0;
                    // The page count comes from "/Type /Page" markers in the raw text, while the
                    // library asks Pdfium. A PDF whose page objects are stored compressed counts
                    // zero pages here and is logged as unreadable.
                    for (Matcher m = PAGE.matcher(text); m.find(); ) count++;
                    Matcher box = MEDIA_BOX.matcher(text);
                    if (!text.startsWith("%PDF") || count == 0 || !box.find()) {
                        Log.e(TAG, "not a readable PDF: " + (file != null ? file : assetName));
                        return;
                    }
                    final int pageCount = count;
                    final float width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                    final float height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
                    new Handler(Looper.getMainLooper()).post(() -> show(pageCount, width, height, onRenderListener));
                } catch (Exception e) {
                    Log.e(TAG, "cannot load " + (file != null ? file : assetName), e);
                }
            }).start();
        }
    }
}
