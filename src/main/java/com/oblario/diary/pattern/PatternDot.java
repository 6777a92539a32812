/*
 * Holds one dot of the 3x3 grid: its number, row and column, its center in the parent's
 * coordinates, and its selected state, which it shows by switching the image view between two
 * bitmaps looked up by drawable name. isHit both tests a point and selects the dot on success, so
 * an already selected dot never reports a hit.
 */
package com.oblario.diary.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

class PatternDot {

    private int number, row, column;
    private float centerX, centerY;
    private Bitmap selectedBitmap, normalBitmap;
    private ImageView dotView;
    private boolean selected;

    PatternDot(int number, ImageView dotView, float centerX, float centerY, int row, int column, Context context) {
        this.number = number;
        this.dotView = dotView;
        this.centerX = centerX;
        this.centerY = centerY;
        this.row = row;
        this.column = column;
        // Each dot decodes its own copy of both bitmaps, so the grid holds nine pairs.
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("dot_sel", "drawable", context.getPackageName()));
        normalBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("dot", "drawable", context.getPackageName()));
        // Deselecting here makes every new dot start with the normal image.
        deselect();
    }

    // The hit area spans half of the given half-size around the center.
    boolean isHit(float x, float y, float halfImageWidth, float halfImageHeight) {
        // An already selected dot returns false at once, before any bounds check.
        if (!this.selected)
            if (x > getCenterX() - halfImageWidth / 2.0F && x < getCenterX() + halfImageWidth / 2.0F) {
                if (y > getCenterY() - halfImageHeight / 2.0F && y < getCenterY() + halfImageHeight / 2.0F) {
                    this.select();
                    return true;
                }
                return false;
            }
        return false;
    }

    boolean isSelected() {
        return selected;
    }

    int getRow() {
        return row;
    }

    int getNumber() {
        return number;
    }

    int getColumn() {
        return column;
    }

    float getCenterX() {
        return centerX;
    }

    float getCenterY() {
        return centerY;
    }

    void select() {
        dotView.setImageBitmap(selectedBitmap);
        this.selected = true;
    }

    void deselect() {
        dotView.setImageBitmap(normalBitmap);
        this.selected = false;
    }

}
