// Replaces TypedOutput of the modified Retrofit 1 fork the SDK was built against (no registry serves it): a body that can be written, with its MIME type, length and (for multipart parts) file name.
package retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    /** The file name of a multipart part, or null. */
    String fileName();

    String mimeType();

    /** The length in bytes, or -1 when unknown. */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
