/*
 * Draws a wheel as wide as the view, with eighteen 20-degree wedges labelled by cycling through
 * five sample entries and a gradient hub at the centre, and turns it as a finger drags around the
 * centre. Rotation is kept as a count of whole slices plus a fraction, which getPieRotation and
 * setPieRotation merge into one angle in degrees. A touch-down restores the angle saved at the
 * last touch-up, and each move sets it to that angle plus the degrees swept since the touch began.
 * draw requests another frame every time, so changes appear without further calls.
 */
package com.daldanix.core.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class WeeboView extends View {

	/**
	 * Text sizes are in pixels. gradientPaint gets its shader only in onSizeChanged, because the
	 * gradient depends on the size.
	 */
	private void prime() {
		strokePaint = new Paint();
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);

		selectedPaint = new Paint();
		selectedPaint.setColor(Color.LTGRAY);
		
		gradientPaint = new Paint();
   
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(26);
		mTextPaint.setColor(0xFF888888);

		debugPaint = new TextPaint();
		debugPaint.setTextSize(26);
		debugPaint.setColor(Color.RED);


		TestSliceData[] subsliceArray = new TestSliceData[] {
			new TestSliceData("One sub"),
			new TestSliceData("Two subs"),
			new TestSliceData("Three subs"),
			new TestSliceData("Four subs"),
			new TestSliceData("Full navy")
		};


		sliceData = new TestSliceData[] {
			new TestSliceData("A partridge in a pear tree"),
			new TestSliceData("Two turtle doves"),
			new TestSliceData("Three french hens", subsliceArray),
			new TestSliceData("Four calling birds"),
			new TestSliceData("Five gold rings")
		};

		// The first entry starts selected, so every wedge that shows it is shaded in draw.
		selectedSliceData = sliceData[0];
	}



	public WeeboView(final Context context) {
		super(context);
		prime();
	}

	public WeeboView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		prime();
	}

	public WeeboView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		prime();
	}



	/**
	 * Bounds whose centre is used when turning touches into angles.
	 */
	RectF mPieBounds;
	TextPaint mTextPaint;
	TextPaint debugPaint;
	PointF m_locationBegan;

	Paint strokePaint, fillPaint, selectedPaint, gradientPaint;
	WeeboSliceData sliceData[];

	int radius;
	WeeboSliceData selectedSliceData;
	float sizeRadius, sizeRadiusInner;






	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		 // Only the width sets the size. For w = 601, radius is 300, the wheel spans 600 pixels
		 // square from the top-left corner, and the hub radius is 100.
		 radius = w / 2;

		mPieBounds = new RectF(0, 0, radius * 2, radius * 2);
		sizeRadius = radius;
		sizeRadiusInner = sizeRadius/3;

		gradientPaint.setShader(new LinearGradient(0, 0, 0, sizeRadiusInner * 2, Color.BLUE, Color.GREEN, Shader.TileMode.MIRROR));

	}





	/**
	 * These are inner, non-static classes, so a slice's label reads the outer view's text paint
	 * and sizes.
	 */
	abstract class WeeboSliceData {
		abstract String title();
		abstract boolean hasSubslices();
		abstract StaticLayout text();
	}

	/**
	 * A null subslice array means no subslices, and the label layout is built once and cached.
	 */
	class TestSliceData extends WeeboSliceData {
		public TestSliceData(final String title) {
			m_title = title;
			m_subslices = null;
		}

		public TestSliceData(final String title, final TestSliceData[] subslices) {
			m_title = title;
			m_subslices = subslices;
		}

		String title() {
			return m_title;
		}

		boolean hasSubslices() {
			return m_subslices != null;
		}

		String m_title;
		StaticLayout mTextLayout;
		TestSliceData[] m_subslices;

		StaticLayout text() {
			if (mTextLayout == null) {
				String text = title();

				if (hasSubslices()) {
					text += ">";
				}

				// The width is the ring between hub and rim less 20, so radius 300 gives 300 - 100
				// - 20 = 180 pixels. Because the layout is cached, it keeps that width after later
				// size changes. The trailing > marks entries with subslices.
				mTextLayout = new StaticLayout(
					text,
					mTextPaint,
					(int)(sizeRadius - sizeRadiusInner) - 20,
					Layout.Alignment.ALIGN_NORMAL,
					1,
					0,
					false
				);
			}

			return mTextLayout;
		}
	}





	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);	

		// Until onSizeChanged has run, radius is 0 and the sizes and shader are unset, so nothing
		// is drawn.
		if (radius <= 0) {
			return;
		}

		canvas.drawCircle(sizeRadius, sizeRadius, sizeRadius, fillPaint);
		canvas.drawCircle(sizeRadius, sizeRadius, sizeRadius, strokePaint);

		int i = 0;


		// The slice count picks the entry for the first wedge, and its large starting value keeps
		// this remainder non-negative.
		i = pieRotationSlices % sliceData.length;
		String locationDebugText = "r:" + pieRotationFraction + " t:" + i;
		canvas.drawText(locationDebugText, 30, 30, debugPaint);

		// There are eighteen rays, at fraction + 10, + 30, ... + 350 degrees. The entry at angle a
		// is (a - 10 - R) / 20 modulo five, with R from getPieRotation, so raising R moves labels
		// clockwise.
		for (double sliceAngle = pieRotationFraction + 10; sliceAngle < pieRotationFraction + 360; sliceAngle += 20) {
			WeeboSliceData slice = sliceData[i];

			double outsideX = sizeRadius + Math.cos(Math.toRadians(sliceAngle)) * sizeRadius;
			float outsideXf = (float)outsideX;

			double outsideY = sizeRadius + Math.sin(Math.toRadians(sliceAngle)) * sizeRadius;
			float outsideYf = (float)outsideY;

			canvas.drawLine(sizeRadius, sizeRadius, outsideXf, outsideYf, strokePaint);

			if (slice == selectedSliceData) {
				canvas.drawArc(0, 0, sizeRadius * 2, sizeRadius * 2, (float)sliceAngle, 20, true, selectedPaint);
			}


			canvas.save();

			// The label is anchored on the rim at the wedge's middle, ten degrees past its ray.
			double textLocationX = sizeRadius * 1 + Math.cos(Math.toRadians(sliceAngle + 10)) * sizeRadius;
			float textLocationXf = (float) textLocationX;
			double textLocationY = sizeRadius * 1 + Math.sin(Math.toRadians(sliceAngle + 10)) * sizeRadius;
			float textLocationYf = (float) textLocationY;
			StaticLayout textLayout = slice.text();

			canvas.translate(textLocationXf, textLocationYf);

			// Turning by the angle plus 180 points the text's baseline from the rim toward the
			// centre. The shift then moves the text 10 pixels inward and centres it vertically on
			// the wedge's bisector.
			canvas.rotate((float)sliceAngle + 10 + 180);
			canvas.translate(10, -textLayout.getHeight()/2);

			
			textLayout.draw(canvas);

			canvas.restore();

			i++;

			if (i >= sliceData.length) {
				i = 0;
			}
		}

		canvas.drawCircle(sizeRadius, sizeRadius, sizeRadiusInner, gradientPaint);
		canvas.drawCircle(sizeRadius, sizeRadius, sizeRadiusInner, strokePaint);

		// Animate
		invalidate();
	}


	private double pieRotationFraction = 0;
	/**
	 * The count starts at Integer.MAX_VALUE / 40 = 53687091, which gives an initial getPieRotation
	 * of -1073741820. The product in getPieRotation is int arithmetic, exact while the count stays
	 * at most 107374182.
	 */
	private int pieRotationSlices = Integer.MAX_VALUE/40;

	public double getPieRotation() {
		// Each slice counted starts draw one label further on, turning the labels back 20 degrees,
		// so slices count against the fraction, as shiftPieRotation carries them.
		return pieRotationFraction - pieRotationSlices * 20;
	}

	/**
	 * Set the angle of rotation of the pie chart.
	 * @param pieRotation the rotation angle in degrees
	 */
	public void setPieRotation(final double pieRotation) {
		// Shifting by current minus target lands exactly on the target: from 50, setting 80 shifts
		// by -30.
		shiftPieRotation(getPieRotation() - pieRotation);
	}

	public void shiftPieRotation(final double delta) {
		 // Lowering the fraction by delta lowers getPieRotation by delta, and whole 20-degree
		 // steps past ±20 move into the slice count. For fraction 5 and delta 30, the fraction
		 // becomes -25, then -5 with one more slice.
		 pieRotationFraction -= delta;

		if (pieRotationFraction >= 20 || pieRotationFraction <= -20) {
			if (delta > 0) {
				while (pieRotationFraction <= -20) {
					pieRotationSlices++;

					pieRotationFraction += 20;
				}
			} else if (delta < 0) {
				while (pieRotationFraction >= 20) {
					pieRotationSlices--;

					pieRotationFraction -= 20;
				}
			}
		}
	}

	public static final int FLING_VELOCITY_DOWNSCALE = 4;

	private GestureDetector mDetector;

	private ValueAnimator mScrollAnimator;

	private Scroller mScroller;

	/** The rotation in degrees when the last touch ended; the wheel starts at getPieRotation(). */
	double m_currentAngle = getPieRotation();

	/**
	 * Returns the scroll vector's length, signed by its dot product with (-y, x), the
	 * perpendicular to the touch offset. At offset (1, 0) a motion of (0, 5) gives +5, and motion
	 * straight along the offset gives 0.
	 */
	private static float vectorToScalarScroll(final float dx, final float dy, final float x, final float y) {
		// get the length of the vector
		float l = (float)Math.sqrt(dx * dx + dy * dy);

		// decide if the scalar should be negative or positive by finding
		// the dot product of the vector perpendicular to (x,y).
		float crossX = -y;
		float crossY =  x;

		float dot = (crossX * dx + crossY * dy);
		float sign = Math.signum(dot);

		return l * sign;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(final MotionEvent e) {
			// Returning true claims the gesture, so the detector goes on to report scrolls.
			return true;
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			final double start = Math.atan2(e1.getY() - mPieBounds.centerY(), e1.getX() - mPieBounds.centerX());
			final double current = Math.atan2(e2.getY() - mPieBounds.centerY(), e2.getX() - mPieBounds.centerX());

			double diff = current - start;

			shiftPieRotation((int)diff);
			return true;
		}
	}

	private void onScrollFinished() {
	}

	/**
	 * While the scroller runs, its current y is applied as the absolute rotation in degrees. Once
	 * it finishes, the animator is cancelled on API 11 and later and onScrollFinished is called.
	 */
	private void tickScrollAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.computeScrollOffset();

			setPieRotation(mScroller.getCurrY());
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				mScrollAnimator.cancel();
			}

			onScrollFinished();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// updateRotation reads this point, so a move or up needs this down first.
				this.m_locationBegan = new PointF(ev.getX(), ev.getY());

				// Restores the angle saved at the last touch-up.
				this.setPieRotation(m_currentAngle);

				break;
			}
			case MotionEvent.ACTION_UP: {
				this.m_currentAngle = this.updateRotation(new PointF(ev.getX(), ev.getY()));

				break;
			}
			case MotionEvent.ACTION_MOVE:

				// Setting the angle shifts by the change since the last move.
				double rotation = this.updateRotation(new PointF(ev.getX(), ev.getY()));
				this.setPieRotation(rotation);
				break;
		}

		return true;
	}


	/**
	 * Returns m_currentAngle plus the degrees swept since the touch began, measured around
	 * mPieBounds' centre at (radius, radius), the wheel's centre.
	 */
	double updateRotation(final PointF p) {
		// Screen y grows downward, so a positive difference is a clockwise sweep. With the centre
		// at (300, 300), going from (600, 300) to (300, 600) adds 90 degrees.
		final double start = Math.atan2(m_locationBegan.y - mPieBounds.centerY(), m_locationBegan.x - mPieBounds.centerX());
		final double current = Math.atan2(p.y - mPieBounds.centerY(), p.x - mPieBounds.centerX());

		return m_currentAngle + Math.toDegrees(current - start);
	}
}
