package photoview;

import android.widget.ImageView;

/**
 * The photoview library's attacher, under the name the galleries use.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Tap on the photo; x and y are fractions (0..1) of the shown image.
     */
    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    }
}
