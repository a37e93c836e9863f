/*
 * Reads a Retrofit response body as a String in the platform charset and parses it with Gson into
 * error and error_description. Any failure, such as a body that is not a TypedByteArray or invalid
 * JSON, logs a warning and returns null.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ErrorV2
{
    public String error;
    public String error_description;

    public static ErrorV2 fromResponse(Response response)
    {


        try
        {
            return Lanravo.GSON.fromJson(new String(((TypedByteArray)response.getBody()).getBytes()), ErrorV2.class);
        }
        catch(Exception e)
        {
            ContraUtils.log("ErrorV2", "w", "failed to parse error object from response");
        }

        return null;
    }
}
