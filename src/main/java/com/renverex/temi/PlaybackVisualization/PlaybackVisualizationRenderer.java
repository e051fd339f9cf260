/*
 * Draws an audio file's loudness as a mirrored OpenGL ES 2.0 triangle strip that slides under a
 * fixed position indicator, and lets the user scrub and fling through it to seek an AudioPlayer.
 * setFilePath starts a background thread that decodes the file with MediaExtractor and MediaCodec,
 * reduces each run of decoded 16-bit values to one RMS column of four floats, and copies finished
 * columns into triangleVerticesData in batches. The GL thread's onDrawFrame reads that array under
 * triangleVerticesDataSemaphore, so the decoder and the renderer never touch it at the same time.
 * While idle the strip follows the player's position; scrollVisualization and flingVisualization
 * move currentScrubbingPosition instead, and endScrubbing turns it back into a seek. Progress and
 * failures reach JavaScript as events addressed to viewId.
 */
package com.renverex.temi.PlaybackVisualization;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.renverex.mobileapps.audioplayer.AudioPlayer;
import com.renverex.mobileapps.audioplayer.AudioPlayerModule;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * The GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame repeatedly on
 * its GL thread; the public setters and the scroll and fling methods are called from other
 * threads.
 */
public class PlaybackVisualizationRenderer implements GLSurfaceView.Renderer {
	/**
	 * Column-major 4x4 matrices in the layout android.opengl.Matrix uses: MODEL is rebuilt every
	 * frame, VIEW is set once in setupCamera, PROJECTION in onSurfaceChanged, and MVP is scratch
	 * space overwritten by every drawVisualization call and by the position indicator.
	 */
	private final float[] MODEL_MATRIX = new float[16];
	private final float[] VIEW_MATRIX = new float[16];
	private final float[] PROJECTION_MATRIX = new float[16];
	private final float[] MVP_MATRIX = new float[16]; /* Allocate storage for the final combined matrix. This will be passed into the shader program. */
	private final float[] VIEW_MODEL_MATRIX = new float[16];

	private int positionHandle; /* This will be used to pass in the model position information. */
	private int colorHandle;
	private int mvpMatrixHandle;

	/**
	 * Only two components per vertex are supplied, so GL fills in z = 0 and w = 1 before the MVP
	 * multiply.
	 */
	private final String VERTEX_SHADER =
		"uniform mat4 u_MVPMatrix;        \n"
		+ "attribute vec4 a_Position;     \n"
		+ "void main()                    \n"
		+ "{                              \n"
		+ "   gl_Position = u_MVPMatrix   \n"
		+ "               * a_Position;   \n"
		+ "}                              \n";

	/**
	 * Every fragment gets the single uniform color, so each draw call paints one flat color set
	 * through colorHandle.
	 */
	private final String FRAGMENT_SHADER = "precision mediump float;         \n"
		+ "uniform vec4 v_Color;          \n"
		+ "void main()                    \n"
		+ "{                              \n"
		+ "   gl_FragColor = v_Color;     \n"
		+ "}                              \n";

	private AudioPlayer player;
	private PositionIndicator positionIndicator;
	private FloatBuffer triangleVertices;

	private static final int NUM_BYTES_IN_FLOAT = 4;
	/**
	 * Each vertex is an (x, y) float pair, giving an 8-byte stride for glVertexAttribPointer.
	 */
	private static final int NUM_BYTES_PER_VERTEX = 2 * NUM_BYTES_IN_FLOAT;
	/**
	 * Count of RMS columns ready to draw; drawVisualization draws two vertices per column.
	 */
	private int numDataPoints;

	/**
	 * Column i occupies four floats, (i, rms) then (i, 0), a top and a bottom vertex, so
	 * consecutive columns form a triangle strip. Shared with the loader thread and guarded by
	 * triangleVerticesDataSemaphore.
	 */
	private float[] triangleVerticesData;

	/**
	 * Columns drawn per second of audio; chosen by duration in
	 * initializePrivateDataBasedOnDuration.
	 */
	private int samplesPerSecond;
	/**
	 * Model-space width of one column, used both in the model matrix scale and to turn column
	 * indices into scroll positions.
	 */
	private float xScale;

