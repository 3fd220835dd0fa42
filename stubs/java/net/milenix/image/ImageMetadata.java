package net.milenix.image;

/**
 * Stand-in for the host image program's metadata interface: the raw XMP and EXIF bytes of an
 * image.
 */
public interface ImageMetadata {

    byte[] getXmp();

    void setXmp(byte[] xmp);

    byte[] getEXIF();

    void setEXIF(byte[] exif);
}
