/*
 * Gson adapter for Card.Action.Operation that writes the value's toString text. On reading, it
 * compares the string with ACTIVITY, BROADCAST and SERVICE in turn. A JSON null maps to Java null
 * in both directions.
 */
package net.ixlalor.shelf.card.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.ixlalor.shelf.card.Card;

public class OperationAdapter extends TypeAdapter<Card.Action.Operation> {

    @Override
    public void write(JsonWriter out, Card.Action.Operation value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.toString());
        }
    }

    @Override
    public Card.Action.Operation read(JsonReader in) throws IOException {
        // The null token is consumed here so the reader moves past it before returning.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final String operationStr = in.nextString();
        Card.Action.Operation operation;
        if (operationStr.equals(Card.Action.Operation.ACTIVITY.toString())) {
            operation = Card.Action.Operation.ACTIVITY;
        } else if (operationStr.equals(Card.Action.Operation.BROADCAST.toString())) {
            operation = Card.Action.Operation.BROADCAST;
        } else if (operationStr.equals(Card.Action.Operation.SERVICE.toString())) {
            operation = Card.Action.Operation.SERVICE;
        } else {
            // Unknown strings become null, so a card with an unrecognized operation still
            // deserializes but has no operation.
            operation = null;
        }
        return operation;
    }

}
