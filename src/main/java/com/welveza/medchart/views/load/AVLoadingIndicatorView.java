package com.welveza.medchart.views.load;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载指示器：三个依次放大缩小的圆点，{@link #show()} 显示并开始动画，{@link #hide()} 隐藏并停止
 */
public class AVLoadingIndicatorView extends View {

  private static final long PERIOD_MS = 750;
  private static final int DOT_COUNT = 3;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean animating;

  public AVLoadingIndicatorView(Context context) {
    this(context, null);
  }

  public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setColor(Color.rgb(0x3F, 0x8C, 0xE8));
    animating = getVisibility() == VISIBLE;
  }

  public void show() {
    setVisibility(VISIBLE);
    animating = true;
    invalidate();
  }

  public void hide() {
    animating = false;
    setVisibility(GONE);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int size = (int) (24 * getResources().getDisplayMetrics().density);
    setMeasuredDimension(resolveSize(size * 2, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float cellWidth = getWidth() / (float) DOT_COUNT;
    float maxRadius = Math.min(cellWidth, getHeight()) / 3f;
    long now = SystemClock.uptimeMillis();
    for (int i = 0; i < DOT_COUNT; i++) {
      // Each dot is a third of a period behind the previous one.
      float phase = ((now + i * PERIOD_MS / DOT_COUNT) % PERIOD_MS) / (float) PERIOD_MS;
      float scale = 0.4f + 0.6f * Math.abs(1f - 2f * phase);
      canvas.drawCircle(cellWidth * (i + 0.5f), getHeight() / 2f, maxRadius * scale, paint);
    }
    if (animating) {
      postInvalidateOnAnimation();
    }
  }
}
