/*
 * Horizontal touch bar that fills a colored rectangle from the left edge to the finger and stores
 * that position in the shared SValue as a number from -100 to 100. onTouchEvent clamps the
 * position and requests a redraw, and onDraw paints the stored position. Lifting the finger snaps
 * the bar back to the middle, which maps to 0.
 */
package com.EV3.PadPlus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

//View-меню для изменения переменной X
public class BarView extends View {
    Paint paint1 = new Paint();
    Paint paint2 = new Paint();
    boolean first = true;
    float x = 0;
    SValue X; //меняемая переменная
    public BarView(Context context, SValue X, int color) {
        super(context);
        // Color code 1 selects red; any other value selects green.
        if(color == 1) paint1.setColor(Color.RED);
        else paint1.setColor(Color.GREEN);
        paint1.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.BLACK);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        paint2.setTextSize(25);
        this.X = X;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is only known after layout, so the centre is set on the first draw rather than
        // in the constructor.
        if(first) { //по умолчанию ставим центральное значение
            x = getWidth() / 2;
            first = false;
        }
        canvas.drawRect(0, 0, (int)x, getHeight(), paint1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                x = getWidth() / 2;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                if(x != event.getX()) { //ограничение кол-ва вызовов метода invalidate
                    x = event.getX();
                    if(x < 0 ) x = 0;
                    if(x > getWidth()) x = getWidth();
                    invalidate();
                } else return true;
                break;
            case MotionEvent.ACTION_MOVE:
                if(x != event.getX()) {
                    x = event.getX();
                    if(x < 0 ) x = 0;
                    if(x > getWidth()) x = getWidth();
                    invalidate();
                } else return true;
                break;
        }
        // Maps 0..width linearly onto -100..100; e.g. width 400 and x 300 give 200*300/400-100 =
        // 50, and the centre gives 0.
        X.value = (byte)Math.round(200 * x / getWidth() - 100); //преоброзуем координату x в значение переменной X
        X.state = true;
        return true;
    }
}
