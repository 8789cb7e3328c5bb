/*
 * Robolectric tests of PdfShowActivity, started by an intent carrying a title and a file path. The
 * helper open checks the title view, and pagesShown counts the page views under the frame layout.
 * A two-page file must show two pages and close on back, while a missing file must show none.
 */
package com.alnetor.wanxin.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnetor.wanxin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfShowActivityTest {

    private PdfShowActivity open(String filePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfShowActivity.class)
                .putExtra("title", "合同").putExtra("FilePath", filePath);
        PdfShowActivity activity = Robolectric.buildActivity(PdfShowActivity.class, intent).setup().get();
        assertEquals("合同", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        return activity;
    }

    private int pagesShown(PdfShowActivity activity) {
        ViewGroup frame = activity.findViewById(R.id.pdf_show_frame_layout);
        // Walks to the frame's first child, then to that child's first child, and counts the views
        // under it. With PdfFragment's view in the frame, that path is ScrollView, then
        // LinearLayout, holding one ImageView per page.
        return ((ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    @Test
    public void showsEveryPageAndBackFinishes() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "two.pdf");
        // A minimal PDF: a catalog, a page tree whose Count is 2, and two page objects that
        // inherit the tree's 200 by 300 MediaBox.
        Files.writeString(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 300] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n");
        PdfShowActivity activity = open(pdf.getPath());
        // The two page objects give two ImageViews.
        assertEquals(2, pagesShown(activity));
        // The back view in the title bar finishes the activity.
        activity.findViewById(R.id.ll_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingFileShowsNoPages() {
        // Opening a missing path throws, PdfFragment catches the exception, and the page list is
        // left empty.
        assertEquals(0, pagesShown(open("/missing/none.pdf")));
    }
}
