package com.melrimex.mvp.data.api.model;

import java.util.List;

/**
 * Reply to getCars. The list has no default, so it may be null.
 */
public class CarsResponse {
    @c.b.c.x.c_2("cars")
    public List<Car> cars;
}
