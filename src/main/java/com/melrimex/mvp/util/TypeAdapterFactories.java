package com.melrimex.mvp.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.melrimex.mvp.data.model.PersonName;
import com.melrimex.mvp.data.model.Profile;
import com.melrimex.mvp.data.model.Ribot;

/**
 * Gson factory for the model types that bring their own adapters (Ribot, Profile, PersonName),
 * so Gson reads and writes them through those adapters instead of by reflection.
 */
public final class TypeAdapterFactories {
    private TypeAdapterFactories() {}

    public static TypeAdapterFactory createFactory() {
        return new TypeAdapterFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                Class<? super T> rawType = type.getRawType();
                if (Ribot.class.isAssignableFrom(rawType)) {
                    return (TypeAdapter<T>) Ribot.typeAdapter(gson);
                } else if (Profile.class.isAssignableFrom(rawType)) {
                    return (TypeAdapter<T>) Profile.typeAdapter(gson);
                } else if (PersonName.class.isAssignableFrom(rawType)) {
                    return (TypeAdapter<T>) PersonName.typeAdapter(gson);
                }
                return null;
            }
        };
    }
}
