/*
 * Two-axis touch pad that draws centre axes and a red cursor at the touch point, and stores the
 * point in two shared SValue objects as X and Y values from -100 to 100. Touch handling clamps the
 * point to the view, triggers a redraw, then converts it; onDraw only paints the stored point.
 * Lifting the finger recentres the cursor, so both values return to 0.
 */
package com.EV3.PadPlus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

//View-меню для изменения переменных X и Y
public class DrawView extends View {
    Paint paint1 = new Paint(); //курсор
    Paint paint2 = new Paint(); //текст
    Paint paint3 = new Paint(); //линии
    boolean first = true;
    float x = 0, y = 0;
    SValue X; //меняемая переменная
    SValue Y; //меняемая переменная
    public DrawView(Context context, SValue X, SValue Y) {
        super(context);
        paint1.setColor(Color.RED);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(4);
        paint2.setColor(Color.BLACK);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        paint2.setTextSize(25);
        paint3.setColor(Color.BLACK);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(1);

        this.X = X;
        this.Y = Y;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is unknown until layout, so the cursor is centred on the first draw.
        if(first) { //по умолчанию ставим центральное значение
            x = getWidth() / 2;
            y = getHeight() / 2;
            first = false;
        }
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint3);
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint3);
        // The cursor is a 100-pixel cross with a circle of radius 30 around the point.
        canvas.drawLine(x - 50, y, x + 50, y, paint1);
        canvas.drawLine(x, y + 50, x, y - 50, paint1);
        canvas.drawCircle(x, y, 30, paint1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                x = getWidth() / 2;
                y = getHeight() / 2;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                // Skipped only when both coordinates are unchanged; the early return also leaves X
                // and Y untouched.
                if(x == event.getX() && y == event.getY()) { //ограничение кол-ва вызовов метода invalidate
                    return true;
                }
                x = event.getX();
                y = event.getY();
                if(x < 0) x = 0;
                if(y < 0) y = 0;
                // Clamping keeps the mapped values within -100..100, which fits the byte cast
                // below.
                if(x > getWidth()) x = getWidth();
                if(y > getHeight()) y = getHeight();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if(x == event.getX() && y == event.getY()) { //ограничение кол-ва вызовов метода invalidate
                    return true;
                }
                x = event.getX();
                y = event.getY();
                if(x < 0 ) x = 0;
                if(y < 0 ) y = 0;
                if(x > getWidth()) x = getWidth();
                if(y > getHeight()) y = getHeight();
                invalidate();
                break;
        }
        // Same linear map as the bar: x 0 gives -100, the centre 0, the right edge 100.
        X.value = (byte)Math.round(200 * x / getWidth() - 100); //преоброзуем координату x в значение переменной X
        X.state = true;
        // Negated because screen y grows downward: y 0 gives +100 at the top, and y equal to the
        // height gives -100 at the bottom.
        Y.value = (byte)Math.round((200 * y / getHeight() - 100)*(-1));
        Y.state = true;
        return true;
    }
}
