/*
 * Holds raw XMP and EXIF byte arrays for an image behind the ImageMetadata accessors, while
 * presenting itself as read-only IIOMetadata whose tree access throws
 * UnsupportedOperationException.
 */
package net.milenix.mac;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import net.milenix.image.ImageMetadata;

import org.w3c.dom.Node;

public class MacImageMetadata extends IIOMetadata implements ImageMetadata {

  /**
   * Both arrays are stored and returned as given, without copying, and stay null until set.
   */
  private byte[] xmp;
  private byte[] exif;

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public Node getAsTree(String formatName) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void reset() {
    // NoOp
  }

  @Override
  public byte[] getXmp() {
    return xmp;
  }

  @Override
  public void setXmp(byte[] xmp) {
    this.xmp = xmp;
  }

  @Override
  public byte[] getEXIF() {
    return exif;
  }

  @Override
  public void setEXIF(byte[] exif) {
    this.exif = exif;
  }

}
