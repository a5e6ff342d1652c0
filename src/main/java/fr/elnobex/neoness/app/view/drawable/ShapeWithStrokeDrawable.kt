/*
 * Draws a shape twice on the same canvas: first filled, then outlined with a stroke paint copied
 * from the fill paint. Before filling, the shape is resized to the right and bottom of the canvas
 * clip bounds. The stroke pass runs after a matrix is applied that pulls the drawing inward by
 * half the stroke width on every side.
 */
package fr.elnobex.neoness.app.view.drawable

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape

class ShapeWithStrokeDrawable(shape: Shape, fillColor: Int, strokeColor: Int, strokeWidth: Float) :
    ShapeDrawable(shape) {
    /**
     * This reuses the drawable's own paint, so the paint passed to onDraw is ignored. Alpha is
     * forced to 255 after the color is set, which drops any transparency in fillColor.
     */
    private val fillPaint: Paint = paint.apply {
        color = fillColor
        alpha = 255
    }
    /**
     * The stroke paint starts as a copy of the fill settings and is then turned into an opaque
     * outline.
     */
    private val strokePaint: Paint = Paint(fillPaint).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
        color = strokeColor
        alpha = 255
    }

    override fun onDraw(shape: Shape?, canvas: Canvas?, paint: Paint?) {
        shape?.run {
            val right = canvas?.clipBounds?.right?.toFloat() ?: 0F
            val bottom = canvas?.clipBounds?.bottom?.toFloat() ?: 0F
            // For example, a stroke width of 4 gives an offset of 2, so a 100x50 area maps onto
            // 2..98 by 2..48. If the canvas is null, both right and bottom fall back to 0.
            val offset = strokePaint.strokeWidth / 2

            resize(right, bottom)
            draw(canvas, fillPaint)
            // Shrink by half the stroke width so the stroke stays inside the bounds
            val matrix = Matrix().apply {
                setRectToRect(
                    RectF(0F, 0F, right, bottom),
                    RectF(
                        offset,
                        offset,
                        right - offset,
                        bottom - offset
                    ),
                    Matrix.ScaleToFit.FILL
                )
            }
            canvas?.concat(matrix)
            draw(canvas, strokePaint)
        }
    }
}
