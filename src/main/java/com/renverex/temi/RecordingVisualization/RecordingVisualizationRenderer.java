package com.renverex.temi.RecordingVisualization;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import androidx.collection.CircularArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a scrolling audio level waveform as a filled band, mirrored above and below the horizontal
 * centre line.
 */
public class RecordingVisualizationRenderer implements GLSurfaceView.Renderer {
    private final float[] MODEL_MATRIX = new float[16];
    private final float[] VIEW_MATRIX = new float[16];
    private final float[] PROJECTION_MATRIX = new float[16];
    private final float[] MVP_MATRIX = new float[16];
    private final float[] VIEW_MODEL_MATRIX = new float[16];

    private final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;        \n"
                    + "attribute vec4 a_Position;     \n"
                    + "void main()                    \n"
                    + "{                              \n"
                    + "   gl_Position = u_MVPMatrix   \n"
                    + "               * a_Position;   \n"
                    + "}                              \n";

    private final String FRAGMENT_SHADER =
            "precision mediump float;         \n"
                    + "uniform vec4 v_Color;          \n"
                    + "void main()                    \n"
                    + "{                              \n"
                    + "   gl_FragColor = v_Color;     \n"
                    + "}                              \n";

    private final int NUM_BYTES_IN_FLOAT = 4;
    /**
     * Stride of one vertex: two floats (x, y) of 4 bytes each.
     */
    private final int NUM_BYTES_PER_VERTEX = 8;
    private final int MAX_FRAMES = 1024;

    private float[] backgroundColor = {
            0.2901961f,
            0.5647059f,
            0.8862745f,
            1.0f};
    private float maxAudioValue = 0.0f;
    private boolean backgroundColorShouldUpdate = false;
    private int positionHandle;
    private int mvpMatrixHandle;
    private int colorHandle;
    /**
     * Each sample writes 4 floats, so the 2048 floats fit 512 samples exactly.
     */
    private float[] triangleVerticesData = new float[2 * MAX_FRAMES]; // x, y, x, y, ...
    private FloatBuffer triangleVertices;
    private int numDataPoints = 0;
    private float[] strokeColor = { 1.0f, 1.0f, 1.0f, 0.0f };
    private CircularArray<Double> audioDataArray;

    public RecordingVisualizationRenderer() {
        triangleVertices = ByteBuffer.allocateDirect(triangleVerticesData.length * NUM_BYTES_IN_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The direct buffer is what GL reads vertices from; put advances the position, so it is
        // reset to 0.
        triangleVertices.put(triangleVerticesData).position(0);

        audioDataArray = new CircularArray<>(MAX_FRAMES);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface comes with a new GL context, so the current background colour is applied
        // again here.
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);

        setupCamera();

        int vertexShaderHandle = getVertexShaderHandle();
        int fragmentShaderHandle = getFragmentShaderHandle();

        int programHandle = GLES20.glCreateProgram();

        if (programHandle != 0)  {
            // Bind the vertex shader to a program object.
            GLES20.glAttachShader(programHandle, vertexShaderHandle);

            // Bind the fragment shader to the program object.
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);

            // Bind attributes
            GLES20.glBindAttribLocation(programHandle, 0, "a_Position");

            // Link the two shaders together into a program.
            GLES20.glLinkProgram(programHandle);

            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program.
            if (linkStatus[0] == 0)
            {
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        // Set program handles. These will later be used to pass in values to the program.
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
        // a_Position was bound to location 0 before linking, so a successful link yields 0 here.
        positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
        colorHandle = GLES20.glGetUniformLocation(programHandle, "v_Color");

        GLES20.glUseProgram(programHandle);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        final float left = -1.0f;
        final float right = 1.0f;
        final float bottom = -1.0f;
        final float top = 1.0f;
        final float near = 1.0f;
        final float far = 10.0f;

        // The frustum ignores width and height, so the waveform stretches with the view's aspect
        // ratio.
        Matrix.frustumM(PROJECTION_MATRIX, 0, left, right, bottom, top, near, far);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // GL calls need the GL thread's context, so setBackgroundColor only stores the colour and
        // raises this flag; the colour is applied on the next frame.
        if (backgroundColorShouldUpdate) {
            backgroundColorShouldUpdate = false;
            GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        }

        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        Matrix.setIdentityM(MODEL_MATRIX, 0);
        // translateM and scaleM post-multiply, so a vertex is scaled first and then shifted: x' =
        // x / 256 - 1, which maps sample index 0..511 to -1..about 1.
        Matrix.translateM(MODEL_MATRIX, 0, -1.0f, 0.0f, 0.0f);
        // maxAudioValue only ever grows, so the vertical scale never expands back. With a peak of
        // 750, the row height is 1000 and a value of 500 maps to 0.5.
        float maxRowHeight = 250.0f + maxAudioValue;
        float xScale = 1.0f / 256.0f;
        float yScale = 1.0f / maxRowHeight;
        Matrix.scaleM(MODEL_MATRIX, 0, xScale, yScale, 1.0f);

        // The whole array is copied every frame, so samples added since the last frame are drawn.
        // Floats past numDataPoints are stale but not drawn.
        triangleVertices.put(triangleVerticesData).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, NUM_BYTES_PER_VERTEX, triangleVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glUniform4f(colorHandle, strokeColor[0], strokeColor[1], strokeColor[2], strokeColor[3]);

        // Draw the waveform, then mirror it around the x axis and draw it again.
        drawVisualization();
        // Rotating 180 degrees about the x axis flips y, and the vertices are at z = 0, so the
        // second draw mirrors the band below the axis.
        Matrix.rotateM(MODEL_MATRIX, 0, 180.0f,  1f, 0f, 0f);
        drawVisualization();
    }

    /**
     * Tells the background the color to change to.
     */
    public void setBackgroundColor(float[] updatedBackgroundColor) {
        backgroundColor = updatedBackgroundColor;
        backgroundColorShouldUpdate = true;
    }

    public void setStrokeColor(float[] updatedStrokeColor) {
        strokeColor = updatedStrokeColor;
    }

    public synchronized void addRecordingData(double newData) {
        // Caps the window at 511 samples: once it is full, the oldest sample is dropped before the
        // new one is added.
        boolean arrayIsMaxSize = audioDataArray.size() + 1 >= 512;
        if (arrayIsMaxSize) {
            audioDataArray.popFirst();
        }
        audioDataArray.addLast(newData);

        // Every sample rebuilds all the vertices, because each remaining sample shifts one index
        // to the left.
        buildVertsArray();
    }

    /**
     * Compiles the vertex shader.
     * @return handle to the vertex shader.
     */
    private int getVertexShaderHandle() {
        // Returns 0 if the shader cannot be created or fails to compile.
        int shaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);

        if (shaderHandle != 0) {
            // Pass in the shader source.
            GLES20.glShaderSource(shaderHandle, VERTEX_SHADER);

            // Compile the shader.
            GLES20.glCompileShader(shaderHandle);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }

        return shaderHandle;
    }

