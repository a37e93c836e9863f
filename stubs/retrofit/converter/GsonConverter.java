// Replaces converter.GsonConverter of the modified Retrofit 1 fork the SDK was built against (no registry serves it): JSON bodies through the given Gson.
package retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class GsonConverter implements Converter {
    private final Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Always reads UTF-8, unlike Retrofit 1, which uses the body's charset.
        try (Reader reader = new InputStreamReader(body.in(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedByteArray("application/json; charset=UTF-8", gson.toJson(object).getBytes(StandardCharsets.UTF_8));
    }
}
