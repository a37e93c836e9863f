// Replaces client.Client of the modified Retrofit 1 fork the SDK was built against (no registry serves it): sends one Request and returns its Response.
package retrofit.client;

import java.io.IOException;

public interface Client {
    /** Sends the request; an IOException means the server could not be reached or read. */
    Response execute(Request request) throws IOException;
}
