/*
 * Interpolator that swings along a sine wave with the given number of cycles, scaled by (1 -
 * input) so each swing is smaller than the last and the output ends at 0 when input reaches 1.
 */
package com.drarorel.dossier.followup.interpolator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;

/**
 * 振幅逐渐衰减至停止的循环插值器
 */

public class StopCycleInterpolator extends CycleInterpolator
{
    private float cycles;
    
    public StopCycleInterpolator(float cycles)
    {
        super(cycles);
        this.cycles = cycles;
    }
    
    public StopCycleInterpolator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Reads android:cycles from the XML attributes, defaulting to 1, then recycles the
        // TypedArray as the framework requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.cycles});
        this.cycles = a.getFloat(0, 1.0f);
        a.recycle();
    }
    
    /**
     * Example with cycles 1: input 0.25 gives sin(π/2) × 0.75 = 0.75; inputs 0 and 1 both give 0.
     */
    @Override
    public float getInterpolation(float input)
    {
        //y = (1 - x) * sin(2 * π * cycles * x)
        return (float) Math.sin(2 * cycles * Math.PI * input) * (1.0f - input);
    }
    
}
