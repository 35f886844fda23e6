/*
 * ButterKnife binding that finds the PDFView by id in the given view, or in the activity's decor
 * view, and assigns it to the target's field. unbind clears the field and the target, and calling
 * it a second time throws IllegalStateException.
 */
package com.aldadex.general.pdfViewer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfViewer_ViewBinding implements Unbinder {
  private PdfViewer target;

  public PdfViewer_ViewBinding(PdfViewer target) {
    this(target, target.getWindow().getDecorView());
  }

  public PdfViewer_ViewBinding(PdfViewer target, View source) {
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdf_viewer_pdfview, "field 'pdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    PdfViewer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
  }
}
