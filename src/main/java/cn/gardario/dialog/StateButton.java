/*
 * A Button that swaps its look from a ButtonStyle on touch: press down calls applyNormal and
 * release calls applyPressed. onTouch always returns false, so the button's own click handling
 * still runs. With no style set, touches change nothing.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class StateButton
        extends Button
        implements View.OnTouchListener {
    protected ButtonStyle style;

    public StateButton(Context context) {
        super(context);

        setOnTouchListener(this);
        setBackgroundDrawable(null);
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
        // A null style clears the background and turns off the touch swap.
        setBackgroundDrawable(style == null ? null : style.normalBackground);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.style == null) {
            return false;
        }
        // Returning false leaves the event to the button, so click listeners still fire.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.style.applyNormal(this);
                break;
            case MotionEvent.ACTION_UP:
                this.style.applyPressed(this);
        }
        return false;
    }
}
