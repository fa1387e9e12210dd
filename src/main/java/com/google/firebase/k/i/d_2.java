package com.google.firebase.k.i;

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
public final class d_2 implements EncoderConfig<d_2> {

  /**
   * Default value encoder for Date, registered by the constructor.
   */
  private static final b    h    = new b();
  // Fallback used when no encoder is registered for a type.
  private static final ObjectEncoder<Object>     e = (value, context) -> {
    // Any object with no registered encoder makes encoding fail with this exception, which names
    // its class.
    throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
  };
  private static final ValueEncoder<String>  f  = (value, context) -> context.add(value);
  private static final ValueEncoder<Boolean> g =
                  (value, context) -> context.add(value);

  /**
   * Object encoders (a_4) and value encoders (b) never share a class, because the two registerEncoder calls each remove
   * the class from the other map.
   */
  private final Map<Class<?>, ObjectEncoder<?>> a_4 = new HashMap<>();
  private final Map<Class<?>, ValueEncoder<?>> b = new HashMap<>();
  private ObjectEncoder<Object>                 c = e;
  private boolean                         d = false;

  /**
   * String, Boolean and Date start with value encoders, and registering an object encoder for one of them replaces its
   * encoder.
   */
  public d_2() {
    registerEncoder(String.class, f);
    registerEncoder(Boolean.class, g);
    registerEncoder(Date.class, h);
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
        e_2 objectEncoderContext = new e_2(
            writer, d_2.this.a_4, d_2.this.b, d_2.this.c, d_2.this.d);
        objectEncoderContext.add(o, false);
        objectEncoderContext.close();
      }
    };
  }

  public d_2 configureWith(Configurator configurator) {
    configurator.configure(this);
    return this;
  }

  public d_2 ignoreNullValues(boolean ignoreNullValues) {
    d = ignoreNullValues;
    return this;
  }

  /**
   * Registers an object encoder for the given class and drops any value encoder for it.
   */
  @Override
  public <T> d_2 registerEncoder(Class<T> clazz, ObjectEncoder<? super T> encoder) {
    a_4.put(clazz, encoder);
    b.remove(clazz);
    return this;
  }

  /**
   * Registers a value encoder for the given class and drops any object encoder for it.
   */
  @Override
  public <T> d_2 registerEncoder(Class<T> clazz, ValueEncoder<? super T> encoder) {
    b.put(clazz, encoder);
    a_4.remove(clazz);
    return this;
  }

  private static final class b implements ValueEncoder<Date> {

    private static final DateFormat a;

    static {
      // Writes UTC with milliseconds, so new Date(0) becomes "1970-01-01T00:00:00.000Z". Locale.US
      // keeps the digits ASCII.
      a =
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext context)
        throws IOException {
      context.add(a.format(date));
    }
  }
}
