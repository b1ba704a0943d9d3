// Plain stand-in for Mojang's DataFixerUpper Codec over gson's JsonElement, written from the mod's
// calls, not from the maker's code.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Function;

/**
 * Encodes values to and parses them from JSON. Failures are thrown inside {@link #write} and
 * {@link #read} and turned into error results by {@link #encodeStart} and {@link #parse}.
 */
public interface Codec<A> {
    JsonElement write(A value, DynamicOps<?> ops);

    A read(JsonElement json, DynamicOps<?> ops);

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success((T) write(value, ops));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read((JsonElement) input, ops));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            public JsonElement write(A value, DynamicOps<?> ops) {
                return encoder.write(value, ops);
            }

            public A read(JsonElement json, DynamicOps<?> ops) {
                return decoder.read(json, ops);
            }
        };
    }

    /**
     * An object whose {@code typeKey} names the codec of the rest of its fields, as vanilla's
     * dispatched types are written.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <A> Codec<A> dispatch(String typeKey, Function<A, String> typeOf, Map<String, ? extends Codec<? extends A>> codecs) {
        return of((value, ops) -> {
            String type = typeOf.apply(value);
            Codec codec = codecs.get(type);
            if (codec == null) throw new IllegalArgumentException("Unknown " + typeKey + " " + type);
            JsonObject out = new JsonObject();
            out.addProperty(typeKey, type);
            JsonElement body = codec.write(value, ops);
            if (body.isJsonObject()) body.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            return out;
        }, (json, ops) -> {
            String type = json.getAsJsonObject().get(typeKey).getAsString();
            if (type.indexOf(':') < 0) type = "minecraft:" + type;
            Codec<? extends A> codec = codecs.get(type);
            if (codec == null) throw new IllegalArgumentException("Unknown " + typeKey + " " + type);
            return codec.read(json, ops);
        });
    }

    interface Encoder<A> {
        JsonElement write(A value, DynamicOps<?> ops);
    }

    interface Decoder<A> {
        A read(JsonElement json, DynamicOps<?> ops);
    }
}
