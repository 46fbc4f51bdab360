package com.melrimex.mvp.data.model;

/**
 * One map square of the squares JSON: [id, left, right, bottom, top, gridX, gridY]. left and
 * right are latitudes, bottom and top longitudes (as the camera bounds are compared with them);
 * gridX and gridY place the square in the grid of its neighbours.
 */
public class Square {
    public int id;
    public double left;
    public double right;
    public double bottom;
    public double top;
    public int gridX;
    public int gridY;

    public Square(int id, double left, double right, double bottom, double top, int gridX, int gridY) {
        this.id = id;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.gridX = gridX;
        this.gridY = gridY;
    }
}
