/*
 * Gson adapter that stores an Android Intent as an intent-scheme URI string and parses it back
 * using the same scheme flag. A JSON null maps to Java null in both directions.
 */
package net.ixlalor.shelf.card.typeadapter;

import android.content.Intent;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URISyntaxException;

public class IntentAdapter extends TypeAdapter<Intent> {

    @Override
    public void write(JsonWriter out, Intent value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The same URI_INTENT_SCHEME flag is used here and in parseUri, so the string written
            // here is in the form read expects.
            out.value(value.toUri(Intent.URI_INTENT_SCHEME));
        }
    }

    @Override
    public Intent read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final String uri = in.nextString();
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Log.e("IntentAdapter", "Failed to parse uri: " + uri);
        }
        return intent;
    }

}