	/**
	 * Scroll position at the end of the audio, duration * samplesPerSecond * xScale; for example
	 * 60 s at 50 columns and 0.01 gives 30.
	 */
	private float maxXLocation;
	private Thread loadingAudioThread;
	private ReactContext reactContext;
	private int viewId;
	private String filePath;
	private final float RADIUS = 0.02f;
	private final int VERTICES_PER_SAMPLE = 4;
	/**
	 * Dividing y by the 16-bit maximum maps a full-scale RMS to 1; the minimum, about 327.67,
	 * keeps silent stretches visible as a thin band.
	 */
	private final float MAX_AUDIO_VALUE = Short.MAX_VALUE;
	private final float MIN_AUDIO_VALUE = 0.01f * Short.MAX_VALUE;
	private final double MICROSECONDS_IN_SECOND = 1000000;
	/**
	 * Number of decode loop iterations between batched copies into triangleVerticesData.
	 */
	private final int BUFFER_UPDATE_INTERVAL = 25;
	/**
	 * A fling stops once the absolute velocity drops below this value.
	 */
	private final int MINIMUM_POINTS_PER_SECOND_TO_CONTINUE_FLINGING = 10;
	private final float SCALING_VISUALIZATION_FACTOR = 2.5f;
	private float[] backgroundColor = new float[] {0.2901961f, 0.5647059f, 0.8862745f, 1.0f};
	private float[] windowColor;
	/**
	 * Dividing the millisecond clock by 100 gives 100 ms buckets; fling progress events go out at
	 * most once per bucket change.
	 */
	private int flingUpdateMilliDelay = 100;

	private boolean buildVersionLessThanLollipop;

	private float[] strokeColor;
	/**
	 * Model-space x of the point under the indicator, clamped to 0..maxXLocation by every scroll
	 * and fling step.
	 */
	private float currentScrubbingPosition;
	private float currentVelocity;
	private float audioXPosition;
	/**
	 * Fling tuning: velocity divisor for each step's distance and divisor for each step's speed
	 * loss, both set per duration tier.
	 */
	private int xDistanceDeltaFactor;
	private int xSpeedDecayFactor;
	private boolean backgroundColorShouldUpdate;
	private boolean isFlinging;
	private boolean isScrolling;
	private Handler flingingHandler;
	private long previousFlingUpdateTime;
	/**
	 * One permit, so it acts as a mutex between the loader thread and the GL thread.
	 */
	private Semaphore triangleVerticesDataSemaphore;

	/**
	 * Takes the player from the AudioPlayerModule native module and starts with empty vertex data,
	 * so frames drawn before any audio loads draw zero vertices; strokeWidth is only passed on to
	 * PositionIndicator.
	 */
	public PlaybackVisualizationRenderer(float strokeWidth, ReactContext reactContext) {
		this.reactContext = reactContext;
		this.player = reactContext.getNativeModule(AudioPlayerModule.class).player;

		backgroundColorShouldUpdate = false;
		numDataPoints = 0;
		strokeColor = new float[] {1.0f, 1.0f, 1.0f, 0.0f};
		audioXPosition = 0;
		currentScrubbingPosition = 0;
		positionIndicator = new PositionIndicator(RADIUS, strokeWidth);
		triangleVerticesData = new float[0];
		triangleVertices = ByteBuffer.allocateDirect(triangleVerticesData.length * NUM_BYTES_IN_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		triangleVerticesDataSemaphore = new Semaphore(1);
		// Before Lollipop, MediaCodec buffers are reached through the arrays from getInputBuffers
		// and getOutputBuffers; later versions use getInputBuffer and getOutputBuffer by index.
		buildVersionLessThanLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
		isFlinging = false;
		isScrolling = false;
	}

	/**
	 * Each call stops the previous loading thread and starts a new one; set viewId first so an
	 * early failure event is addressed to this view.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		if (loadingAudioThread != null) {
			loadingAudioThread.interrupt();
		}
		loadAudioInBackgroundThread();
	}

	/**
	 * Rebuilds all GL state whenever the surface is created: camera, both shaders, a linked
	 * program with a_Position bound to attribute 0, and the three handles the draw code uses.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		/* Setup camera */
		setupCamera();

		/* Get vertex shader */
		int vertexShaderHandle = getVertexShaderHandle();

		/* Get fragment shader */
		int fragmentShaderHandle = getFragmentShaderHandle();

		/* Create full shader program */
		int programHandle = GLES20.glCreateProgram();

		if (programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShaderHandle);	// Bind vertex shader to the program
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);	// Bind fragment shader to the program

