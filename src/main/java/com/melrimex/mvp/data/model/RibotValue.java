/*
 * Gson reading and writing for Ribot as a JSON object with a single "profile" field handled by the
 * Profile adapter from Gson. Reading always builds a ParcelableRibot.
 */
package com.melrimex.mvp.data.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

abstract class RibotValue extends RibotBase {
    RibotValue(Profile profile) {
      super(profile);
    }

    public static final class RibotTypeAdapter extends TypeAdapter<Ribot> {

      private final TypeAdapter<Profile> profileAdapter;

      public RibotTypeAdapter(com.google.gson.Gson gson) {
        this.profileAdapter = gson.getAdapter(Profile.class);
      }

      @Override public Ribot read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        Profile profile = null;
          while (jsonReader.hasNext()) {
              String _name = jsonReader.nextName();
              // A JSON null profile is skipped, so it leaves profile null just like a missing key.
              if (jsonReader.peek() == JsonToken.NULL) {
                  jsonReader.skipValue();
                  continue;
              }

              switch (_name) {
                  case "profile":
                      profile = profileAdapter.read(jsonReader);
                      continue;
                  default:
                      // Unknown keys are consumed so the reader stays aligned.
                      jsonReader.skipValue();
                      continue;
              }
          }

        jsonReader.endObject();
        // A missing or null profile makes the RibotBase constructor throw
        // NullPointerException("Null profile").
        return new ParcelableRibot(profile);
      }

        @Override public void write(com.google.gson.stream.JsonWriter jsonWriter,
          Ribot object) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("profile");
        // Writing delegates entirely to the Profile adapter, which omits bio and avatar when they
        // are null.
        profileAdapter.write(jsonWriter, object.getProfile());
        jsonWriter.endObject();
      }
    }
  }
