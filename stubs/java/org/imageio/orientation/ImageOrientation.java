package org.imageio.orientation;

import java.util.Optional;

/**
 * Stand-in for the orientation library's type: the eight EXIF orientations, in the order of their
 * EXIF values 1 to 8.
 */
public enum ImageOrientation {
    NORMAL,
    FLIP_HORIZONTAL,
    ROTATE_180,
    FLIP_VERTICAL,
    TRANSPOSE,
    ROTATE_90,
    TRANSVERSE,
    ROTATE_270;

    public static Optional<ImageOrientation> fromExifValue(int exifValue) {
        return exifValue >= 1 && exifValue <= 8 ? Optional.of(values()[exifValue - 1]) : Optional.empty();
    }
}
