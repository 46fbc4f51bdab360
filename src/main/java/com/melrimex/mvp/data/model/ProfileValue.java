/*
 * Gson reading and writing for Profile as a flat JSON object. The adapter resolves one adapter per
 * field from Gson at construction time. It reads keys in any order into locals before building a
 * ProfileValueImpl, and writes the four core fields unconditionally and the two optional ones only
 * when set.
 */
package com.melrimex.mvp.data.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Date;

abstract class ProfileValue extends ProfileBase {
    ProfileValue(PersonName name, String email, String hexColor, Date dateOfBirth, String bio, String avatar) {
      super(name, email, hexColor, dateOfBirth, bio, avatar);
    }

    public static final class ProfileTypeAdapter extends TypeAdapter<Profile> {

      /**
       * The name adapter is whatever Gson returns for PersonName, so nested name handling depends
       * on how that Gson instance was configured.
       */
      private final TypeAdapter<PersonName> nameAdapter;
      private final TypeAdapter<String> emailAdapter;
      private final TypeAdapter<String> hexColorAdapter;
      /**
       * The date format comes from the Date adapter of the given Gson instance.
       */
      private final TypeAdapter<Date> dateOfBirthAdapter;
      private final TypeAdapter<String> bioAdapter;
      private final TypeAdapter<String> avatarAdapter;

      public ProfileTypeAdapter(com.google.gson.Gson gson) {
        this.nameAdapter = gson.getAdapter(PersonName.class);
        this.emailAdapter = gson.getAdapter(String.class);
        this.hexColorAdapter = gson.getAdapter(String.class);
        this.dateOfBirthAdapter = gson.getAdapter(Date.class);
        this.bioAdapter = gson.getAdapter(String.class);
        this.avatarAdapter = gson.getAdapter(String.class);
      }

      @Override public Profile read(com.google.gson.stream.JsonReader jsonReader)
          throws IOException {
        // Every field starts null and keeps that value if its key is absent or its value is JSON
        // null.
        jsonReader.beginObject();
        PersonName name = null;
        String email = null;
        String hexColor = null;
        Date dateOfBirth = null;
        String bio = null;
        String avatar = null;
          while (jsonReader.hasNext()) {
              String _name = jsonReader.nextName();
              // A null value is skipped before the switch, so no field adapter sees a JSON null.
              if (jsonReader.peek() == JsonToken.NULL) {
                  jsonReader.skipValue();
                  continue;
              }

              // Keys can come in any order; a repeated key keeps the last value read.
              switch (_name) {
                  case "name":
                      name = nameAdapter.read(jsonReader);
                      continue;
                  case "email":
                      email = emailAdapter.read(jsonReader);
                      continue;
                  case "hexColor":
                      hexColor = hexColorAdapter.read(jsonReader);
                      continue;
                  case "dateOfBirth":
                      dateOfBirth = dateOfBirthAdapter.read(jsonReader);
                      continue;
                  case "bio":
                      bio = bioAdapter.read(jsonReader);
                      continue;
                  case "avatar":
                      avatar = avatarAdapter.read(jsonReader);
                      continue;
                  default:
                      // Unknown keys are consumed so the next nextName call stays aligned.
                      jsonReader.skipValue();
                      continue;
              }
          }

        jsonReader.endObject();
        // Fields missing from the JSON reach the ProfileValueImpl constructor as null.
        return new ProfileValueImpl(name, email, hexColor, dateOfBirth, bio, avatar);
      }

        @Override public void write(com.google.gson.stream.JsonWriter jsonWriter,
          Profile object) throws IOException {
        jsonWriter.beginObject();
        // name, email, hexColor and dateOfBirth are written even when null, which leaves the null
        // handling to the field adapters.
        jsonWriter.name("name");
        nameAdapter.write(jsonWriter, object.getName());
        jsonWriter.name("email");
        emailAdapter.write(jsonWriter, object.getEmail());
        jsonWriter.name("hexColor");
        hexColorAdapter.write(jsonWriter, object.getHexColor());
        jsonWriter.name("dateOfBirth");
        dateOfBirthAdapter.write(jsonWriter, object.getDateOfBirth());

        // Bio and avatar may be null and are written only when set
          if (object.getBio() != null) {
              jsonWriter.name("bio");
              bioAdapter.write(jsonWriter, object.getBio());
          }
          if (object.getAvatar() != null) {
              jsonWriter.name("avatar");
              avatarAdapter.write(jsonWriter, object.getAvatar());
          }
        jsonWriter.endObject();
      }
    }
  }
