// Stand-in for the host's PDF renderer under Robolectric, which has none: a shadow of PdfRenderer
// and its Page. It reads the file, counts its pages (/Type /Page objects), takes each page's size
// from its /MediaBox (else the file's first one, else US Letter) and renders every page white.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");
    private final List<int[]> pageSizes = new ArrayList<>();
    @RealObject
    private PdfRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        int[] fallback = size(text, new int[]{612, 792});
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            if (PAGE.matcher(object.group(1)).find()) {
                pageSizes.add(size(object.group(1), fallback));
            }
        }
    }

    private static int[] size(String text, int[] fallback) {
        Matcher box = MEDIA_BOX.matcher(text);
        if (!box.find()) {
            return fallback;
        }
        return new int[]{(int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    /**
     * Opens pages unchecked, where Android throws IllegalArgumentException for a bad index and
     * IllegalStateException while another page is open.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer),
                ClassParameter.from(int.class, index));
    }

    /**
     * Empty here; Android closes the descriptor and then throws IllegalStateException on later
     * calls.
     */
    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer document = Shadow.extract(renderer);
            size = document.pageSizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /**
         * Whites out the whole bitmap whatever clip, transform or mode; Android draws into the
         * clip and rejects bitmaps not ARGB_8888.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
