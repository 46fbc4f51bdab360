package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: names an API a {@link GoogleApiClient} is built with;
 * O is the type of the options it takes.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
