package com.google.firebase.encoders.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builder for an encoder that writes objects to a {@link Writer}, using the registered object and value encoders.
 */
public final class JsonDataEncoderBuilder implements EncoderConfig<JsonDataEncoderBuilder> {

  /**
   * Default value encoder for Date, registered by the constructor.
   */
  private static final TimestampEncoder TIMESTAMP_ENCODER = new TimestampEncoder();
  // Fallback used when no encoder is registered for a type.
  private static final ObjectEncoder<Object> DEFAULT_FALLBACK_ENCODER = (value, context) -> {
    // Any object with no registered encoder makes encoding fail with this exception, which names
    // its class.
    throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
  };
  private static final ValueEncoder<String> STRING_VALUE_ENCODER = (value, context) -> context.add(value);
  private static final ValueEncoder<Boolean> BOOLEAN_VALUE_ENCODER =
                  (value, context) -> context.add(value);

  /**
   * Object encoders and value encoders never share a class, because the two registerEncoder calls each remove
   * the class from the other map.
   */
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
  private ObjectEncoder<Object> fallbackEncoder = DEFAULT_FALLBACK_ENCODER;
  private boolean ignoreNullValues = false;

  /**
   * String, Boolean and Date start with value encoders, and registering an object encoder for one of them replaces its
   * encoder.
   */
  public JsonDataEncoderBuilder() {
    registerEncoder(String.class, STRING_VALUE_ENCODER);
    registerEncoder(Boolean.class, BOOLEAN_VALUE_ENCODER);
    registerEncoder(Date.class, TIMESTAMP_ENCODER);
  }

  /**
   * @return an encoder that writes objects to a {@link Writer} or returns them as a String.
   */
  public DataEncoder build() {
    return new DataEncoder() {
      @Override
      public String encode(Object o) {
        StringWriter stringWriter = new StringWriter();
        try {
          // If an IOException is thrown, whatever was written before it is still returned.
          encode(o, stringWriter);
        } catch (IOException ignored) {

        }
        return stringWriter.toString();
      }

      @Override
      public void encode(Object o, Writer writer) throws IOException {
        // A new context is built for every call, using the fallback encoder and null flag set at
        // that moment.
        JsonValueObjectEncoderContext objectEncoderContext = new JsonValueObjectEncoderContext(
            writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
        objectEncoderContext.add(o, false);
        objectEncoderContext.close();
      }
    };
  }

  public JsonDataEncoderBuilder configureWith(Configurator configurator) {
    configurator.configure(this);
    return this;
  }

  public JsonDataEncoderBuilder ignoreNullValues(boolean ignoreNullValues) {
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }

  /**
   * Registers an object encoder for the given class and drops any value encoder for it.
   */
  @Override
  public <T> JsonDataEncoderBuilder registerEncoder(Class<T> clazz, ObjectEncoder<? super T> encoder) {
    objectEncoders.put(clazz, encoder);
    valueEncoders.remove(clazz);
    return this;
  }

  /**
   * Registers a value encoder for the given class and drops any object encoder for it.
   */
  @Override
  public <T> JsonDataEncoderBuilder registerEncoder(Class<T> clazz, ValueEncoder<? super T> encoder) {
    valueEncoders.put(clazz, encoder);
    objectEncoders.remove(clazz);
    return this;
  }

  private static final class TimestampEncoder implements ValueEncoder<Date> {

    private static final DateFormat DATE_FORMAT;

    static {
      // Writes UTC with milliseconds, so new Date(0) becomes "1970-01-01T00:00:00.000Z". Locale.US
      // keeps the digits ASCII.
      DATE_FORMAT =
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext context)
        throws IOException {
      context.add(DATE_FORMAT.format(date));
    }
  }
}
