/*
 * Draws a fixed-size close button: a half-transparent black circle with a white cross, sized in
 * density-independent units and taller on large or extra-large screens. The constructor computes
 * all sizes once from the display density and the shape. onMeasure reports those sizes whatever
 * the parent asks, and onDraw centres the circle and cross within them.
 */
package info.selnorex.tools.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class CloseButtonView extends View {
	
    private int width, height;							/** 按钮的宽和高*/
    private float density;								/** 设备密度*/
    private float radius;								/** 按钮形状半径*/
    private float crossSize;							/** 按钮内叉叉线长度*/
    private Paint fillPaint;							/** 绘制填充色*/
    private Paint strokePaint;							/** 绘制样式*/
    private ButtonShape shape;							/** 按钮形状*/

    /** 构造函数*/
    public CloseButtonView(Context context, ButtonShape shape) {
        super(context);

        this.shape = shape;
        density = getResources().getDisplayMetrics().density;
        // Width is 30 dp. Height is 90 dp when AdUtils.isTablet is true and 50 dp otherwise, so
        // density 2 on a phone gives 60 by 100 px.
        width = (int)(30.0F * density);
        
        if (AdUtils.isTablet(context))
            height = (int)(90.0F * density);
        else
            height = (int)(50.0F * density);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(128, 0, 0, 0));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(5F);

        // Round gives a 10 dp radius and 4.5 dp cross arms. Rect gives a 30 dp radius, larger than
        // half the 30 dp width, so the fill reaches past both side edges.
        if (this.shape == ButtonShape.Round)
        {
            radius = 30.0F * density / 3F;
            crossSize = 9.0F * density / 2.0F;
        } else
        {
            radius = 30.0F * density;
            crossSize = 9.0F * density;
        }
    }

    /** 绘制图形*/
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = width / 2;
        int y = height / 2;
        canvas.drawCircle(x, y, radius, fillPaint);

        // Each diagonal runs crossSize along both axes on each side of the centre, forming the X.
        canvas.drawLine(x - crossSize, y - crossSize, x + crossSize, y + crossSize, strokePaint);
        canvas.drawLine(x + crossSize, y - crossSize, x - crossSize, y + crossSize, strokePaint);
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
}
