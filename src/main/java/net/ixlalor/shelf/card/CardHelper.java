/*
 * Turns Card objects into JSON and back with Gson, using lower_case_with_underscores field names
 * and custom adapters for Intent, Card.Action.Operation and ImageContentStyle.ImageStyle. Parsing
 * also registers a runtime type factory that picks the Card.Style subclass from each style's
 * "type" field. The static block fills that factory before either method can run. Both methods
 * build a fresh Gson on each call and return null on a JsonParseException.
 */
package net.ixlalor.shelf.card;

import android.content.Intent;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import net.ixlalor.shelf.card.typeadapter.ImageStyleAdapter;
import net.ixlalor.shelf.card.typeadapter.IntentAdapter;
import net.ixlalor.shelf.card.typeadapter.OperationAdapter;

/**
 * Helper class to facilitate card composition and parsing.
 */
public class CardHelper {

    /**
     * Reads the "type" property of a JSON style object to pick which registered Card.Style
     * subclass to create.
     */
    public static final RuntimeTypeAdapterFactory<Card.Style> CARD_STYLE_ADAPTER_FACTORY =
            new RuntimeTypeAdapterFactory<>(Card.Style.class, "type");

    /**
     * Maps Java field names to JSON keys, e.g. a field named imageUrl is written as image_url.
     */
    public static final FieldNamingPolicy FIELD_NAMING_POLICY =
            FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;

    static {
        // A subclass is created during parsing only if it is registered here; composing uses the
        // runtime class and does not consult this list.
        CARD_STYLE_ADAPTER_FACTORY.registerSubtype(BlankStyle.class);
        CARD_STYLE_ADAPTER_FACTORY.registerSubtype(NotePanelStyle.class);
        CARD_STYLE_ADAPTER_FACTORY.registerSubtype(TextContentStyle.class);
        CARD_STYLE_ADAPTER_FACTORY.registerSubtype(ImageContentStyle.class);
        CARD_STYLE_ADAPTER_FACTORY.registerSubtype(ListViewStyle.class);
        CARD_STYLE_ADAPTER_FACTORY.registerSubtype(CustomStyle.class);
    }

    public static String composeCard(Card card) {
        final String TAG = "CardHelper";

        try {
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FIELD_NAMING_POLICY)
                    .registerTypeAdapter(Intent.class, new IntentAdapter())
                    .registerTypeAdapter(Card.Action.Operation.class, new OperationAdapter())
                    .registerTypeAdapter(ImageContentStyle.ImageStyle.class, new ImageStyleAdapter())
                    .create();

            // Passing the runtime class makes Gson write the fields of the actual Card subclass
            // rather than only those of the declared type.
            return gson.toJson(card, card.getClass());
        } catch (JsonParseException e) {
            android.util.Log.e(TAG, "composing card failed: " + e.toString());
            return null;
        }
    }

    public static Card parseCard(String json) {
        final String TAG = "CardHelper";

        try {
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FIELD_NAMING_POLICY)
                    .registerTypeAdapterFactory(CARD_STYLE_ADAPTER_FACTORY)
                    .registerTypeAdapter(Intent.class, new IntentAdapter())
                    .registerTypeAdapter(Card.Action.Operation.class, new OperationAdapter())
                    .registerTypeAdapter(ImageContentStyle.ImageStyle.class, new ImageStyleAdapter())
                    .create();

            // Style values go through the type factory, so their JSON must carry a "type" value
            // naming a registered subclass.
            return gson.fromJson(json, Card.class);
        } catch (JsonParseException e) {
            android.util.Log.e(TAG, "parsing card failed: " + e.toString());
            return null;
        }
    }
}
