package photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image of the image galleries; zooming and taps come from the photoview library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
