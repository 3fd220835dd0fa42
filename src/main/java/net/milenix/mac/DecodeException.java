/*
 * An IOException for images Image I/O cannot decode, carrying either a given message or one built
 * from a status and an image index.
 */
package net.milenix.mac;

import java.io.IOException;

/**
 * Thrown when Image I/O cannot decode an image.
 */
public class DecodeException extends IOException {

    /**
     * @param status the CGImageSourceStatus that CGImageSourceGetStatusAtIndex reported
     * @param index the index of the image that could not be decoded
     */
    public DecodeException(int status, int index) {
        // For example, status 2 and index 3 give "Image I/O could not decode image 3 (status 2)".
        super("Image I/O could not decode image " + index + " (status " + status + ")");
    }

    public DecodeException(String message) {
        super(message);
    }
}
