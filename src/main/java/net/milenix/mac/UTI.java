/*
 * Value holder for one type identifier and the names it maps to, with equality and hashing based
 * on the identifier string alone. The lists are stored as passed in, without copying.
 */
package net.milenix.mac;

import java.util.List;
import java.util.Objects;

/**
 * A Uniform Type Identifier with its description, preferred and known
 * file extensions and MIME types.
 */
public class UTI {
    
    private final String        utiName;    // e.g. "public.jpeg" 
    private final String        typicalExtension;    // e.g. "jpg" 
    private final String        typicalMIMEType;     // e.g. "image/jpeg"
    private final String        description;    // e.g. "JPEG image"
    private final List<String> extensions; // "JPG", "JPEG"
    private final List<String> mimeTypes;  // "image/jpeg"
    
    /**
     * Arguments come in the order name, description, extension, MIME type, then the two lists,
     * which differs from the field order; the raw List types mean element types are not checked
     * here.
     */
    public UTI(String utiName, String description, String typicalExtension, String mimeType, List extensions, List mimeTypes) {
        this.utiName = utiName;
        this.description = description;
        this.typicalExtension = typicalExtension;
        this.typicalMIMEType = mimeType;
        this.extensions = extensions;
        this.mimeTypes = mimeTypes;
    }

    public String getUtiName() {
        return utiName;
    }

    public String getDescription() {
        return description;
    }

    
    public String getTypicalExtension() {
        return typicalExtension;
    }
    
    public String getTypicalMIMEType() {
        return typicalMIMEType;
    }

    public List<String> getExtensions() {
        return extensions;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    @Override
    public int hashCode() {
        // Uses only utiName, matching equals; a null name hashes to 37 * 3 = 111.
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this.utiName);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain UTI.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UTI other = (UTI) obj;
        return Objects.equals(this.utiName, other.utiName);
    }

    @Override
    public String toString() {
        return "UTI{" + utiName + '}';
    }
    
    public static UTI of(String utiName) {
        // Returns null for any name absent from the supported map, and the first call triggers the
        // native scan.
        return MacImageSupport.getUTI(utiName);
    }
       
}
