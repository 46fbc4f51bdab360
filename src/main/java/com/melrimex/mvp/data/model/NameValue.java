/*
 * Gson reading and writing for PersonName as a JSON object with "first" and "last" string fields.
 * Reading always builds a ParcelableName, so the NameBase null checks apply to parsed data.
 */
package com.melrimex.mvp.data.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

abstract class NameValue extends NameBase {
    NameValue(String first, String last) {
      super(first, last);
    }

    public static final class NameTypeAdapter extends TypeAdapter<PersonName> {

      /**
       * Both adapters come from the same gson.getAdapter(String.class) call and are fetched once,
       * in the constructor.
       */
      private final TypeAdapter<String> firstAdapter;
      private final TypeAdapter<String> lastAdapter;

      public NameTypeAdapter(com.google.gson.Gson gson) {
        this.firstAdapter = gson.getAdapter(String.class);
        this.lastAdapter = gson.getAdapter(String.class);
      }

      @Override public PersonName read(com.google.gson.stream.JsonReader jsonReader)
          throws IOException {
        jsonReader.beginObject();
        String first = null;
        String last = null;
        while (jsonReader.hasNext()) {
          String _name = jsonReader.nextName();
          // A JSON null is skipped and leaves that part null, as does a missing key.
          if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            continue;
          }

          switch (_name) {
            case "first":
              first = firstAdapter.read(jsonReader);
              continue;
            case "last":
              last = lastAdapter.read(jsonReader);
              continue;
            default:
              // Unknown keys are consumed so the reader stays aligned on the next name.
              jsonReader.skipValue();
              continue;
          }
        }

        jsonReader.endObject();
        // Throws NullPointerException if "first" or "last" was missing or null in the JSON.
        return new ParcelableName(first, last);
      }

      @Override public void write(com.google.gson.stream.JsonWriter jsonWriter,
          PersonName object) throws IOException {
        // Both keys are always written, in the order first then last.
        jsonWriter.beginObject();
        jsonWriter.name("first");
        firstAdapter.write(jsonWriter, object.getFirst());
        jsonWriter.name("last");
        lastAdapter.write(jsonWriter, object.getLast());
        jsonWriter.endObject();
      }
    }
  }
