/*
 * Holds one finished pattern segment between two dot centers in view pixels; it is never changed
 * after creation and is painted by the layout's onDraw.
 */
package com.oblario.diary.pattern;

class PatternLine {

    private float startX, startY, endX, endY;

    PatternLine(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    float getStartX() {
        return startX;
    }

    float getStartY() {
        return startY;
    }

    float getEndX() {
        return endX;
    }

    float getEndY() {
        return endY;
    }

}
