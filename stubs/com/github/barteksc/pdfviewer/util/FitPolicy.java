// A small stand-in for barteksc android-pdf-viewer, which Maven Central does not serve, with the members this app calls.
package com.github.barteksc.pdfviewer.util;

/**
 * How a page is scaled into the view: WIDTH fills the view's width.
 */
public enum FitPolicy {
    WIDTH
}
