/*
 * Writes one value tree as JSON through an Android JsonWriter that wraps the caller's Writer,
 * choosing how to write each value from its runtime type in add(Object, boolean). Registered
 * encoders call back into this same context through the named and unnamed add methods, so a field
 * holding another object is written by recursion rather than through nested(). The encoder maps
 * and the fallback are the builder's own objects, held by reference. Callers make one top-level
 * add and then call close().
 */
package com.google.firebase.encoders.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * The JSON context that {@link JsonDataEncoderBuilder} builds for one encode call: objects go through their
 * ObjectEncoder as JSON objects, values through their ValueEncoder, numbers and null as they are,
 * collections and arrays as JSON arrays, maps as JSON objects, anything else to the fallback.
 */
final class JsonValueObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
  private final JsonWriter jsonWriter;
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  private final ObjectEncoder<Object> fallbackEncoder;
  /**
   * Applies only to named Object fields, including map values. Unnamed nulls, array elements and
   * collection items are still written as null.
   */
  private final boolean ignoreNullValues;

  JsonValueObjectEncoderContext(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
      Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.jsonWriter = new JsonWriter(writer);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNullValues = ignoreNullValues;
  }

  @Override
  public JsonValueObjectEncoderContext add(String name, Object o) throws IOException {
    // The name is skipped too, so the field is missing from the output rather than written as
    // null.
    if (o == null && ignoreNullValues) {
      return this;
    }
    jsonWriter.name(name);
    // inline is false here, so an object field is written as its own nested JSON object under this
    // name.
    return add(o, false);
  }

  @Override
  public JsonValueObjectEncoderContext add(String name, double value) throws IOException {
    jsonWriter.name(name).value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(String name, int value) throws IOException {
    jsonWriter.name(name).value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(String name, long value) throws IOException {
    jsonWriter.name(name).value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(String name, boolean value) throws IOException {
    jsonWriter.name(name).value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(FieldDescriptor field, Object o) throws IOException {
    return add(field.getName(), o);
  }

  @Override
  public JsonValueObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
    // The float is widened to a double first, so 0.1f is written with the double's digits,
    // 0.10000000149011612.
    return add(field.getName(), (double) value);
  }

  @Override
  public JsonValueObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonValueObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonValueObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public JsonValueObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
    return add(field.getName(), value);
  }

  /** Writes the object's fields into the object being written. */
  @Override
  public JsonValueObjectEncoderContext inline(Object o) throws IOException {
    // Inline only changes the object-encoder branch: no braces are written, so the object's
    // encoder puts its names into the object that is already open. Numbers, collections, maps and
    // value types are still written as plain values.
    return add(o, true);
  }

  @Override
  public ObjectEncoderContext nested(String name) {
    // Any encoder that calls nested fails here with an unchecked EncodingException. Nested objects
    // must be written through add(name, object) instead.
    throw new EncodingException("Nested objects are not supported: " + name);
  }

  @Override
  public ObjectEncoderContext nested(FieldDescriptor field) {
    return nested(field.getName());
  }

  @Override
  public JsonValueObjectEncoderContext add(String value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(float value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(double value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(int value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(long value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(boolean value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(byte[] bytes) throws IOException {
    // NO_WRAP keeps line breaks out of the JSON string. For example, {1, 2} is written as "AQI=",
    // and null bytes give JSON null.
    jsonWriter.value(bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP));
    return this;
  }

  /** Writes one value; with inline, an object's fields go into the object being written. */
  @SuppressWarnings("unchecked")
  JsonValueObjectEncoderContext add(Object o, boolean inline) throws IOException {
    // The order of checks matters: byte[] is tested before the general array case, so byte arrays
    // become Base64 strings and not arrays of numbers.
    if (o == null) {
      jsonWriter.nullValue();
    } else if (o instanceof Number) {
      jsonWriter.value((Number) o);
    } else if (o instanceof byte[]) {
      add((byte[]) o);
    } else if (o.getClass().isArray()) {
      jsonWriter.beginArray();
      // Array.get boxes primitive elements, so int[]{1, 2} reaches the Number branch and is
      // written as [1,2].
      for (int i = 0; i < Array.getLength(o); i++) {
        add(Array.get(o, i), false);
      }
      jsonWriter.endArray();
    } else if (o instanceof Collection) {
      jsonWriter.beginArray();
      for (Object item : (Collection<?>) o) {
        add(item, false);
      }
      jsonWriter.endArray();
    } else if (o instanceof Map) {
      jsonWriter.beginObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
        // Keys go through String.valueOf, so a key of 1 becomes "1" and a null key becomes "null".
        // Values go through the named add, so ignoreNullValues applies to them.
        add(String.valueOf(entry.getKey()), entry.getValue());
      }
      jsonWriter.endObject();
    } else if (valueEncoders.containsKey(o.getClass())) {
      ((ValueEncoder<Object>) valueEncoders.get(o.getClass())).encode(o, this);
    } else {
      // Lookups use the exact class, with no superclass search, so a subclass of a registered type
      // goes to the fallback.
      ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(o.getClass());
      // The opening brace is already written when the encoder or fallback runs, so if it throws,
      // partial output is left in the writer.
      if (!inline) {
        jsonWriter.beginObject();
      }
      (encoder != null ? encoder : fallbackEncoder).encode(o, this);
      if (!inline) {
        jsonWriter.endObject();
      }
    }
    return this;
  }

  /** Flushes what was written; the caller's Writer stays open. */
  void close() throws IOException {
    // Must follow the top-level add, or a buffering Writer may hold back the output.
    jsonWriter.flush();
  }
}