    private int getFragmentShaderHandle() {
        int shaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

        if (shaderHandle != 0) {
            // Pass in the shader source.
            GLES20.glShaderSource(shaderHandle, FRAGMENT_SHADER);

            // Compile the shader.
            GLES20.glCompileShader(shaderHandle);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }

        return shaderHandle;
    }

    private void drawVisualization() {
        Matrix.multiplyMM(VIEW_MODEL_MATRIX, 0, VIEW_MATRIX, 0, MODEL_MATRIX, 0);
        Matrix.multiplyMM(MVP_MATRIX, 0, PROJECTION_MATRIX, 0, VIEW_MODEL_MATRIX, 0);

        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, MVP_MATRIX, 0);
        // Each sample has two vertices (its value and 0), so the triangle strip fills the area
        // between the curve and the axis.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, numDataPoints * 2);
    }

    private void buildVertsArray() {
        int maxPointsToDisplayOnScreen = 512;
        numDataPoints = Math.min(audioDataArray.size(), maxPointsToDisplayOnScreen);

        for (int audioDataIndex = 0; audioDataIndex < numDataPoints; audioDataIndex++) {
            float audioDataVal = audioDataArray.get(audioDataIndex).floatValue();
            if (maxAudioValue < audioDataVal) {
                maxAudioValue = audioDataVal;
            }

            // The largest index is 510 * 4 + 3 = 2043, which stays inside the 2048-float array.
            int bufferIndex = audioDataIndex * 4; // 4 floats representing x / y coordinates for 2 vertices on each iteration
            triangleVerticesData[bufferIndex]     = audioDataIndex * 1.0f;
            // A floor of 25 keeps a visible band during silence.
            triangleVerticesData[bufferIndex + 1] = Math.max(audioDataVal, 25.0f);
            triangleVerticesData[bufferIndex + 2] = audioDataIndex * 1.0f;
            triangleVerticesData[bufferIndex + 3] = 0.0f;
        }
    }

    /**
     * Use glLookAt to setup the camera.
     */
    private void setupCamera() {
        // Position the eye in front of the origin.
        final float eyeX = 0.0f;
        final float eyeY = 0.0f;
        // Just beyond the near plane at 1.0, so z = 0 geometry is not clipped, and with a ±1
        // frustum, world x and y map almost 1:1 to the screen.
        final float eyeZ = 1.000001f;

        // We are looking toward the distance
        final float lookX = 0.0f;
        final float lookY = 0.0f;
        final float lookZ = -1.0f;

        // Set our up vector. This is where our head would be pointing were we holding the camera.
        final float upX = 0.0f;
        final float upY = 1.0f;
        final float upZ = 0.0f;

        // Set the view matrix. This matrix can be said to represent the camera position.
        Matrix.setLookAtM(VIEW_MATRIX, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
    }
}
