// Replaces TypedInput of the modified Retrofit 1 fork the SDK was built against (no registry serves it): a body that can be read, with its MIME type and length.
package retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
