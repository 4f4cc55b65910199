/*
 * Gson adapter that writes an ImageStyle as its toString text. On reading, it compares the string
 * with HUGE, MEDIUM and SMALL in turn. A JSON null maps to Java null in both directions.
 */
package net.ixlalor.shelf.card.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.ixlalor.shelf.card.ImageContentStyle;

public class ImageStyleAdapter extends TypeAdapter<ImageContentStyle.ImageStyle> {

    @Override
    public void write(JsonWriter out, ImageContentStyle.ImageStyle value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.toString());
        }
    }

    @Override
    public ImageContentStyle.ImageStyle read(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull, because calling nextString on it would
        // throw.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final String imgStyleStr = in.nextString();
        ImageContentStyle.ImageStyle imgStyle;
        // Both write and read go through toString, so a value written here reads back as the same
        // constant as long as the three toString results differ.
        if (imgStyleStr.equals(ImageContentStyle.ImageStyle.HUGE.toString())) {
            imgStyle = ImageContentStyle.ImageStyle.HUGE;
        } else if (imgStyleStr.equals(ImageContentStyle.ImageStyle.MEDIUM.toString())) {
            imgStyle = ImageContentStyle.ImageStyle.MEDIUM;
        } else if (imgStyleStr.equals(ImageContentStyle.ImageStyle.SMALL.toString())) {
            imgStyle = ImageContentStyle.ImageStyle.SMALL;
        } else {
            // Any unmatched text, including a name that differs only in case, yields null instead
            // of an exception.
            imgStyle = null;
        }
        return imgStyle;
    }

}
