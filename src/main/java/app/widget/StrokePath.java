/*
 * Record of one finished stroke: the Path it follows, with the colour, width, mode, brush style
 * and shader DrawingView drew it with and reuses when replaying.
 */
package app.widget;

import android.graphics.BitmapShader;
import android.graphics.Path;

public class StrokePath {
    public BitmapShader shader;
    public int color;
    public int mode;
    public int brushStyle;
    public int strokeWidth;
    public Path path;

    public StrokePath(Path path, int color) {
        this.path = path;
        this.color = color;
        // A new record starts as a plain draw stroke: brush style 1, mode 0 and no shader.
        brushStyle = 1;
        mode = 0;
        shader = null;
    }

    public int getColor() {
        return color;
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
