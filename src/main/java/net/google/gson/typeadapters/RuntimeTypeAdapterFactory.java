/*
 * Maps one base type to several subtypes by a label member of the JSON object. Subtypes are
 * registered first, filling two maps kept in step. create then builds, for the exact base type
 * only, an adapter holding one delegate per subtype. Reading parses the whole object, looks up its
 * label and lets that subtype's delegate read the same tree. Writing looks up the delegate by the
 * value's exact class and adds the label member when the delegate did not write one.
 */
package net.google.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a polymorphic base type by a label field in its JSON object: each registered
 * subtype has a label (by default its simple class name), and the object's {@code typeFieldName}
 * member names the subtype to read it as. The label stays in the object on both ways, so a subtype
 * may hold the label in a field of its own (as {@code Card.Style.type} does).
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<T> mBaseType;
    private final String mTypeFieldName;
    /**
     * Both maps hold the same pairs in opposite directions and keep registration order.
     */
    private final Map<String, Class<? extends T>> mLabelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> mSubtypeToLabel = new LinkedHashMap<>();

    public RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        if (baseType == null || typeFieldName == null) {
            throw new NullPointerException();
        }
        mBaseType = baseType;
        mTypeFieldName = typeFieldName;
    }

    /**
     * Registers the subtype under its simple class name.
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype) {
        return registerSubtype(subtype, subtype.getSimpleName());
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype, String label) {
        if (subtype == null || label == null) {
            throw new NullPointerException();
        }
        // Checks both maps before changing either, so a rejected registration leaves the factory
        // as it was.
        if (mSubtypeToLabel.containsKey(subtype) || mLabelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        mLabelToSubtype.put(label, subtype);
        mSubtypeToLabel.put(subtype, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the exact base type is handled; returning null makes Gson try its other factories,
        // so a subtype asked for directly gets no label handling.
        if (type.getRawType() != mBaseType) {
            return null;
        }
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<? extends T>> entry : mLabelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each delegate is Gson's plain adapter for
            // the subtype rather than this adapter again.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                // The whole value is read as a tree first, because the label member may come after
                // the fields it decides.
                JsonElement element = jsonElementAdapter.read(in);
                if (!element.isJsonObject()) {
                    throw new JsonParseException("cannot deserialize " + mBaseType
                            + " from a JSON value that is not an object");
                }
                JsonElement labelElement = element.getAsJsonObject().get(mTypeFieldName);
                if (labelElement == null || !labelElement.isJsonPrimitive()) {
                    throw new JsonParseException("cannot deserialize " + mBaseType
                            + " because it does not define a field named " + mTypeFieldName);
                }
                // getAsString also accepts a number or boolean label; for example, with field
                // "type", {"type":3} looks up the label "3".
                String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + mBaseType + " subtype named "
                            + label + "; did you forget to register a subtype?");
                }
                // The delegate reads the tree with the label member still in it.
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // The lookup is by exact class, so an unregistered subclass of a registered
                // subtype finds no delegate and fails; nullSafe below keeps null values from
                // reaching this point.
                Class<?> subtype = value.getClass();
                String label = mSubtypeToLabel.get(subtype);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(subtype);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + subtype.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                // The existing member is kept whatever its value, even if it differs from the
                // registered label.
                if (object.has(mTypeFieldName)) {
                    // The subtype carries the label itself; it is written as it is.
                    jsonElementAdapter.write(out, object);
                    return;
                }
                // The label is added first, so it comes first in the written object, followed by
                // the delegate's members in their order.
                JsonObject labelled = new JsonObject();
                labelled.add(mTypeFieldName, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                    labelled.add(member.getKey(), member.getValue());
                }
                jsonElementAdapter.write(out, labelled);
            }
        }.nullSafe();
    }
}