			// An attribute binding only takes effect at link time, so it must come before
			// glLinkProgram.
			GLES20.glBindAttribLocation(programHandle, 0, "a_Position");	// Bind positions to program
			GLES20.glLinkProgram(programHandle);					// Link shaders

			/* Get the link status, if it fails delete the handle to the program */
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

			// On a failed link programHandle becomes 0, and the handle lookups and glUseProgram
			// below still run with it.
			if (linkStatus[0] == 0) {
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}

		mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
		colorHandle = GLES20.glGetUniformLocation(programHandle, "v_Color");

		/* Tell OpenGL to use this program */
		GLES20.glUseProgram(programHandle);
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		final float near = 1.0f;
		final float far = 10.0f;

		final float left = -1.0f;
		final float right = 1.0f;	
		final float bottom = -1.0f;
		final float top = 1.0f;

		// With the eye about 1.000001 in front of z = 0 and the near plane at 1, x and y in -1..1
		// on the z = 0 plane fill nearly the whole viewport; the fixed left and right ignore the
		// aspect ratio, so x stretches with the view width.
		Matrix.frustumM(PROJECTION_MATRIX, 0, left, right, bottom, top, near, far);
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		// glClearColor state persists between frames, so it is only reset when a setter has
		// flagged a new color; the call has to happen here because GL calls belong on the GL
		// thread.
		if (backgroundColorShouldUpdate) {
			backgroundColorShouldUpdate = false;
			GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
		}
		// Redraw background color
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		Matrix.setIdentityM(MODEL_MATRIX, 0);

		// While idle the strip follows playback: 12 s at 50 columns per second and xScale 0.01
		// gives 6.0. Copying it into currentScrubbingPosition makes a later scroll start from the
		// playing position.
		if (!isScrolling && !isFlinging) {
			audioXPosition = (float) player.currentPositionInSeconds() * samplesPerSecond * xScale;
			currentScrubbingPosition = audioXPosition;
		}
		float translationX = -currentScrubbingPosition;
		// translateM then scaleM composes T * S, so a vertex is scaled first and then shifted: x
		// becomes i * xScale - position, which puts the column at the current position at x = 0
		// under the indicator.
		Matrix.translateM(MODEL_MATRIX, 0, translationX, 0, 0);
		Matrix.scaleM(MODEL_MATRIX, 0, xScale, 1.0f / MAX_AUDIO_VALUE, 1.0f);

		/* Load the data */
		try {
			// Blocks while the loader thread is copying a batch into triangleVerticesData.
			triangleVerticesDataSemaphore.acquire();

			// put advances the buffer's position, so it is reset to 0 for GL to read from the
			// first vertex.
			triangleVertices.put(triangleVerticesData).position(0);

			GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, NUM_BYTES_PER_VERTEX, triangleVertices); 
			GLES20.glEnableVertexAttribArray(positionHandle);

			/* Set color for drawing the triangle */
			GLES20.glUniform4f(colorHandle, strokeColor[0], strokeColor[1], strokeColor[2], strokeColor[3]);

			/* Draw the bottom half triangle strip */
			drawVisualization();

			/* draw top half */
			Matrix.rotateM(MODEL_MATRIX, 0, 180.0f, 1.0f, 0.0f, 0.0f);
			// The 180-degree turn about the x axis negates y, so this second draw mirrors the
			// strip below the axis and each column appears as a symmetric bar.
			drawVisualization();

			// Identity again, so the indicator is drawn at the centre without the scroll offset or
			// scale.
			Matrix.setIdentityM(MODEL_MATRIX, 0);

