/*
 * Asks the platform's image I/O layer, through native bindings, which type identifiers it can
 * read, and turns each one with a preferred filename extension into a UTI holding its description,
 * preferred extension and MIME type, and all declared extensions and MIME types. The scan runs
 * once, lazily, into the supported map in Holder, and registerReader copies chosen entries from it
 * into a separate active map. Each native object from a Copy call is released in a finally block,
 * while values read from arrays and dictionaries are borrowed and turned into Java strings before
 * their owner is released.
 */
package net.milenix.mac;

import apple.imageio.ImageIO;

import java.lang.foreign.MemorySegment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacImageSupport {

	/**
	 * Empty until registerReader adds to it; it only ever receives UTIs found in the supported
	 * map.
	 */
	private static final Map<String, UTI> activeReaders = new HashMap<>();
	
	/**
	 * The nested holder delays the native scan until the supported map is first touched, and class
	 * initialisation runs it once.
	 */
	private static class Holder {
		static final Map<String, UTI> supportedReaders = new HashMap<>();

		static {
			// A failure is logged and swallowed, so class loading still succeeds. Entries are put
			// only after the whole list is built, so a failure during the scan leaves the map
			// empty.
			try {
				doGetSupportedReaders().forEach(uti -> {										
					// Keyed by identifier string, so a repeated identifier overwrites the earlier
					// entry.
					supportedReaders.put(uti.getUtiName(), uti);
				});
			}
			catch(Throwable t) {
				System.err.println("FAILED TO LOAD MAC NATIVE READERS: " + t.getMessage());
				t.printStackTrace();
			}
		}
	}
	
	
	public static Map<String, UTI> getSupportedReaders() {
		// Hands out the map itself, not a copy.
		return Holder.supportedReaders;
	}
	
	public static Map<String, UTI> getActiveReaders() {
		return activeReaders;
	}
	
	public static void registerReader(String utiName) {
		// The lookup forces the supported scan if it has not run yet, and names not found there
		// are silently ignored.
		UTI uti = UTI.of(utiName);
		if(uti != null) {
			activeReaders.put(utiName, uti);
		}
	}
	
	public static void unregisterReader(String utiName) {
		activeReaders.remove(utiName);
	}

	static UTI getUTI(String utiName) {
		return Holder.supportedReaders.get(utiName);
	}
	
	public static List<UTI> doGetSupportedReaders() {
		List<UTI> utis = new ArrayList<>();
		
		// 1. Get list of all Supported UTIs
		MemorySegment arrayRef = ImageIO.CGImageSourceCopyTypeIdentifiers();		
		// A null array means no types, so the empty list is returned and nothing is released.
		if (arrayRef.equals(MemorySegment.NULL)) return utis;

		try {
			long count = ImageIO.CFArrayGetCount(arrayRef);

			// 2. Iterate through them
			for (long i = 0; i < count; i++) {
				MemorySegment uti = ImageIO.CFArrayGetValueAtIndex(arrayRef, i);

				String utiStr = JavaUtil.cfStringToJavaString(uti);

				// Get Description (e.g., "PNG Image")
				String desc = getDescription(uti);

				// Get Preferred Extension (e.g., "png")
				String ext = getTag(uti, ImageIO.kUTTagClassFilenameExtension());

				// Get Preferred MIME (e.g., "image/png")
				String mime = getTag(uti, ImageIO.kUTTagClassMIMEType());

				// Get All Extensions/MIMEs
				List<String> extensions = getAllOfType(uti, ImageIO.kUTTagClassFilenameExtension());
				List<String> mimeTypes = getAllOfType(uti, ImageIO.kUTTagClassMIMEType());

				// Types without a preferred extension are skipped, so every UTI built here has a
				// non-null typical extension, which UTIUtils.getFormatNames relies on.
				if(ext != null) {
					UTI utiObj = new UTI(utiStr, desc, ext, mime, extensions, mimeTypes);
					utis.add(utiObj);
				}
			}
		}
		finally {
			// The array came from a Copy call, so it is owned here and released once; its elements
			// came from a Get call and are not released one by one.
			ImageIO.CFRelease(arrayRef);
		}
		
		return utis;
	}
	
	private static String getDescription(MemorySegment uti) {
		MemorySegment dict = ImageIO.UTTypeCopyDeclaration(uti);
		if (dict.equals(MemorySegment.NULL)) return null;
		
		try {
			MemorySegment descKey = ImageIO.kUTTypeDescriptionKey();
			MemorySegment cfDesc = ImageIO.CFDictionaryGetValue(dict, descKey);
			// The description is borrowed from the dictionary, so it is converted before the
			// finally block releases the dictionary.
			if (cfDesc.equals(MemorySegment.NULL))
				return null;
			return JavaUtil.cfStringToJavaString(cfDesc);
		}
		finally {
			ImageIO.CFRelease(dict);
		}
	}

	public static void main(String[] args) {
		new MacDecoder();
		System.out.println(getSupportedReaders());
	}
	
	@SuppressWarnings("unused")
	private static void listFormats(MemorySegment arrayRef) {
		// Takes ownership of the passed array and releases it when done, so callers must not
		// release it themselves.
		if (arrayRef.equals(MemorySegment.NULL)) return;
		
		try {
			long count = ImageIO.CFArrayGetCount(arrayRef);

			// Iterate through them
			for (long i = 0; i < count; i++) {
				MemorySegment uti = ImageIO.CFArrayGetValueAtIndex(arrayRef, i);

				String utiStr = JavaUtil.cfStringToJavaString(uti);

				// Get Preferred Extension (e.g., "png")
				String ext = getTag(uti, ImageIO.kUTTagClassFilenameExtension());

				// Get Preferred MIME (e.g., "image/png")
				String mime = getTag(uti, ImageIO.kUTTagClassMIMEType());

				// Print Clean Output
				System.out.printf("%-25s | Ext: %-6s | MIME: %s%n", utiStr, ext, mime);

				System.out.println("Extensions: " + getAllOfType(uti, ImageIO.kUTTagClassFilenameExtension()));
			}
		}
		finally {
			ImageIO.CFRelease(arrayRef);
		}
		
	}

	/**
	 * Safely extracts the primary extension or mime type.
	 */
	private static String getTag(MemorySegment uti, MemorySegment tagClass) {
		MemorySegment cfTag = ImageIO.UTTypeCopyPreferredTagWithClass(uti, tagClass);

		// No tag of this class (e.g. some UTIs lack MIME types)
		if (cfTag == null || cfTag.address() == 0 || cfTag.equals(MemorySegment.NULL)) {
			return null;
		}

		try {
			return JavaUtil.cfStringToJavaString(cfTag);
		}
		finally {
			// The preferred tag is a Copy result owned here, unlike the borrowed values read in
			// getAllOfType.
			ImageIO.CFRelease(cfTag);
		}
	}

	/**
	 * Iterates through the specific tag class in the UTI Declaration
	 * to return all valid extensions/mimes.
	 */
	private static List<String> getAllOfType(MemorySegment uti, MemorySegment type) {
		// Never returns null: each missing level of the declaration yields an empty list.
		List<String> extensions = new ArrayList<>();

		// 1. Get the declaration dictionary
		MemorySegment dict = ImageIO.UTTypeCopyDeclaration(uti);
		if(dict.equals(MemorySegment.NULL)) return extensions;

		try {
			// 2. Get the Tag Specification (kUTTypeTagSpecificationKey)
			MemorySegment tagSpec = ImageIO.CFDictionaryGetValue(dict, ImageIO.kUTTypeTagSpecificationKey());
			if (tagSpec.equals(MemorySegment.NULL)) return extensions;

			// 3. Get the specific tag class (e.g. kUTTagClassFilenameExtension)
			MemorySegment extArray = ImageIO.CFDictionaryGetValue(tagSpec, type);
			// tagSpec and extArray are borrowed from dict and are valid only until dict is
			// released, so every string is copied out inside the try.
			if (extArray.equals(MemorySegment.NULL)) return extensions;

			// 4. Iterate array
			long count = ImageIO.CFArrayGetCount(extArray);
			for (long j = 0; j < count; j++) {
				MemorySegment ext = ImageIO.CFArrayGetValueAtIndex(extArray, j);
				extensions.add(JavaUtil.cfStringToJavaString(ext));
			}

		}
		finally {
			ImageIO.CFRelease(dict);
		}		

		return extensions;
	}

}
