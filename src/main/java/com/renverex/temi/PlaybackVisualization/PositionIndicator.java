package com.renverex.temi.PlaybackVisualization;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This class draws the center line down the middle of the audio visualization
 */
public class PositionIndicator
{
    private final int NUM_BYTES_PER_FLOAT = 4;
    private final int POINTS_PER_VERTEX = 2;
    private final int NUMBER_CIRCLE_POINTS = 30;
    private final float BASE_BAR_WIDTH = .002f;
    private float[] color;
    private int verticalBarVertexCount;
    private float barWidth;
    private float radius;
    private FloatBuffer verticalBarVertexBuffer;
    private ByteBuffer circleByteBuffer;
    private float bottomCircleOffsetCenter;
    private float topCircleOffsetCenter;
    private final float[] viewModelMatrix = new float[16];

    /**
     * Both the radius and the bar width are scaled by the stroke width. Example: radius 0.02
     * and stroke width 2 give radius 0.04 and width 0.004.
     */
    public PositionIndicator(float radius, float strokeWidth) {
        this.radius = radius * strokeWidth;
        this.barWidth = BASE_BAR_WIDTH * strokeWidth;

        initializeVerticalBarBuffer();
        initializeCircleBuffer();
    }

    /**
     * mvpMatrix and modelMatrix are overwritten; drawCircle resets modelMatrix, so callers
     * must not rely on its contents after this.
     */
    public void draw(
        float[] mvpMatrix,
        float[] viewMatrix, float[] modelMatrix, float[] projectionMatrix,
        int mColorHandle, int mMatrixHandle, int mPositionHandle)
    {
        // Set the color for drawing
        GLES20.glUniform4f(
            mColorHandle,
            color[0], color[1], color[2], color[3]
        );

        // Perform any needed transformations
        Matrix.multiplyMM(
            viewModelMatrix, 0,
            viewMatrix, 0, modelMatrix, 0
        );

        Matrix.multiplyMM(
            mvpMatrix, 0,
            projectionMatrix, 0, viewModelMatrix, 0
        );

        // Draw the vertical bar
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mvpMatrix, 0);
        drawVerticalBar(mPositionHandle);

        // Draw the top circle
        drawCircle(
            mPositionHandle, circleByteBuffer, topCircleOffsetCenter,
            mvpMatrix, viewMatrix, modelMatrix, projectionMatrix, mMatrixHandle
        );

        // Draw the bottom circle
        drawCircle(
            mPositionHandle, circleByteBuffer, bottomCircleOffsetCenter,
            mvpMatrix, viewMatrix, modelMatrix, projectionMatrix, mMatrixHandle
        );
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    private void initializeVerticalBarBuffer() {
        // Five vertices; the triangle strip only needs the first four, because the fifth forms a
        // zero-area triangle.
        float vertices[] = new float[10];
        vertices[0] = -barWidth; vertices[1] = 1f;
        vertices[2] = -barWidth; vertices[3] = -1f;
        vertices[4] = barWidth; vertices[5] = -1f;
        vertices[6] = barWidth; vertices[7] = 1f;
        vertices[8] = -barWidth; vertices[9] = 1f;

        verticalBarVertexCount = vertices.length / POINTS_PER_VERTEX;

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                vertices.length * NUM_BYTES_PER_FLOAT
        );
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        verticalBarVertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        verticalBarVertexBuffer.put(vertices);
        // set the buffer to read the first coordinate
        ((Buffer) verticalBarVertexBuffer).position(0);
    }

    private void drawVerticalBar(int mPositionHandle) {
        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, POINTS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                POINTS_PER_VERTEX * NUM_BYTES_PER_FLOAT, verticalBarVertexBuffer);

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Draw the shape
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, verticalBarVertexCount);
    }

    private void initializeCircleBuffer() {
        // Puts each circle's center one radius inside the top and bottom edges so the circles stay
        // inside the bar's range.
        bottomCircleOffsetCenter = -1.0f + radius;
        topCircleOffsetCenter = 1.0f - radius;

        // Holds 30 vertices: one center vertex and 29 rim vertices.
        float coords[] = new float[NUMBER_CIRCLE_POINTS * POINTS_PER_VERTEX];
        int coordsIndex = 0;

        // Center vertex for triangle fan
        coords[coordsIndex++] = 0.0f;
        coords[coordsIndex++] = 0.0f;

        // Outer vertices, with the last one repeating the first to close the fan
        for (int i = 0; i < NUMBER_CIRCLE_POINTS - 1; i++) {
            // Dividing by 28 over 29 steps makes the last rim vertex land at 2π, matching the
            // first and closing the fan.
            float percent = (i / (float) (NUMBER_CIRCLE_POINTS - 2));
            float rad = (float) (percent * 2.0f * Math.PI);
            float outerX = (float) (radius * Math.cos(rad));
            float outerY = (float) (radius * Math.sin(rad));

            coords[coordsIndex++] = outerX;
            coords[coordsIndex++] = outerY;
        }

        // initialize vertex byte buffer for shape coordinates
        circleByteBuffer = ByteBuffer.allocateDirect(
            // (# of coordinate values * 4 bytes per float)
            coords.length * NUM_BYTES_PER_FLOAT
        );
        // use the device hardware's native byte order
        circleByteBuffer.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        FloatBuffer circleVertexBuffer = circleByteBuffer.asFloatBuffer();

        // add the coordinates to the FloatBuffer
        circleVertexBuffer.put(coords);

        ((Buffer) circleVertexBuffer).position(0);
    }

    private void drawCircle(
        int mPositionHandle, ByteBuffer vertexBuffer, float offset, float[] mvpMatrix,
        float[] viewMatrix, float[] modelMatrix, float[] projectionMatrix, int mMatrixHandle)
    {
        // Adjust the flatness using the scale matrix to make more like an ellipse
        float adjustedFlatness = .4f;

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, adjustedFlatness, 1, 1);
        Matrix.translateM(modelMatrix, 0, modelMatrix, 0, 0, offset, 0);

        // Perform any needed transformations
        Matrix.multiplyMM(
            viewModelMatrix, 0,
            viewMatrix, 0, modelMatrix, 0
        );

        Matrix.multiplyMM(
            mvpMatrix, 0,
            projectionMatrix, 0, viewModelMatrix, 0
        );

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mvpMatrix, 0);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, 2,
                GLES20.GL_FLOAT, false,
                2 * NUM_BYTES_PER_FLOAT, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Draw the circle using a triangle fan
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_FAN, 0,
            NUMBER_CIRCLE_POINTS
        );
    }
}
