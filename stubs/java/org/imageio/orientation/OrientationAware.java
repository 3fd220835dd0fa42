package org.imageio.orientation;

import java.io.IOException;
import java.util.Optional;

/**
 * Stand-in for the orientation library's interface of a reader that knows the EXIF orientation
 * of its images and can apply it when decoding.
 */
public interface OrientationAware {

    Optional<ImageOrientation> getOrientation(int imageIndex) throws IOException;

    void setApplyOrientation(boolean applyOrientation);

    boolean isApplyOrientation();
}
