/*
 * Image view that clips all of its drawing to a rectangle with rounded corners of radius
 * dimen_8dp. Every constructor calls init, which sets the radius and a reusable Path once. onDraw
 * rebuilds the path from the current width and height on each draw, clips to it, and then lets the
 * superclass draw the image.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.evtetix.passenger.drivermachine.R;

public class RoundedCornerImageView extends AppCompatImageView {

    private Path path;
    private float radius;

    public RoundedCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
        radius = getResources().getDimension(R.dimen.dimen_8dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW); // Arredonda todos os cantos
        // The clip has to be set before super.onDraw, because only drawing done after it is
        // masked.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
