/*
 * Paints a radial gradient around a centre point read from XML attributes, clear near the centre
 * and dark further out. Every constructor chains to the three-argument one, which reads the centre
 * and then builds the shader once in init. onDraw only fills a circle with that shader.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.Util;

public class GradientBackgroundView extends View
{
    /**
     * Centre in pixels, taken from the first two attributes of the GradientBackgroundView
     * styleable; each is 0 when unset.
     */
    private int centerX,centerY;
    private int radius;
    Shader gradientShader;
    private Paint paint;
    private Context context;
    
    /**
     * Never assigned, so it keeps the int default of 0, which is a fully transparent colour in
     * ARGB.
     */
    int Color0;
    int Color1=0x33000000,
            Color2=0x66000000,
            Color3=0x99000000,
            Color4=0xe5000000;
    public GradientBackgroundView(Context context)
    {
        this(context, null);
    }

    public GradientBackgroundView(Context context,AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GradientBackgroundView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);         
        
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientBackgroundView);
        centerX = a.getDimensionPixelOffset(0, 0);
        centerY =  a.getDimensionPixelOffset(1, 0);
        a.recycle();    
        
        init();
    }    
    
    private void init()
    {
        int height = Util.getHeight(context);
        int width = Util.getWidth(context);
        
        // The radius is the diagonal of the size that Util reports. For example, 1080 by 1920
        // gives sqrt(4852800) ≈ 2202, so from a centre inside that area the circle reaches every
        // corner of it.
        radius = (int) Math.sqrt(Math.pow(height, 2) + Math.pow(width, 2));
        
        // With null positions, the 12 colours are spread evenly over the radius. The first two
        // stops are transparent, Color3 sits at 2/11, and Color4 runs from 3/11 to the edge.
        gradientShader = new RadialGradient(centerX, centerY, radius,
        		new int[] {Color0, Color0, Color3,Color4,Color4,Color4,Color4,Color4,Color4,Color4,Color4,Color4},null, Shader.TileMode.REPEAT);

        paint = new Paint();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setShader(gradientShader);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

}
