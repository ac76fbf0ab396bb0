/*
 * Tests the package's own TypeAdapter and JsonPrimitive, using Gson's streaming reader, writer and
 * tree types. ENTRY is a small adapter that maps one Map.Entry to a one-member object. It is
 * wrapped with nullSafe for the null cases and turned into a tree with toJsonTree. The
 * JsonPrimitive tests fix which values count as equal and check that equal values share a hash
 * code.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import org.junit.Test;

public class JsonTest {
    /** Reads and writes one entry as a one-member object, e.g. {"a":1}. */
    private static final TypeAdapter<Map.Entry<String, Integer>> ENTRY = new TypeAdapter<Map.Entry<String, Integer>>() {
        @Override
        public void write(JsonWriter out, Map.Entry<String, Integer> e) throws IOException {
            out.beginObject().name(e.getKey()).value(e.getValue()).endObject();
        }

        @Override
        public Map.Entry<String, Integer> read(JsonReader in) throws IOException {
            in.beginObject();
            // The member name is read before its value, in the same order that write produces
            // them.
            Map.Entry<String, Integer> e = new SimpleEntry<>(in.nextName(), in.nextInt());
            in.endObject();
            return e;
        }
    };

    @Test
    public void nullSafeReadsAndWritesNullAroundTheAdapter() throws IOException {
        TypeAdapter<Map.Entry<String, Integer>> safe = ENTRY.nullSafe();
        JsonReader in = new JsonReader(new StringReader("[null,{\"a\":1}]"));
        in.beginArray();
        // The wrapper consumes the JSON null, which leaves the reader on the object that ENTRY
        // then reads.
        assertNull(safe.read(in));
        assertEquals(new SimpleEntry<>("a", 1), safe.read(in));
        in.endArray();

        StringWriter text = new StringWriter();
        JsonWriter out = new JsonWriter(text);
        out.beginArray();
        // A null value is written as the literal null without reaching ENTRY.write.
        safe.write(out, null);
        safe.write(out, new SimpleEntry<>("b", 2));
        out.endArray();
        assertEquals("[null,{\"b\":2}]", text.toString());
    }

    @Test
    public void toJsonTreeBuildsTheTree() {
        // The expected value comes from Gson's parser, so the built tree must compare equal as a
        // Gson JsonElement.
        assertEquals(JsonParser.parseString("{\"a\":1}"), ENTRY.toJsonTree(new SimpleEntry<>("a", 1)));
        assertEquals(JsonNull.INSTANCE, ENTRY.nullSafe().toJsonTree(null));
    }

    @Test
    public void primitiveEqualityAgreesWithHashCode() {
        // integral types compare by long value, so Long.MAX_VALUE - 1 stays apart though equal as doubles
        assertEqualWithHash(new JsonPrimitive(5), new JsonPrimitive(5L));
        assertEqualWithHash(new JsonPrimitive((byte) 5), new JsonPrimitive(BigInteger.valueOf(5)));
        assertNotEquals(new JsonPrimitive(Long.MAX_VALUE), new JsonPrimitive(Long.MAX_VALUE - 1));
        // other number mixes compare as doubles; NaN equals NaN
        assertEquals(new JsonPrimitive(1), new JsonPrimitive(1.0d));
        assertNotEquals(new JsonPrimitive(1), new JsonPrimitive(1.5d));
        assertEqualWithHash(new JsonPrimitive(2.5f), new JsonPrimitive(2.5d));
        assertEqualWithHash(new JsonPrimitive(Float.NaN), new JsonPrimitive(Double.NaN));
        // a numeric string is not a number
        assertNotEquals(new JsonPrimitive("1"), new JsonPrimitive(1));
        assertEqualWithHash(new JsonPrimitive("1"), new JsonPrimitive("1"));
    }

    @Test
    public void primitiveToStringGivesJsonText() {
        // Strings come back quoted, while numbers and booleans come back bare.
        assertEquals("\"Hron\"", new JsonPrimitive("Hron").toString());
        assertEquals("7", new JsonPrimitive(7).toString());
        assertEquals("true", new JsonPrimitive(true).toString());
    }

    private static void assertEqualWithHash(JsonPrimitive a, JsonPrimitive b) {
        // Equal objects must have equal hash codes, so every pair expected to match is checked
        // both ways.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}