			/* draw position indicator */
			positionIndicator.draw(MVP_MATRIX, VIEW_MATRIX, MODEL_MATRIX, PROJECTION_MATRIX, colorHandle, mvpMatrixHandle, positionHandle);
		}
		catch (InterruptedException e) {
			RaygunClient.send(e);
		}
		finally {
			triangleVerticesDataSemaphore.release();
		}
	}

	/**
	 * Only stores the color; the next onDrawFrame applies it on the GL thread.
	 */
	public void setBackgroundColor(float[] backgroundColor) {
		this.backgroundColor = backgroundColor;
		backgroundColorShouldUpdate = true;
	}

	public void setStrokeColor(float[] strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setPositionIndicatorColor(float[] color) {
		positionIndicator.setColor(color);
	}

	public void setWindowColor(float[] windowColor) {
		this.windowColor = windowColor;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/**
	 * Requires an earlier setFilePath call, since loadingAudioThread is null until then. The
	 * loader sees the interrupt at the top of each loop iteration or as an InterruptedException
	 * from the semaphore, and either stops loading.
	 */
	public void invalidateLoadingThread() {
		loadingAudioThread.interrupt();
	}

	/**
	 * Drops any pending fling steps, then moves the position by distance * xScale * 0.7: 100 at
	 * xScale 0.01 moves 0.7 units, 70 columns. isScrolling stops onDrawFrame from following the
	 * player until endScrubbing.
	 */
	public void scrollVisualization(float distance) {
		if (isFlinging) {
			flingingHandler.removeCallbacksAndMessages(null);
			isFlinging = false;
		}
		float scrollScalingFactor = .7f;
		distance *= xScale * scrollScalingFactor;
		isScrolling = true;
		currentScrubbingPosition += distance;
		currentScrubbingPosition = Math.min(Math.max(currentScrubbingPosition, 0), maxXLocation);
		dispatchOnScrubbing();
	}

	public void flingVisualization(float velocity) {
		// The Handler is bound to the calling thread's Looper, so this must be called on a Looper
		// thread, and the fling steps run there.
		flingingHandler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Every 30 ms step moves by velocity / xDistanceDeltaFactor scaled by xScale and
				// then loses 1 / xSpeedDecayFactor of the velocity: 1000 with factors 17 and 7 at
				// xScale 0.01 moves 0.588 units back and leaves about 857.1. The subtraction means
				// a positive velocity moves toward the start.
				float dX = currentVelocity / xDistanceDeltaFactor;
				currentScrubbingPosition -= dX * xScale;
				currentScrubbingPosition = Math.min(Math.max(currentScrubbingPosition, 0), maxXLocation);
				currentVelocity -= currentVelocity / xSpeedDecayFactor;
				dispatchWhileFling();
				if (Math.abs(currentVelocity) < MINIMUM_POINTS_PER_SECOND_TO_CONTINUE_FLINGING || currentScrubbingPosition == 0 || currentScrubbingPosition == maxXLocation) {
					// isFlinging is cleared before endScrubbing because endScrubbing does nothing
					// while it is set.
					isFlinging = false;
					endScrubbing();
				}
				else {
					flingingHandler.postDelayed(this, 30);
				}
			}
		};

		// Seeds the 100 ms bucket so the first step sends no event if it lands in the same bucket.
		previousFlingUpdateTime = System.currentTimeMillis() / flingUpdateMilliDelay;
		isFlinging = true;
		currentVelocity = velocity;
		flingingHandler.post(runnable);
	}

	public void endScrubbing() {
		if (!isFlinging) {
			isScrolling = false;
			// Maps the position back to time in proportion: position 15 of 30 with a duration of
			// 60 seeks to 30, in whatever unit getDuration uses; 0 before any audio has loaded.
			player.seek(maxXLocation > 0 ? (currentScrubbingPosition * player.getDuration()) / maxXLocation : 0.0);
			dispatchOnScrubbingEnded();
		}
	}

	private void loadAudioInBackgroundThread() {
		loadingAudioThread = new Thread(new Runnable() {
			public void run() {
				// Each failure path below sends onInitializeAudioFailed and leaves numDataPoints
				// at 0, so nothing is drawn.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

				File file = new File(filePath);
				if (!file.isFile()) {
					dispatchOnInitializeAudioFailed();
					numDataPoints = 0;
					return;
				}

				Pair<MediaExtractor, FileInputStream> mediaExtractorPair = getMediaExtractor(filePath);
				if (mediaExtractorPair == null) {
					dispatchOnInitializeAudioFailed();
					numDataPoints = 0;
					return;
				}
				MediaExtractor mediaExtractor = mediaExtractorPair.first;
				if (mediaExtractor == null) {
					dispatchOnInitializeAudioFailed();
					numDataPoints = 0;
					return;
				}

				MediaCodec mediaCodec = null;
				try {
					// Only track 0 is read and decoded.
					mediaExtractor.selectTrack(0);
					MediaFormat inputFormat = mediaExtractor.getTrackFormat(0);

					// KEY_DURATION is in microseconds; it is converted to seconds here.
					double duration = inputFormat.getLong(MediaFormat.KEY_DURATION) / MICROSECONDS_IN_SECOND;
					/* Calculate the distance between samples. */
					initializePrivateDataBasedOnDuration(duration);
					// Decoded values per column, counting every channel: a 44100 Hz stereo file at
					// 50 columns per second gives 1764.
					float sampleStep = (float)inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) * inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) / samplesPerSecond;
					mediaCodec = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)); 
					mediaCodec.configure(inputFormat, null, null, 0);
					mediaCodec.start();

					ByteBuffer[] codecInputBuffers = null;
					ByteBuffer[] codecOutputBuffers = null;

					if (buildVersionLessThanLollipop) {
						codecInputBuffers = mediaCodec.getInputBuffers();
						codecOutputBuffers = mediaCodec.getOutputBuffers();
					}

					/* Decode audio file entirely. */
					boolean doneSubmittingInput = false;
					int currentDataIndex = 0;
					int previousDataIndex = 0;
					/* Array index of the last element written into result. */
					int lastWrittenIndex = 0;
					int numberOfSamplesInCurrentDataPoint = 0;
					float currentDataPointSquaredSum = 0;
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					// Same length as triangleVerticesData, which holds ten seconds of columns
					// beyond the reported duration as slack.
					float[] result = new float[triangleVerticesData.length];

					int buffersSinceLastPush = 0;
					// Each pass feeds at most one input buffer and drains at most one output
					// buffer, waiting up to 10 ms (10000 microseconds) for it.
					while (true) {
						if (Thread.currentThread().isInterrupted()) {
							return;
						}

						if (!doneSubmittingInput) {
							doneSubmittingInput = pushAudioDataIntoInputBuffer(mediaExtractor, mediaCodec, codecInputBuffers);
						}

						int res = mediaCodec.dequeueOutputBuffer(info, 10000);
						if (res >= 0) {
							ByteBuffer codecOutputBuffer = buildVersionLessThanLollipop ? codecOutputBuffers[res] : mediaCodec.getOutputBuffer(res);
							int outputSize = info.size;
							codecOutputBuffer.position(info.offset);
							codecOutputBuffer.limit(info.offset + outputSize);

							if (codecOutputBuffer.limit() > 0) {
								while(codecOutputBuffer.hasRemaining()) {
									int currentValue = codecOutputBuffer.getShort();
									currentDataPointSquaredSum += currentValue * currentValue;
									numberOfSamplesInCurrentDataPoint++;

									// A column is finished when the count reaches the truncated
									// sampleStep; its squared sum is divided by that count,
									// square-rooted, scaled by 2.5 and floored at
									// MIN_AUDIO_VALUE, then written as (index, value, index, 0).
									if (numberOfSamplesInCurrentDataPoint == (int) sampleStep) {
										currentDataPointSquaredSum /= numberOfSamplesInCurrentDataPoint;
										double rms = SCALING_VISUALIZATION_FACTOR * Math.sqrt(currentDataPointSquaredSum);
										result[currentDataIndex * VERTICES_PER_SAMPLE] = currentDataIndex;
										result[(currentDataIndex * VERTICES_PER_SAMPLE) + 1] = (float)Math.max(rms, MIN_AUDIO_VALUE);
										result[(currentDataIndex * VERTICES_PER_SAMPLE) + 2] = currentDataIndex;
										lastWrittenIndex = (currentDataIndex * VERTICES_PER_SAMPLE) + 3;
										result[lastWrittenIndex] = 0;

										currentDataIndex++;
										numberOfSamplesInCurrentDataPoint = 0;
										currentDataPointSquaredSum = 0;
									}
								}
							}

							// The output buffer must go back to the codec, or decoding stalls once
							// all of its buffers are held.
							mediaCodec.releaseOutputBuffer(res, false);
							// End of stream: the last range is copied before leaving the loop,
							// since the interval check below is skipped.
							if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
								pushAudioDataIntoTriangleVerticesData(previousDataIndex, lastWrittenIndex, currentDataIndex, result);
								break;
							}
						} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && buildVersionLessThanLollipop) {
							// Before Lollipop the codec can replace its output buffer array, so it
							// is fetched again.
							codecOutputBuffers = mediaCodec.getOutputBuffers();
						}

						// Every 25 passes the range written since the last copy is published;
						// previousDataIndex then holds the last copied index, so the next copy
						// begins just after it.
						if (buffersSinceLastPush == BUFFER_UPDATE_INTERVAL) {
							pushAudioDataIntoTriangleVerticesData(previousDataIndex, lastWrittenIndex, currentDataIndex, result);
							previousDataIndex = lastWrittenIndex;
							buffersSinceLastPush = 0;
						}
						buffersSinceLastPush++;
					}

					// Runs only when the loop ends normally.
					numDataPoints = currentDataIndex;
				} 
				catch (InterruptedException e) {
					/* Loading was cancelled. */
				}
				catch (Exception e) {
					// CodecException exists only from Lollipop on, hence the version check before
					// the cast; its diagnostics go to Raygun as custom data.
					if (!buildVersionLessThanLollipop && e instanceof MediaCodec.CodecException) {
						MediaCodec.CodecException codecEx = (MediaCodec.CodecException)e;
						Map userSuppliedData = new HashMap();
						userSuppliedData.put("diagnosticInfo", codecEx.getDiagnosticInfo());
						userSuppliedData.put("errorCode", codecEx.getErrorCode());
						userSuppliedData.put("isRecoverable", codecEx.isRecoverable());
						userSuppliedData.put("isTransient", codecEx.isTransient());

						RaygunClient.send(codecEx, new ArrayList<String>(), userSuppliedData);
					}
					else {
						RaygunClient.send(e);
					}
						
					Crashlytics.logException(e);
					dispatchOnInitializeAudioFailed();
				} 
				finally {
					// The codec and the extractor are released and any fallback stream is closed
					// whatever the outcome of decoding.
					if (mediaCodec != null) {
						mediaCodec.release();
					}
					mediaExtractor.release();
					if (mediaExtractorPair.second != null) {
						try {
							mediaExtractorPair.second.close();
						}
						catch (Exception e) {
							RaygunClient.send(e);
						}
					}
				}
			}
		});
		loadingAudioThread.start();
	}


	/**
	 * Waits up to 10 ms for a free input buffer and returns false without consuming anything if
	 * none is ready. When readSampleData returns -1 it queues an empty end-of-stream buffer and
	 * returns true, so the caller stops feeding.
	 */
	private boolean pushAudioDataIntoInputBuffer(MediaExtractor mediaExtractor, MediaCodec mediaCodec, ByteBuffer[] codecInputBuffers) {
		boolean doneFlag = false;
		int inputBufIndex = mediaCodec.dequeueInputBuffer(10000);
		if (inputBufIndex >= 0) {
			ByteBuffer inputBuffer = buildVersionLessThanLollipop ? codecInputBuffers[inputBufIndex] : mediaCodec.getInputBuffer(inputBufIndex);
			// Only in versions less than lollipop is this necessary
			if (buildVersionLessThanLollipop) {
				inputBuffer.position(0); 
			}
			int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
			if (sampleSize == -1) {
				doneFlag = true;
				mediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 10000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			} else {
				mediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, 10000, 0);
				mediaExtractor.advance();
			}
		}

		return doneFlag;
	}

	/**
	 * Copies result from just after the first argument up to and including the second into
	 * triangleVerticesData, then sets numDataPoints to the third, all under the semaphore so the
	 * renderer never sees the count ahead of the data; 0 and 7 copy elements 1 to 7.
	 */
	private void pushAudioDataIntoTriangleVerticesData(int previousDataIndex, int lastWrittenIndex, int currentDataIndex, float[] result) throws InterruptedException {
		triangleVerticesDataSemaphore.acquire();
		// Element 0 is never copied, but it is column 0's x coordinate, which is 0 and already
		// held by the fresh array.
		for (int i = previousDataIndex + 1; i <= lastWrittenIndex; i++) {
			triangleVerticesData[i] = result[i];
		}
		numDataPoints = currentDataIndex;
		triangleVerticesDataSemaphore.release();
	}

	/**
	 * Tries the path first and falls back to a file descriptor from a FileInputStream. The stream
	 * is returned so the caller can close it after releasing the extractor, and it is null when
	 * the path worked; null is returned only when both attempts fail.
	 */
	private Pair<MediaExtractor, FileInputStream> getMediaExtractor(String filePath) {
		MediaExtractor mediaExtractor = null;
		FileInputStream fileInputStream = null;

		try {
			mediaExtractor = new MediaExtractor();
			mediaExtractor.setDataSource(filePath);
		}
		catch (IOException e) {
			mediaExtractor.release();
			mediaExtractor = null;
		}

		if (mediaExtractor == null) {
			// Fall back to opening the file through a file descriptor
			try {
				File file = new File(filePath);
				fileInputStream = new FileInputStream(file);
				FileDescriptor fileDescriptor = fileInputStream.getFD();

				mediaExtractor = new MediaExtractor();
				mediaExtractor.setDataSource(fileDescriptor);
			}
			catch (IOException e) {
				RaygunClient.send(e);
				if (mediaExtractor != null) {
					mediaExtractor.release();
				}
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					}
					catch (IOException closeException) {
						RaygunClient.send(closeException);
					}
				}
				return null;
			}

		}

		return new Pair<>(mediaExtractor, fileInputStream);
	}

	/**
	 * Tiers by duration in seconds: under 5, 20 and 40 minutes, then longer, with coarser columns
	 * as files get longer. For 120 s: 50 columns * 4 floats = 200 per second, 200 * 120 + 2000 =
	 * 26000 floats, and maxXLocation = 120 * 50 * 0.01 = 60.
	 */
	private void initializePrivateDataBasedOnDuration(double duration) throws InterruptedException {
		if (duration < 5 * 60) {
			samplesPerSecond = 50;
			xScale = .01f;
			xDistanceDeltaFactor = 17;
			xSpeedDecayFactor = 7;
		} 
		else if (duration < 20 * 60) {
			samplesPerSecond = 20;
			xScale = .005f;
			xDistanceDeltaFactor = 15;
			xSpeedDecayFactor = 8;
		}
		else if (duration < 40 * 60) {
			samplesPerSecond = 10;
			xScale = .01f;
			xDistanceDeltaFactor = 8;
			xSpeedDecayFactor = 12;
		} 
		else {
			samplesPerSecond = 8;
			xScale = .005f;
			xDistanceDeltaFactor = 4;
			xSpeedDecayFactor = 15;
		}

		int numArrayElementsPerSecond = samplesPerSecond * VERTICES_PER_SAMPLE;
		int triangleVerticesDataLength = (int)(numArrayElementsPerSecond * duration + 10 * numArrayElementsPerSecond);
		// The array, its buffer and the count are replaced together under the semaphore, so a
		// frame never puts the new array into the old buffer or draws more columns than it holds.
		triangleVerticesDataSemaphore.acquire();
		triangleVerticesData = new float[triangleVerticesDataLength];
		triangleVertices = ByteBuffer.allocateDirect(triangleVerticesData.length * NUM_BYTES_IN_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		triangleVertices.put(triangleVerticesData).position(0);
		numDataPoints = 0;
		triangleVerticesDataSemaphore.release();
		maxXLocation = (float)duration * samplesPerSecond * xScale;
	}

	/**
	 * Returns 0 when the shader cannot be created or fails to compile.
	 */
	private int getVertexShaderHandle() {
		int vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);

		if (vertexShaderHandle != 0) {
			/* Pass in the shader source. */
			GLES20.glShaderSource(vertexShaderHandle, VERTEX_SHADER);								

			/* Compile the shader. */
			GLES20.glCompileShader(vertexShaderHandle);	

			/* Get the compilation status. */
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(vertexShaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			if (compileStatus[0] == 0) {

				/* If the compilation failed, delete the shader. */
				GLES20.glDeleteShader(vertexShaderHandle);
				vertexShaderHandle = 0;
			}
		}

		return vertexShaderHandle;
	}

	/**
	 * Returns 0 when the shader cannot be created or fails to compile.
	 */
	private int getFragmentShaderHandle() {
		int fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

		if (fragmentShaderHandle != 0) {
			/* Pass in the shader source. */
			GLES20.glShaderSource(fragmentShaderHandle, FRAGMENT_SHADER);
			/* Compile the shader. */
			GLES20.glCompileShader(fragmentShaderHandle);
			/* Get the compilation status. */
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(fragmentShaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			if (compileStatus[0] == 0) {

				/* If the compilation failed, delete the shader. */
				GLES20.glDeleteShader(fragmentShaderHandle);
				fragmentShaderHandle = 0;
			}
		}

		return fragmentShaderHandle;
	}


	/**
	 * Builds MVP = PROJECTION * VIEW * MODEL from the current MODEL_MATRIX, so callers set the
	 * model matrix first; it draws numDataPoints * 2 vertices, two per column.
	 */
	private void drawVisualization() {        
		Matrix.multiplyMM(VIEW_MODEL_MATRIX, 0, VIEW_MATRIX, 0, MODEL_MATRIX, 0);        
		Matrix.multiplyMM(MVP_MATRIX, 0, PROJECTION_MATRIX, 0, VIEW_MODEL_MATRIX, 0);                 
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, MVP_MATRIX, 0);  
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, numDataPoints * 2);
	}  

	private void setupCamera() {
		/* Position the eye in front of the origin. */
		final float eyeX = 0.0f;
		final float eyeY = 0.0f;
		// Just over one unit in front, so the z = 0 plane lies slightly past the projection's near
		// plane at 1.0 and is not clipped.
		final float eyeZ = 1.000001f;

		/* We are looking toward the distance */
		final float lookX = 0.0f;
		final float lookY = 0.0f;
		final float lookZ = -1.0f;

		/* Set our up to be the y axis */
		final float upX = 0.0f;
		final float upY = 1.0f;
		final float upZ = 0.0f;

		/* Set the view matrix. */
		Matrix.setLookAtM(VIEW_MATRIX, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
	}

	private void dispatchOnInitializeAudioFailed() {
		reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, "onInitializeAudioFailed", null);
	}

	private void dispatchOnScrubbing() {
		WritableMap map = Arguments.createMap();
		// Same proportional mapping as endScrubbing, with 0 sent while maxXLocation is 0 before
		// any audio has loaded.
		double toBeSent = maxXLocation > 0 ? (currentScrubbingPosition * player.getDuration()) / maxXLocation : 0.0;
		map.putDouble("currentTime", toBeSent);
		reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, "onScrubbing", map);
	}

	private void dispatchOnScrubbingEnded() {
		reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, "onScrubbingEnded", null);
	}

	private void dispatchWhileFling() {
		WritableMap map = Arguments.createMap();
		double toBeSent = maxXLocation > 0 ? (currentScrubbingPosition * player.getDuration()) / maxXLocation : 0.0;
		long currentUpdateTime = System.currentTimeMillis() / flingUpdateMilliDelay;
		// Sends only when the 100 ms bucket has changed since the last call; with 30 ms steps that
		// is about one event every three or four steps.
		if (currentUpdateTime != previousFlingUpdateTime) {
			map.putDouble("currentTime", toBeSent);
			reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, "onScrubbing", map);
		}
		previousFlingUpdateTime = currentUpdateTime;
	}
}
