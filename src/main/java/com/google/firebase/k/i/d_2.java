package com.google.firebase.k.i;

import com.google.firebase.k.f_2;
import com.google.firebase.k.g_2;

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
public final class d_2 implements com.google.firebase.k.h.b {

  /**
   * Default value encoder for Date, registered by the constructor.
   */
  private static final b    h    = new b();
  // Fallback used when no encoder is registered for a type.
  private static final com.google.firebase.k.d_2<Object>     e = (value, context) -> {
    // Any object with no registered encoder makes encoding fail with this exception, which names
    // its class.
    throw new com.google.firebase.k.b("Couldn't find encoder for type " + value.getClass().getCanonicalName());
  };
  private static final f_2<String>  f  = (value, context) -> context.d(value);
  private static final f_2<Boolean> g =
                  (value, context) -> context.e(value);

  /**
   * Object encoders (a_4) and value encoders (b) never share a class, because l and m each remove
   * the class from the other map.
   */
  private final Map<Class<?>, com.google.firebase.k.d_2<?>> a_4 = new HashMap<>();
  private final Map<Class<?>, f_2<?>> b = new HashMap<>();
  private com.google.firebase.k.d_2<Object>                 c = e;
  private boolean                         d = false;

  /**
   * String, Boolean and Date start with value encoders, and calling l for one of them replaces its
   * encoder.
   */
  public d_2() {
    m(String.class, f);
    m(Boolean.class, g);
    m(Date.class, h);
  }

  @Override
  public com.google.firebase.k.h.b a(Class clazz, com.google.firebase.k.d_2 encoder) {
    return l(clazz, encoder);
  }

  /**
   * @return an encoder that writes objects to a {@link Writer} or returns them as a String.
   */
  public com.google.firebase.k.a f() {
    return new com.google.firebase.k.a() {
      @Override
      public String a(Object o) {
        StringWriter stringWriter = new StringWriter();
        try {
          // If an IOException is thrown, whatever was written before it is still returned.
          b(o, stringWriter);
        } catch (IOException ignored) {

        }
        return stringWriter.toString();
      }

      @Override
      public void b(Object o, Writer writer) throws IOException {
        // A new context is built for every call, using the fallback encoder and null flag set at
        // that moment.
        e_2 objectEncoderContext = new e_2(
            writer, d_2.this.a_4, d_2.this.b, d_2.this.c, d_2.this.d);
        objectEncoderContext.i(o, false);
        objectEncoderContext.r();
      }
    };
  }

  public d_2 g(com.google.firebase.k.h.a configurator) {
    configurator.a(this);
    return this;
  }

  public d_2 h(boolean ignoreNullValues) {
    d = ignoreNullValues;
    return this;
  }

  /**
   * Registers an object encoder for the given class and drops any value encoder for it.
   */
  public <T> d_2 l(Class<T> clazz, com.google.firebase.k.d_2<? super T> encoder) {
    a_4.put(clazz, encoder);
    b.remove(clazz);
    return this;
  }

  /**
   * Registers a value encoder for the given class and drops any object encoder for it.
   */
  public <T> d_2 m(Class<T> clazz, f_2<? super T> encoder) {
    b.put(clazz, encoder);
    a_4.remove(clazz);
    return this;
  }

  private static final class b implements f_2<Date> {

    private static final DateFormat a;

    static {
      // Writes UTC with milliseconds, so new Date(0) becomes "1970-01-01T00:00:00.000Z". Locale.US
      // keeps the digits ASCII.
      a =
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, g_2 context)
        throws IOException {
      context.d(a.format(date));
    }
  }
}
