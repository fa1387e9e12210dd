/*
 * Robolectric tests of the JSON encoder made by JsonDataEncoderBuilder. They cover a registered
 * ObjectEncoder for Note, Date output, dropping nulls, the error for a type with no encoder, and
 * the Kotlin version detector.
 */
package com.google.firebase.encoders.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.platforminfo.KotlinDetector;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDataEncoderTest {
  static final class Note {
    String text = "hi";
    Date at = new Date(0);
    List<Integer> tags = Arrays.asList(1, 2);
    Object extra;
  }

  /**
   * Adds the four Note fields in this order, and that order is the key order the expected JSON
   * strings check.
   */
  private static final ObjectEncoder<Note> NOTE = (note, ctx) ->
      ctx.add("text", note.text).add("at", note.at).add("tags", note.tags).add("extra", note.extra);

  @Test
  public void encodesObjectGraphWithDate() {
    // The Note sits in an array inside a map, so one call checks map, array and registered-type
    // nesting together; Date(0) comes out as the UTC epoch string.
    String json = new JsonDataEncoderBuilder().configureWith(config -> config.registerEncoder(Note.class, NOTE)).build()
        .encode(Collections.singletonMap("notes", new Note[] {new Note()}));
    assertEquals("{\"notes\":[{\"text\":\"hi\",\"at\":\"1970-01-01T00:00:00.000Z\",\"tags\":[1,2],"
        + "\"extra\":null}]}", json);
  }

  @Test
  public void ignoreNullValuesDropsNullFields() {
    // extra is never assigned, so it is null; with ignoreNullValues on, its key is left out
    // instead of being written as null.
    String json = new JsonDataEncoderBuilder().registerEncoder(Note.class, NOTE).ignoreNullValues(true).build().encode(new Note());
    assertEquals("{\"text\":\"hi\",\"at\":\"1970-01-01T00:00:00.000Z\",\"tags\":[1,2]}", json);
  }

  @Test
  public void typeWithoutEncoderFailsNamingIt() {
    try {
      // No encoder is registered, so encoding must throw once it reaches the Note in the list, and
      // the message must end with Note's canonical name.
      new JsonDataEncoderBuilder().build().encode(Collections.singletonList(new Note()));
      fail();
    } catch (EncodingException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith(Note.class.getCanonicalName()));
    }
  }

  @Test
  public void detectsRunningKotlinVersion() {
    assertEquals(kotlin.KotlinVersion.CURRENT.toString(), KotlinDetector.detectVersion());
  }
}
