// Stand-in for the Android PDF Viewer library's OnRenderListener: told once when a loaded document is first shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
