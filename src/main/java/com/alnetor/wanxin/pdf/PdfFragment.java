/*
 * newInstance stores the path and title in the arguments bundle. onCreateView reads the path back
 * and opens it read-only through PdfRenderer. It renders each page into its own bitmap and
 * ImageView, stacked in a vertical LinearLayout inside a ScrollView. Every page is rendered at
 * once, on the calling thread, while the view is being built.
 */
package com.alnetor.wanxin.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * Shows every page of the PDF at filePath as a bitmap, in a vertical scrolling list. A file that
 * cannot be read shows no pages.
 */
public class PdfFragment extends Fragment {

    public static PdfFragment newInstance(String filePath, String title) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        // onCreateView reads the path back under this same "filePath" key.
        args.putString("filePath", filePath);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(pages);
        String filePath = getArguments().getString("filePath");
        // Both resources close when the block ends, the renderer first and then the descriptor.
        // The bitmaps already handed to the ImageViews stay usable after that.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so try-with-resources closes
                // each page before the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The bitmap takes the page size in points, one pixel per point. For example,
                    // a 200 by 300 page gives a 200 by 300 bitmap, which is 240,000 bytes at four
                    // bytes per pixel.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // With no clip rectangle and no transform, the whole page is drawn to fill the
                    // bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(getContext());
                    // Lets the view keep the bitmap's aspect ratio when it is scaled.
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pages.addView(imageView);
                }
            }
        } catch (IOException e) {
            // The failure is only logged, and the ScrollView returned below then holds no pages.
            Log.w("PdfFragment", "cannot show " + filePath, e);
        }
        return scrollView;
    }
}
