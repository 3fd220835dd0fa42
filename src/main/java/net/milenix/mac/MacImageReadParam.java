package net.milenix.mac;

import javax.imageio.ImageReadParam;

/**
 * The image read parameter for the native Mac image readers. It allows setting a source
 * render size.
 */
public class MacImageReadParam extends ImageReadParam {

  public MacImageReadParam() {
    // Without this protected ImageReadParam flag, setSourceRenderSize throws
    // UnsupportedOperationException.
    canSetSourceRenderSize = true;
  }


}
