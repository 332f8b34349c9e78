/*
 * Shows a camera stream inside an inflated layout. JPEG frames, ARGB pixel arrays and thermal
 * frames become a bitmap that show_image paints onto one SurfaceView. H.264 and H.265 frames go to
 * a MediaCodec that renders into a second SurfaceView. Every input path records the image size,
 * then calc_rect fits it into the size stored by onLayout, applying zoom, aspect ratio and pan,
 * and the mask overlay follows that rectangle. JPEG frames can pass through a timed playback
 * buffer that a Handler runnable drains when arrival jitter is detected. Touches pan and
 * pinch-zoom the picture and report clicks and swipes to a listener.
 */
package com.obnolor.ipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolor.rcipcam.IR_FRAME;
import com.obnolor.rcipcam.RCIPCam;
import com.obnolor.rcipcam.VIDEO_FRAME;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class IPCamVideoView extends LinearLayout implements View.OnTouchListener {
	/**
	 * TYPE_NORMAL draws frames as delivered. TYPE_ROTATED_CYCLE turns each JPEG by the
	 * accelerometer angle and crops it to a circle; it also locks zoom and aspect settings.
	 */
	public static final int TYPE_NORMAL					= 0;
	public static final int TYPE_ROTATED_CYCLE			= 1;

	/**
	 * Palette ids accepted by set_ir_disp_mode (0 to 10) and branched on in GrayToPseColor.
	 */
	private static final int IR_COLOR_MAVERICK		= 0;
	private static final int IR_COLOR_PSEUDO1		= 1;
	private static final int IR_COLOR_PSEUDO2		= 2;
	private static final int IR_COLOR_METAl1		= 3;
	private static final int IR_COLOR_METAl2		= 4;
	private static final int IR_COLOR_RAINBOW1		= 5;
	private static final int IR_COLOR_RAINBOW2		= 6;
	private static final int IR_COLOR_RAINBOW3		= 7;
	private static final int IR_COLOR_ZHOU			= 8;
	private static final int IR_COLOR_NING			= 9;
	private static final int IR_COLOR_GRAY			= 10;

	/**
	 * Selects which overlay set_state puts on the status ImageView.
	 */
	public enum STATE {
		PLAYING,
		PAUSING,
		BUFFING,
	};
	
	/**
	 * Receives the gestures that onTouch recognises when the finger lifts.
	 */
	public interface IPCamVideoView_Listener {
		public enum TOUCH_EVENT {
			CLICK,
			MOVE_UP,
			MOVE_DOWN,
			MOVE_LEFT,
			MOVE_RIGHT,
		};

		public void on_touch_event(TOUCH_EVENT event);
	};
	 
	/**
	 * Bounds for set_zoom and pinch zoom. MAX_ZOOM can be changed through set_max_zoom.
	 */
	private static final float MIN_ZOOM = 1f;  
	private float MAX_ZOOM = 4f;  

	// The 3 states (events) which the user is trying to perform  
	private static final int NONE = 0;  
	private static final int DRAG = 1;  
	private static final int ZOOM = 2;  

	/** 屏蔽区域 **/
	private int m_mask_left			= 0;
	/**
	 * Mask edges as percentages (0 to 100) of the displayed image rectangle, converted to pixels
	 * by calc_mask_rect. The defaults cover the whole image.
	 */
	private int m_mask_top			= 0;
	private int m_mask_right		= 100;
	private int m_mask_bottom		= 100;

	/**
	 * Holder of the surface that show_image paints bitmaps on; the next holder is the output
	 * surface handed to MediaCodec.
	 */
	private SurfaceHolder m_surface_holder			= null;
	private SurfaceHolder m_surface_holder_hard		= null;
	/**
	 * True while MediaCodec renders into the hardware surface. In that mode show_image is skipped,
	 * and calc_rect moves the hardware view instead.
	 */
	private boolean m_hard_decode					= false;
	private boolean m_mirror						= false;
	/**
	 * Last accepted rotation angle in degrees, kept so small accelerometer noise does not make the
	 * circle jitter.
	 */
	private double m_last_angle						= 0;

	/**
	 * Size the decoder was configured with. Zero means no working decoder, so the next compressed
	 * frame rebuilds one.
	 */
	private int m_codec_width						= 0;
	private int m_codec_height						= 0;
	private MediaCodec m_decoder					= null;
	/**
	 * Compressed frames waiting for a decoder input buffer. The next list holds input buffer
	 * indices the async callback reported while no frame was waiting.
	 */
	private ArrayList<VIDEO_FRAME> m_vf_list		= new ArrayList<VIDEO_FRAME>();
	private ArrayList<Integer> m_in_buffer_index_list	= new ArrayList<Integer>();
	/**
	 * Latest key frame, kept so get_bitmap can produce a still image while hardware decoding
	 * leaves m_bitmap null.
	 */
	private VIDEO_FRAME m_key_vf					= null;
	/**
	 * Wall-clock base for the timestamps queued with each input buffer.
	 */
	private long m_start_tick;

	/**
	 * Jitter buffer: frames collect in the "in" list, then are moved as a batch to the "out" list
	 * and shown one by one at m_show_interval.
	 */
	private ArrayList<VIDEO_FRAME> m_show_vf_buffer_in	= new ArrayList<VIDEO_FRAME>();
	private ArrayList<VIDEO_FRAME> m_show_vf_buffer_out	= new ArrayList<VIDEO_FRAME>();
	private final int VF_BUFFER_DISABLED			= 0;
	private final int VF_BUFFER_IN					= (VF_BUFFER_DISABLED + 1);
	private final int VF_BUFFER_OUT					= (VF_BUFFER_IN + 1);
	/**
	 * Stays DISABLED until set_image detects jitter. After that, only clear returns it to
	 * DISABLED.
	 */
	private int m_show_vf_buffer_state				= VF_BUFFER_DISABLED;
	private long m_show_interval					= 0;
	private long m_last_show_ms						= 0;
	/**
	 * Delay the jitter buffer holds frames before playing them. Zero stops set_image from ever
	 * entering buffer mode.
	 */
	private int m_auto_buffer_ms					= 400;
	private Handler m_show_handler					= new Handler();
	/**
	 * Polls every millisecond on m_show_handler until clear removes it. In the IN state it waits
	 * until the oldest queued frame is m_auto_buffer_ms old, then plays the batch. In the OUT
	 * state it shows one frame per interval and refills from the "in" list when "out" runs dry.
	 */
	private Runnable m_show_runnable				= new Runnable() {
		@Override
		public void run() {
			long ms = System.currentTimeMillis();
			if (m_show_vf_buffer_state == VF_BUFFER_IN) {
				if (!m_show_vf_buffer_in.isEmpty()) {
					VIDEO_FRAME vf = m_show_vf_buffer_in.get(0);
					if (ms - vf.ms >= m_auto_buffer_ms) {
						m_show_vf_buffer_out.addAll(m_show_vf_buffer_in);
						m_show_vf_buffer_in.clear();
						// Spreads the batch over the time it took to collect, e.g. 8 frames whose
						// oldest is 400 ms old give one frame every 50 ms. The division is safe
						// because the "in" list was just checked non-empty.
						m_show_interval = (ms - vf.ms) / m_show_vf_buffer_out.size();
						m_show_vf_buffer_state = VF_BUFFER_OUT;
						if (m_type == TYPE_NORMAL) {
							set_jpeg(vf.data);
						} else {
							set_rotated_cycle_jpeg(vf.data, vf.accel_x, vf.accel_y, vf.accel_z);
						}
						// The first frame of the batch is shown at once, so it is removed and
						// "out" keeps only frames still to play.
						m_show_vf_buffer_out.remove(0);
						m_last_show_ms = ms;
					}
				}
			} else if (m_show_vf_buffer_state == VF_BUFFER_OUT) {
				if (ms - m_last_show_ms >= m_show_interval) {
					if (m_show_vf_buffer_out.isEmpty()) {
						// Nothing is left to play and nothing new arrived, so the buffer falls
						// back to IN and builds up the full delay again.
						if (m_show_vf_buffer_in.isEmpty()) {
							m_show_vf_buffer_state = VF_BUFFER_IN;
							Log.e("vf", "empty");
						} else {
							VIDEO_FRAME vf = m_show_vf_buffer_in.get(0);
							m_show_vf_buffer_out.addAll(m_show_vf_buffer_in);
							m_show_vf_buffer_in.clear();
							// The new batch is spread over the configured delay instead of the
							// elapsed time, e.g. 400 ms over 5 frames gives 80 ms.
							m_show_interval = m_auto_buffer_ms / m_show_vf_buffer_out.size();
							if (m_type == TYPE_NORMAL) {
								set_jpeg(vf.data);
							} else {
								set_rotated_cycle_jpeg(vf.data, vf.accel_x, vf.accel_y, vf.accel_z);
							}
							m_show_vf_buffer_out.remove(0);
							m_last_show_ms = ms;
						}
					} else {
						VIDEO_FRAME vf = m_show_vf_buffer_out.get(0);
						if (m_type == TYPE_NORMAL) {
							set_jpeg(vf.data);
						} else {
							set_rotated_cycle_jpeg(vf.data, vf.accel_x, vf.accel_y, vf.accel_z);
						}
						m_show_vf_buffer_out.remove(0);
					}
					// Sets the reference for the next interval, whichever branch showed a frame.
					m_last_show_ms = ms;
				}
			}
			// Reposting here keeps the loop alive; clear is the only place that stops it.
			m_show_handler.postDelayed(m_show_runnable, 1);
		}
	};
	
	/**
	 * Wall time of the first frame, the last arrival time and the last device tick used to detect
	 * jitter. All are reset by clear.
	 */
	private long m_first_ms					= 0;
	private long m_last_ms					= 0;
	private int m_last_tick					= 0;

	/**
	 * Percent shifts of the per-frame temperature limits used by set_ir_frame, plus the palette id
	 * used when colouring thermal frames.
	 */
	int m_min_temp					= 0;
	int m_max_temp					= 0;
	int m_ir_disp_mode				= 0;
	private Bitmap m_pausing_logo	= null;
	private Bitmap[] m_buffing_logo	= null;
	private STATE m_state			= STATE.PLAYING;
	private int m_buffing_logo_offset	= 0;
	/**
	 * While the state is BUFFING, steps through the three loading images once per second. When the
	 * state changes, it stops rescheduling itself.
	 */
	private Runnable m_buffing_run	= new Runnable() {
		@Override
		public void run() {
			if (m_state == STATE.BUFFING) {
				m_buffing_logo_offset++;
				if (m_buffing_logo_offset >= m_buffing_logo.length) {
					m_buffing_logo_offset = 0;
				}
				m_imageview_status.setImageBitmap(m_buffing_logo[m_buffing_logo_offset]);
				m_imageview_status.setVisibility(View.VISIBLE);

				// A new Handler binds to the calling thread's looper, and postAtTime uses the
				// uptime clock, so the next step comes one second later.
				Handler handler = new Handler();  
			    handler.postAtTime(m_buffing_run, SystemClock.uptimeMillis() + 1000);
			}
		}
	};

	/**
	 * Degrees applied to every decoded JPEG or pixel bitmap and added to the rotated-cycle angle.
	 * Changes take effect on the next frame.
	 */
	private float m_degree					= 0;
	private boolean m_keep_image_radio		= true;
    /**
     * Fills the view around the image on each show_image.
     */
    public int BackgroudColor				= Color.GRAY;
	
	/**
	 * Frame drawn by show_image. In rotated-cycle mode it is a reused square canvas, and m_path
	 * holds the circle used to clip it.
	 */
	private Bitmap m_bitmap					= null;
	private Path m_path						= null;
	private Path m_border_path				= null;
	private Paint m_border_paint			= null;
	private IPCamVideoView_Listener m_listener	= null;
	private int m_type						= TYPE_NORMAL;

	private int m_surface_width				= 0;
	private int m_surface_height			= 0;
	private int m_image_width				= 0;
	private int m_image_height				= 0;
	/**
	 * Where the image is drawn in view pixels. Its right and bottom are inclusive, and it also
	 * serves as the pan reference for zoom and drag.
	 */
	private Rect m_dest_rect				= new Rect();
	private float m_zoom					= 1.0f;
	private float m_rotated_cycle_zoom		= 1.0f;
	/**
	 * Down position for click and swipe detection, and the previous move position for drag deltas.
	 */
	private PointF m_start_point			= new PointF();
	private PointF m_last_point				= new PointF();
	private float m_start_distance			= 0f;
	private int m_action					= NONE;

	private SurfaceView m_surfaceview_video	= null;
	private SurfaceView m_surfaceview_video_hard	= null;
	private ImageView m_imageview_status	= null;
	private ImageView m_imageview_mask		= null;
	
	/**
	 * Looks up the layout, view ids and drawables by name at run time, so the host package must
	 * provide ipcamvideoview with video, video_hard, status and mask, plus the start_play and
	 * loading_step1 to 3 images.
	 */
	public IPCamVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String package_name = context.getPackageName();
		inflater.inflate(getResources().getIdentifier("ipcamvideoview", "layout", package_name), this);  
		m_surfaceview_video = (SurfaceView)findViewById(getResources().getIdentifier("video", "id", package_name));
		m_surface_holder = m_surfaceview_video.getHolder();
		// Both surfaces use an alpha-capable 32-bit format.
		m_surface_holder.setFormat(PixelFormat.RGBA_8888);
		m_surfaceview_video_hard = (SurfaceView)findViewById(getResources().getIdentifier("video_hard", "id", package_name));
		m_surface_holder_hard = m_surfaceview_video_hard.getHolder();
		m_surface_holder_hard.setFormat(PixelFormat.RGBA_8888);

		// The layout itself listens, so gestures anywhere over the inflated children reach
		// onTouch.
		setOnTouchListener(this);  

		m_imageview_status = (ImageView)findViewById(getResources().getIdentifier("status", "id", package_name));
		m_imageview_status.setVisibility(View.INVISIBLE);
		int drawable_id = getResources().getIdentifier("start_play", "drawable", package_name);
		m_pausing_logo = BitmapFactory.decodeResource(getResources(), drawable_id);
		// Three frames of the loading animation, cycled by m_buffing_run.
		m_buffing_logo = new Bitmap[3];
		drawable_id = getResources().getIdentifier("loading_step1", "drawable", package_name);
		m_buffing_logo[0] = BitmapFactory.decodeResource(getResources(), drawable_id);
		drawable_id = getResources().getIdentifier("loading_step2", "drawable", package_name);
		m_buffing_logo[1] = BitmapFactory.decodeResource(getResources(), drawable_id);
		drawable_id = getResources().getIdentifier("loading_step3", "drawable", package_name);
		m_buffing_logo[2] = BitmapFactory.decodeResource(getResources(), drawable_id);

		m_imageview_mask = (ImageView)findViewById(getResources().getIdentifier("mask", "id", package_name));
		// FIT_XY stretches the mask bitmap to whatever rectangle calc_mask_rect computes.
		m_imageview_mask.setScaleType(ImageView.ScaleType.FIT_XY);
        m_imageview_mask.setVisibility(View.INVISIBLE);
	}

	/**
	 * Ignored in rotated-cycle mode and below MIN_ZOOM. Lowering the limit below the current zoom
	 * clamps the zoom and relays out the picture immediately.
	 */
	public void set_max_zoom(float max_zoom) {
		if (m_type == TYPE_ROTATED_CYCLE) return;

		if (max_zoom < MIN_ZOOM) {
			return;
		}
		MAX_ZOOM = max_zoom;
		if (m_zoom > MAX_ZOOM) {
			m_zoom = MAX_ZOOM;
			calc_rect();
			if (!m_hard_decode) show_image();
		}
	}

	/**
	 * Out-of-range values are ignored, not clamped. The repaint is only needed in software mode,
	 * because calc_rect already repositions the hardware view.
	 */
	public void set_zoom(float zoom) {
		if (m_type == TYPE_ROTATED_CYCLE) return;

		if (zoom < MIN_ZOOM) {
			return;
		}
		if (zoom > MAX_ZOOM) {
			return;
		}
		if (zoom != m_zoom) {
			m_zoom = zoom;
			calc_rect();
			if (!m_hard_decode) show_image();
		}
	}

	/**
	 * Applies from the next rotated-cycle frame as an extra factor on the fill scale. There is no
	 * upper bound here.
	 */
	public void set_rotated_cycle_zoom(float zoom) {
		if (zoom < MIN_ZOOM) {
			return;
		}
		if (zoom != m_rotated_cycle_zoom) {
			m_rotated_cycle_zoom = zoom;
		}
	}

	/**
	 * The edges are percentages of the displayed image, so the mask follows zoom and pan through
	 * calc_mask_rect. A null bitmap hides the mask.
	 */
	public void set_mask(Bitmap bitmap, int left, int top, int right, int bottom) {
		if (bitmap != null) {
			m_mask_left = left;
			m_mask_top = top;
			m_mask_right = right;
			m_mask_bottom = bottom;
			calc_mask_rect();
			m_imageview_mask.setImageBitmap(bitmap);
			m_imageview_mask.setVisibility(View.VISIBLE);
		} else {
			m_imageview_mask.setImageBitmap(null);
			m_imageview_mask.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Read only by set_rotated_cycle_jpeg.
	 */
	public void set_mirror(boolean mirror) {
		m_mirror = mirror;
	}


    /**
     * Decodes a JPEG and turns it by the tilt taken from the accelerometer. It scales the result
     * to cover a square as wide as the view's shorter side and draws it into a black circle. It
     * also switches the view back from hardware decoding.
     */
    private void set_rotated_cycle_jpeg(byte[] data, int x, int y, int z) {
        if (data == null) return;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return;

        double ax = Double.valueOf(x);
        double ay = Double.valueOf(y);
        double az = Double.valueOf(z);
        // Pitch is atan(ay / sqrt(ax² + az²)) and roll is atan(ax / sqrt(ay² + az²)), both in
        // degrees. For x=0, y=1, z=1, pitch is 45 and roll is 0.
        double v1 = (ay / Math.sqrt(ax * ax + az * az));
        double pitc = (Math.atan(v1) * 180.0 / Math.PI);
        v1 = (ax / Math.sqrt(ay * ay + az * az));
        double roll = (Math.atan(v1) * 180.0 / Math.PI);
        // p shrinks as the roll grows, so dividing by p/90 enlarges the pitch-based angle. With
        // roll 0, p is 90 and d equals the pitch, e.g. 45.
        double p = 90 - (roll < 0 ? -roll : roll);
        double d = pitc / (p / 90);

        double angle = 0;
        // A negative z means the face points down, so the angle is reflected through 180 to keep
        // turning past ±90. It is then negated so the image counters the tilt.
        if (z < 0) {
            angle = 180 - d;
        } else {
            angle = d;
        }
        angle = -angle;

        // Two-degree dead band. With a last angle of 10, a new 11.5 stays at 10, while 12.5 is
        // adopted.
        if ((angle - m_last_angle) > 2 || (angle - m_last_angle) < -2) {
            m_last_angle = angle;
        } else {
            angle = m_last_angle;
        }

        // Takes the larger factor so the bitmap covers the whole square. For 640x480 into a side
        // of 480, the factors are 0.75 and 1.0, so 1.0 times the cycle zoom is used.
        int wh = Math.min(m_surface_width, m_surface_height);
        float widthScale = wh * 1f / bitmap.getWidth();
        float heightScale = wh * 1f / bitmap.getHeight();
        float scale = Math.max(widthScale, heightScale) * m_rotated_cycle_zoom;

        Matrix matrix = new Matrix();
        // Scale, then rotate, then mirror. createBitmap grows the output to hold the rotated
        // content, which is why the centring below uses the resulting size.
        matrix.postScale(scale, scale);
        matrix.postRotate((float)angle + m_degree);
        if (m_mirror) {
        	matrix.postScale(-1f, 1f);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // The square canvas is reused while the side stays the same. A new size recreates it and
        // rebuilds the clip circle and border paint.
        if (m_bitmap != null) {
            if (wh != m_bitmap.getWidth() || wh != m_bitmap.getHeight()) {
                m_bitmap.recycle();
                m_bitmap = null;
                System.gc();
            }
        }
        if (m_bitmap == null) {
            m_bitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
            m_path = new Path();
            m_path.addCircle(wh / 2, wh / 2, wh / 2, Path.Direction.CCW);

            m_border_path = new Path();
            m_border_path.addCircle(wh / 2, wh / 2, wh / 2, Path.Direction.CCW);
            m_border_paint = new Paint();
            m_border_paint.setColor(Color.BLACK);
            m_border_paint.setStyle(Paint.Style.STROKE);
            m_border_paint.setStrokeWidth(1.0f);
            m_border_paint.setAntiAlias(true);
            m_border_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // Draws the frame centred, then blackens everything outside the circle through a
        // DIFFERENCE clip, then strokes the border inside that clip.
        Canvas canvas = new Canvas(m_bitmap);
        canvas.drawBitmap(bitmap, (wh - bitmap.getWidth()) / 2, (wh - bitmap.getHeight()) / 2, null);
        canvas.clipPath(m_path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.BLACK);
        canvas.drawPath(m_border_path, m_border_paint);

        // A JPEG arriving in hardware mode stops and releases the decoder, drops pending frames
        // and swaps which surface is visible. set_jpeg and set_image do the same.
        if (m_hard_decode) {
            if (m_decoder != null) {
                m_decoder.stop();
                m_decoder.release();
                m_decoder = null;
                m_codec_width = 0;
                m_codec_height = 0;
            }
            m_vf_list.clear();

            m_hard_decode = false;
            m_surfaceview_video_hard.setVisibility(View.INVISIBLE);
            m_surfaceview_video.setVisibility(View.VISIBLE);
        }
        // The layout is only recomputed when the square side changes, e.g. after onLayout reports
        // a new size.
        if (m_image_width != wh || m_image_height != wh) {
            m_image_width = wh;
            m_image_height = wh;
            calc_rect();
        }
        show_image();
    }

	/**
	 * Recycles the previous bitmap before decoding. If decoding fails, m_bitmap stays null and
	 * nothing is repainted until the next frame or layout.
	 */
	public void set_jpeg(byte[] data) {
		if (data == null) return;
		
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
			System.gc();
		}
		m_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (m_bitmap != null) {
			if (m_degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(m_degree);
				// A non-zero m_degree produces a rotated copy, and its size feeds the layout, e.g.
				// 640x480 at 90 degrees becomes 480x640.
				m_bitmap = Bitmap.createBitmap(m_bitmap, 0, 0, m_bitmap.getWidth(), m_bitmap.getHeight(), matrix, false);
			}
			if (m_hard_decode) {
				if (m_decoder != null) {
					m_decoder.stop();
					m_decoder.release();
					m_decoder = null;
					m_codec_width = 0;
					m_codec_height = 0;
				}
				m_vf_list.clear();

				m_hard_decode = false;
				m_surfaceview_video_hard.setVisibility(View.INVISIBLE);
				m_surfaceview_video.setVisibility(View.VISIBLE);
			}
			int width = m_bitmap.getWidth();
			int height = m_bitmap.getHeight();
			if (m_image_width != width || m_image_height != height) {
				m_image_width = width;
				m_image_height = height;
				calc_rect();
			}
			show_image();
		}
	}

	/**
	 * The array holds ARGB ints, row by row, at least width*height long. Zero sizes or a null
	 * array leave the view unchanged.
	 */
	public void set_image(int[] image, int width, int height) {
		if (image == null) return;
		if (width == 0 || height == 0) return;
		
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
			System.gc();
		}
		m_bitmap = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
		if (m_degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(m_degree);
			m_bitmap = Bitmap.createBitmap(m_bitmap, 0, 0, m_bitmap.getWidth(), m_bitmap.getHeight(), matrix, false);
		}
		if (m_bitmap != null) {
			if (m_hard_decode) {
				if (m_decoder != null) {
					m_decoder.stop();
					m_decoder.release();
					m_decoder = null;
					m_codec_width = 0;
					m_codec_height = 0;
				}
				m_vf_list.clear();

				m_hard_decode = false;
				m_surfaceview_video_hard.setVisibility(View.INVISIBLE);
				m_surfaceview_video.setVisibility(View.VISIBLE);
			}
			if (m_image_width != width || m_image_height != height) {
				m_image_width = width;
				m_image_height = height;
				calc_rect();
			}
			show_image();
		}
	}

	public void set_auto_buffer_ms(int ms) {
		if (m_auto_buffer_ms < 200) return;
		m_auto_buffer_ms = ms;
	}
	
	/**
	 * Codec 0 takes the JPEG path with optional jitter buffering, codecs 2 and 3 go to MediaCodec,
	 * and any other codec is ignored.
	 */
	public void set_image(VIDEO_FRAME vf) {
		if (vf.codec == 0) { // JPEG
			// Overwrites the frame time with the arrival time, which the show runnable later
			// compares against.
			vf.ms = System.currentTimeMillis();
			if (m_first_ms == 0) {
				m_first_ms = vf.ms;
			}
			if (m_last_ms == 0) {
				m_last_ms = vf.ms;
			}
			if (m_last_tick == 0) {
				m_last_tick = vf.tick;
			}
			if (m_show_vf_buffer_state == VF_BUFFER_DISABLED &&
				m_auto_buffer_ms != 0) {
				// Jitter is checked only during the first 10 s. Ticks are multiplied by 10 to
				// compare with milliseconds. Example: a 5-tick gap expects 50 ms, so a 250 ms
				// arrival gap (over 200 and over 150) enters buffer mode.
				if (vf.ms - m_first_ms < 10 * 1000) {
					long ms_diff = vf.ms - m_last_ms;
					long ms_tick_diff = (vf.tick - m_last_tick) * 10;
					if (ms_diff > 200 && ms_diff > 3 * ms_tick_diff) {
						m_show_vf_buffer_state = VF_BUFFER_IN;
						// Starts the polling loop. The current frame is queued just below, not
						// drawn.
						m_show_handler.postDelayed(m_show_runnable, 1);
						Log.e("vf", "enter buffer mode, ms: " + ms_diff + ", ticks: " + ms_tick_diff);
					}
					m_last_tick = vf.tick;
					m_last_ms = vf.ms;
				}
			}
			if (m_show_vf_buffer_state == VF_BUFFER_DISABLED) {
				if (m_type == TYPE_NORMAL) {
					set_jpeg(vf.data);
				} else {
					set_rotated_cycle_jpeg(vf.data, vf.accel_x, vf.accel_y, vf.accel_z);
				}
			} else {
				m_show_vf_buffer_in.add(vf);
			}
		} else if (vf.codec == 2 || vf.codec == 3) { // H.264 / H.265
			// A key frame drops the still bitmap so get_bitmap decodes from m_key_vf instead.
			if (vf.key) {
				if (m_bitmap != null) {
					m_bitmap.recycle();
					m_bitmap = null;
				}
				m_key_vf = vf;
			}
			int width = VIDEO_FRAME.get_resolution_width(vf.resolution);
			int height = VIDEO_FRAME.get_resolution_height(vf.resolution);
			// A resolution code unknown to VIDEO_FRAME gives zero and the frame is dropped.
			if (width == 0 || height == 0) return;

			// The decoder is rebuilt when the resolution changes, or after a failure reset the
			// stored size to zero.
			if (m_codec_height != height || m_codec_width != width) {
				if (!m_hard_decode) {
					m_hard_decode = true;
					m_surfaceview_video.setVisibility(View.INVISIBLE);
					m_surfaceview_video_hard.setVisibility(View.VISIBLE);
				}
				if (m_decoder != null) {
					m_decoder.stop();
					m_decoder.release();
					m_decoder = null;
				}
				try {
					if (vf.codec == 2) {
						 m_decoder = MediaCodec.createDecoderByType("video/avc");
					} else {
						m_decoder = MediaCodec.createDecoderByType("video/hevc");
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_decoder = null;
					m_codec_height = 0;
					m_codec_width = 0;
					return;
				}
				// From API 21 the decoder runs in asynchronous callback mode. The callback must be
				// set before configure.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					m_decoder.setCallback(new MediaCodec.Callback() {
						@Override
						public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
							// Feeds the oldest pending frame into the freed buffer. If none is
							// waiting, the index is saved for set_image to fill later.
							if (!m_vf_list.isEmpty()) {
								ByteBuffer buffer = m_decoder.getInputBuffer(i);
								buffer.clear();
								VIDEO_FRAME vf = m_vf_list.remove(0);
								buffer.put(vf.data, 0, vf.data.length);
								// Timestamps are milliseconds since the decoder was started.
								long time = System.currentTimeMillis() - m_start_tick;
								try {
									m_decoder.queueInputBuffer(i, 0, vf.data.length, time, 0);
								} catch (Exception e) {
								}
							} else {
								m_in_buffer_index_list.add(i);
							}
						}

						@Override
						public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
							// Passing true renders the decoded picture straight to the hardware
							// surface.
							m_decoder.releaseOutputBuffer(i, true);
						}

						@Override
						public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
							// Drops the decoder and zeroes the codec size so the next compressed
							// frame builds a new one.
							m_decoder.reset();
							m_decoder.release();
							m_decoder = null;
							m_codec_width = 0;
							m_codec_height = 0;
						}

						@Override
						public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
			
						}
					});
				}
				try {
					MediaFormat mediaFormat;
					if (vf.codec == 2) {
						mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
					} else {
						mediaFormat = MediaFormat.createVideoFormat("video/hevc", width, height);
					}
					// Surface colour format plus the hardware holder's surface means frames are
					// never copied back to memory.
					mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
					m_decoder.configure(mediaFormat, m_surface_holder_hard.getSurface(), null, 0);
					m_decoder.start();
				} catch (Exception e) {
					e.printStackTrace();
					m_decoder.reset();
					m_decoder.release();
					m_decoder = null;
					m_codec_width = 0;
					m_codec_height = 0;
					return;
				}
				// The size is stored only after start succeeds, so any failure above leaves zero
				// and a retry on the next frame.
				m_codec_width = width;
				m_codec_height = height;
				m_start_tick = System.currentTimeMillis();
				m_image_width = width;
				m_image_height = height;
				// Positions the hardware SurfaceView for the new video size.
				calc_rect();
				// Saved indices and frames belonged to the previous codec instance, so both lists
				// start empty.
				m_vf_list.clear();
				m_in_buffer_index_list.clear();
			}
			if (vf.key) {
				// At a key frame, a backlog of 15 or more is discarded, since decoding can restart
				// cleanly from the key frame.
				if (m_vf_list.size() >= 15) {
					m_vf_list.clear();
					Log.e("obnolor lib", "ignore video 2 !!!");
				}
			}
			m_vf_list.add(vf);

			// Before API 21 decoding is polled: every free input buffer is filled without waiting,
			// then outputs are rendered until none is ready. Any exception tears the decoder down.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					while (!m_vf_list.isEmpty()) {
						int index = m_decoder.dequeueInputBuffer(0);
						if (index < 0) {
							break;
						}
						ByteBuffer buffer = m_decoder.getInputBuffers()[index];
						buffer.clear();
						VIDEO_FRAME _vf = m_vf_list.remove(0);
						buffer.put(_vf.data, 0, _vf.data.length);
						long time = System.currentTimeMillis() - m_start_tick;
						m_decoder.queueInputBuffer(index, 0, _vf.data.length, time, 0);
					}
					for (;;) {
						MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
						int index = m_decoder.dequeueOutputBuffer(bi, 0);
						// Negative results include "try again" and format or buffer change
						// notices. All of them end this pass.
						if (index < 0) {
							return;
						}
						m_decoder.releaseOutputBuffer(index, true);
					}
				} catch (Exception e) {
					m_decoder.stop();
					m_decoder.release();
					m_decoder = null;
					m_codec_height = 0;
					m_codec_width = 0;
					return;
				}
			}
			// Pairs indices saved by onInputBufferAvailable with pending frames, because the
			// callback reports each free buffer only once. Below API 21 the index list stays
			// empty.
			while (!m_in_buffer_index_list.isEmpty() && !m_vf_list.isEmpty()) {
				int index = m_in_buffer_index_list.remove(0);
				VIDEO_FRAME _vf = m_vf_list.remove(0);
				ByteBuffer buffer = m_decoder.getInputBuffer(index);
				buffer.clear();
				buffer.put(_vf.data, 0, _vf.data.length);
				long time = System.currentTimeMillis() - m_start_tick;
				try {
					m_decoder.queueInputBuffer(index, 0, _vf.data.length, time, 0);
				} catch (Exception e) {
				}
			}
		}
	}

	public void set_min_temp(int temp) {
		m_min_temp = temp;
	}

	public void set_max_temp(int temp) {
		m_max_temp = temp;
	}

	/**
	 * Values outside 0 to 10 are ignored, keeping the previous palette.
	 */
	public void set_ir_disp_mode(int mode) {
		if (mode < 0 || mode > 10) return;
		m_ir_disp_mode = mode;
	}

	private static int h2argb(int hi, float vi) {
		int r, g, b , a = 255;
		float f, q;
		f = (1 - vi *  1);
		q = (1 - (1 - vi) *  1);
		switch (hi) {
		case 0:
			r = Math.round(255.0f);
			g = Math.round(q * 255);
			b = Math.round(0);
			break;
		case 1:
			r = Math.round(f * 255);
			g = Math.round(255.0f);
			b = Math.round(0);
			break;
		case 2:
			r = Math.round(0);
			g = Math.round(255.0f);
			b = Math.round(q * 255);
			break;
		case 3:
			r = Math.round(0);
			g = Math.round(f * 255);
			b = Math.round(255.0f);
			break;
		case 4:
			r = Math.round(q * 255);
			g = Math.round(0);
			b = Math.round(255.0f);
			break;
		default:    // case 5:
			r = Math.round(255.0f);
			g = Math.round(0);
			b = Math.round(f * 255);
			break;
		}

		r = r << 16;
		return  (a << 24) | r | (g << 8) | b;
	}

	/**
	 * Turns a hue in degrees into a colour at full saturation and value. hi is the 60-degree
	 * sector, f ends up as 1 minus the fraction through the sector, and q as the fraction.
	 * Example: h=30 gives hi 0, f=q=0.5, so r 255, g 128, b 0.
	 */
	private static int h2argb(float h) {
		int r, g, b , a = 255;
		float  f, q;
		float s = 1, vi;
		vi = 1;
		int hi = (int)java.lang.Math.floor(h / 60.0f);

		f = (h / 60 - hi) * s;
		f = (1 - f *  1);
		q = (1 - f);
		switch (hi) {
		case 0:
			r = Math.round(vi * 255);
			g = Math.round(q * 255);
			b = Math.round(0);
			break;
		case 1:
			r = Math.round(f * 255);
			g = Math.round(vi * 255);
			b = Math.round(0);
			break;
		case 2:
			r = Math.round(0);
			g = Math.round(vi * 255);
			b = Math.round(q * 255);
			break;
		case 3:
			r = Math.round(0);
			g = Math.round(f * 255);
			b = Math.round(vi * 255);
			break;
		case 4:
			r = Math.round(q * 255);
			g = Math.round(0);
			b = Math.round(vi * 255);
			break;
		default:    // case 5:
			r = Math.round(vi * 255);
			g = Math.round(0);
			b = Math.round(f * 255);
			break;
		}

		r = r << 16;
		return a << 24 | r | g << 8 | b;
	}

	/**
	 * Maps diff, where 0 is the hottest pixel and 255 the coldest, to an opaque colour. Most
	 * palettes work on x = 255 - diff, clamped to 0 to 255, so hotter means larger x. An unknown
	 * mode falls through to black.
	 */
	private static int GrayToPseColor(int mode, float diff)
	{
		    //灰度转换为伪彩范围映射
		    int min = 0;
		    int max = 255;

		    float gray = Math.min(max, (max - diff));
		    gray = Math.max(min, gray);
		    float R = 0.f;
		    float G = 0.f;
		    float B = 0.f;
		    float x = gray;
		    
			if (mode == IR_COLOR_MAVERICK) {
				// Uses diff directly as a hue, so the hottest pixel (diff 0) is red, and hues up
				// to 255 run toward blue.
				return h2argb(diff);
			} else if (mode == IR_COLOR_PSEUDO1) {
		        // Each channel is the distance from a fixed level, e.g. x=200 gives R 200, G 73, B
		        // 55.
		        R = (float)Math.abs(0 - x);
		        G = (float)Math.abs(127 - x);
		        B = (float)Math.abs(255 - x);
			} else if (mode == IR_COLOR_PSEUDO2) {
		        // Four 64-wide bands: blue rising, blue fading into green, green with red rising,
		        // then red with green falling. Example x=100: G=round(3.984*36)=143 and
		        // B=round(3.984*27)=108.
		        if (0 <= x && x <= 63) {
		            B = 255; G = 0; R = 0;
		            B = Math.round(255.0f / 64.0f * x);
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (64 <= x && x <= 127) {
		            B = 255; G = 0; R = 0;
		            G = Math.round(255.0f / 64.0f * (x - 64.0f));
		            B = Math.round(255.0f / 64.0f * (127.0f - x));
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (128 <= x && x <= 191) {
		            R = 255; G = 255; B = 0;
		            R = Math.round(255.0f / 64.0f * (x - 128.0f));
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (192 <= x && x <= 255) {
		            R = 255; G = 0; B = 0;
		            G = Math.round(255.0f / 64.0f * (255.0f - x));
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        }
			} else if (mode == IR_COLOR_METAl1) {
		        // Like the previous palette up to 63. It then brightens blue toward white-blue,
		        // turns yellow over 128 to 191, and rises toward white as blue returns.
		        if (0 <= x && x <= 63) {
		            B = 255; G = 0; R = 0;
		            B = Math.round(255.0f / 64.0f * x);
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (64 <= x && x <= 95) {
		            B = 255; G = 0; R = 0;
		            R = Math.round((x - 63.0f) / (95.0f - 63.0f) * (255.0f - 128.0f));
		            G = Math.round((x - 63.0f) / (95.0f - 63.0f) * (255.0f - 128.0f));
		            B = 255;
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (96 <= x && x <= 127) {
		            B = 255; G = 0; R = 0;
		            R = (128 + Math.round((x - 95.0f) / (127.0f - 95.0f) * (255.0f - 128.0f)));
		            G = (128 + Math.round((x - 95.0f) / (127.0f - 95.0f) * (255.0f - 128.0f)));
		            B = Math.round((127.0f - x) / (127.0f - 95.0f) * (255.0f));
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (128 <= x && x <= 191) {
		            R = 255; G = 255; B = 0;
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        } else if (192 <= x && x <= 255) {
		            R = 255; G = 255; B = 0;
		            B = Math.round((x - 192.0f) / 64.0f * 255.0f);
		            return (255 << 24) | ((((int)R) << 16) & (0x00FF0000)) | ((((int)G) << 8) & (0x0000FF00)) | (((int)B) & (0x000000FF));
		        }
			} else if (mode == IR_COLOR_METAl2) {
		        //cal r
		        if (0 <= x && x <= 16) {
		            R = 0.f;
		        } else if (17 <= x && x <= 140) {
		            R = Math.round((x - 16.f) / (140.f - 16.f) * 255.f);
		        } else if (141 <= x && x <= 255) {
		            R = 255.f;
		        } else {
		            R = 0.f;
		        }
		        //cal g
		        if (0 <= x && x <= 101) {
		            G = 0.f;
		        } else if (102 <= x && x <= 218) {
		            G = Math.round((x - 101.f) / (218.f - 101.f) * 255.f);
		        } else if (219 <= x && x <= 255) {
		            G = 255;
		        } else {
		            G = 0;
		        }
		        //cal b
		        if (0 <= x && x <= 91) {
		            B = 28 + Math.round((x - 0) / (91 - 0.f) * (100.f));
		        } else if (92 <= x && x <= 120) {
		            B = Math.round((120.f - x) / (120.f - 91.f) * (128.f));
		        } else if (129 <= x && x <= 214) {
		            B = 0;
		        } else if (215 <= x && x <= 255) {
		            B = Math.round((x - 214.f) / (255.f - 214.f) * (255.f));
		        }
			} else if (mode == IR_COLOR_RAINBOW1) {
		        // Black to blue to cyan to green to yellow over 32-wide bands, then red, then
		        // toward white above 192.
		        if (0 <= x && x <= 31) {
		            R = 0.f;  G = 0.f; B = Math.round(x / 32.f * 255.f);
		        } else if (32 <= x && x <= 63) {
		            R = 0.f;  G = Math.round((x - 32.f) / 32.f * 255.f); B = 255.f;
		        } else if (64 <= x && x <= 95) {
		            R = 0.f; G = 255.f; B = Math.round((95.f - x) / 32.f * 255.f);
		        } else if (96 <= x && x <= 127) {
		            R = Math.round((x - 96.f) / 32.f * 255.f); G = 255.f; B = 0.f;
		        } else if (128 <= x && x <= 191) {
		            R = 255.f; G = Math.round((191.f - x) / 64.f * 255.f); B = 0.f;
		        } else if (192 <= x && x <= 255) {
		            R = 255.f; G = Math.round((x - 192.f) / 64.f * 255.f); B = Math.round((x - 192.f) / 64.f * 255.f);
		        }
			} else if (mode == IR_COLOR_RAINBOW2) {
		        if (0 <= x && x <= 63) {
		            R = 0.f; G = Math.round((x - 0) / 64.f * 255.f); B = 255.f;
		        } else if (64 <= x && x <= 95) {
		            R = 0.f; G = 255.f; B = Math.round((95.f - x) / 32.f * 255.f);
		        } else if (96 <= x && x <= 127) {
		            R = Math.round((x - 96.f) / 32.f * 255.f); G = 255.f;  B = 0.f;
		        } else if (128 <= x && x <= 191) {
		            R = 255.f; G = Math.round((191.f - x) / 64.f * 255.f); B = 0.f;
		        } else if (192 <= x && x <= 255) {
		            R = 255.f; G = Math.round((x - 192.f) / 64.f * 255.f); B = Math.round((x - 192.f) / 64.f * 255.f);
		        }
			} else if (mode == IR_COLOR_RAINBOW3) {
		        if (0 <= x && x <= 51) {
		            // Bands 51 wide with slope 5, so x=51 gives G 255 and x=102 gives B 0. The top
		            // two bands lower green from 255 to about 0.
		            R = 0.f; G = 5.f * x; B = 255.f;
		        } else if (52 <= x && x <= 102) {
		            R = 0.f; G = 255.f; B = 255.f - (x - 51.f) * 5.f;
		        } else if (103 <= x && x <= 153) {
		            R = 5.f * (x - 102.f); G = 255.f; B = 0.f;
		        } else if (154 <= x && x <= 204) {
		            R = 255.f; G = Math.round(255.f - (x - 153.f) * 128.f / 51.f); B = 0.f;
		        } else if (205 <= x && x <= 255) {
		            R = 255.f; G = Math.round(127.f - (x - 204.f) * 127.f / 51.f); B = 0.f;
		        }
			} else if (mode == IR_COLOR_ZHOU) {
		        if (0 <= x && x <= 63) {
		            G = Math.round((64 - x) / (64 - 0.f) * 255.f); R = 0.f;  B = 255.f;
		        } else if (64 <= x && x <= 127) {
		            G = Math.round((x - 64) / 64.f * 255.f); R = 0.f;  B = Math.round((127.f - x) / 64.f * 255.f);
		        } else if (128 <= x && x <= 191) {
		            B = 0.f;  R = Math.round((x - 128) / 64.f * 255.f); G = 255.f;
		        } else if (192 <= x && x <= 255) {
		            B = 0.f;  G = Math.round((255.f - x) / 64.f * 255.f); R = 255.f;
		        }
			} else if (mode == IR_COLOR_NING) {
		        if (0 <= x && x <= 63) {
		            // Slopes of 4 per step, e.g. x=63 gives G 2 and x=64 gives G 2 with B 254.
		            R = 0.f; G = 254.f - 4.f * x; B = 255.f;
		        } else if (64 <= x && x <= 127) {
		            R = 0.f; G = 4.f * x - 254.f; B = 510.f - 4.f * x;
		        } else if (128 <= x && x <= 191) {
		            R = 4.f * x - 510.f; G = 255.f; B = 0.f;
		        } else if (192 <= x && x <= 255) {
		            R = 255.f; G = 1022.f - 4.f * x; B = 0.f;
		        }
			} else if (mode == IR_COLOR_GRAY) {
		        R = G = B = x;
			}
		    int nA = 255;
		    int nR = Math.round(R);
		    int nG = Math.round(G);
		    int nB = Math.round(B);
		    // Clamps each channel to 0 to 255 before packing, since some ramps can round just
		    // outside that range.
		    nR = Math.max(0, Math.min(255, nR));
		    nG = Math.max(0, Math.min(255, nG));
		    nB = Math.max(0, Math.min(255, nB));
		    return (((int)nA << 24) & (0xFF000000)) | ((int)(nR << 16) & (0x00FF0000)) | ((int)(nG << 8) & (0x0000FF00)) | ((int)nB & (0x000000FF));
	}

	/**
	 * Colours a thermal frame against its own temperature range, optionally shifted, scales it to
	 * fit the view and passes the pixels to set_image.
	 */
	public void set_ir_frame(IR_FRAME frame) {
		if (frame == null) return;
		
		int[] bitmap = new int[frame.width * frame.height];
		// Sorting a clone leaves the frame's data in pixel order while giving min and max. An
		// empty array throws at the index below.
		float[] temperature = frame.to.clone();
		Arrays.sort(temperature);
		float min = temperature[0];
		float max = temperature[temperature.length - 1];
		float range = max - min;
        // The shifts are percentages of the measured range. Example: 10 to 30 degrees with
        // m_min_temp 10 and m_max_temp -10 gives limits 12 and 28.
        if (m_min_temp != 0) {
            min = min + (float)m_min_temp * range / 100.f;
        }
        if (m_max_temp != 0) {
            max = max + (float)m_max_temp * range / 100.f;
        }
        range = max - min;
		for (int y = 0; y < frame.height; y++) {
			for (int x = 0; x < frame.width; x++) {
				int offset = frame.width * y + x;
        		// Temperatures outside the limits are clamped, so diff runs from 0 at max to 255
        		// at min.
        		float clamp_to = Math.min(max, Math.max(min, frame.to[offset]));
        		float diff = (max - clamp_to) * 255.0f / range;
        		int color = GrayToPseColor(m_ir_disp_mode, diff);
				bitmap[offset] = color;
			}
		}

        // The smaller factor keeps the aspect ratio, e.g. 160x120 into 1080x720 gives factors 6.75
        // and 6.0, so the result is 960x720.
        float width_scale = m_surface_width * 1.f / frame.width;
        float height_scale = m_surface_height * 1.f / frame.height;

        float scale = Math.min(width_scale, height_scale);

        int new_width = (int)((float)frame.width * scale);
        int new_height = (int)((float)frame.height * scale);
		int[] new_bitmap = new int[new_width * new_height];
		boolean ret = RCIPCam.ScaleBGRA(bitmap, 0, 0, frame.width - 1, frame.height - 1, frame.width, frame.height,
									new_bitmap, new_width, new_height);
		// If the native scaling reports failure, the frame is dropped.
		if (!ret) {
			return;
		}
		set_image(new_bitmap, new_width, new_height);
	}

	/**
	 * Returns the current bitmap. In hardware mode it decodes the stored key frame natively once
	 * and caches the result until the next key frame or clear.
	 */
	public Bitmap get_bitmap() {
		if (m_bitmap == null && m_key_vf != null) {
			int[] bitmap = null;
			if (m_key_vf.codec == 3) {
				bitmap = RCIPCam.DecodeOneH265Keyframe2ARGB(m_key_vf.data, m_key_vf.data.length, m_key_vf.resolution);
			} else if (m_key_vf.codec == 2){
				bitmap = RCIPCam.DecodeOneH264Keyframe2ARGB(m_key_vf.data, m_key_vf.data.length, m_key_vf.resolution);
			}
			if (bitmap != null) {
				m_bitmap = Bitmap.createBitmap(bitmap, VIDEO_FRAME.get_resolution_width(m_key_vf.resolution),
												VIDEO_FRAME.get_resolution_height(m_key_vf.resolution),
												Bitmap.Config.ARGB_8888);
			}
		}
		return m_bitmap;
	}
	
	/**
	 * Resets image, zoom, decoder, rotation and jitter-buffer state. show_image then paints only
	 * the background, because the bitmap is gone.
	 */
	public void clear() {
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
		m_path = null;
		m_zoom = 1.0f;
		if (!m_hard_decode) show_image();

		if (m_decoder != null) {
			m_decoder.stop();
			m_decoder.release();
			m_decoder = null;
			m_codec_width = 0;
			m_codec_height = 0;
		}
		m_vf_list.clear();
		m_key_vf = null;

		m_degree = 0;

		m_first_ms = 0;
		m_last_ms = 0;
		m_last_tick = 0;
		m_show_vf_buffer_in.clear();
		m_show_vf_buffer_out.clear();
		m_show_vf_buffer_state = VF_BUFFER_DISABLED;
		// Stops the show runnable's self-reposting loop.
		m_show_handler.removeCallbacks(m_show_runnable);
	}

	public STATE state() {
		return m_state;
	}
	
	/**
	 * Setting the same state does nothing. BUFFING shows the first loading image and starts the
	 * one-second animation; PAUSING shows the play image; PLAYING hides the overlay.
	 */
	public void set_state(STATE state) {
		if (m_state != state) {
			m_state = state;
			if (state == STATE.BUFFING) {
				m_buffing_logo_offset = 0;
				m_imageview_status.setImageBitmap(m_buffing_logo[m_buffing_logo_offset]);
				m_imageview_status.setVisibility(View.VISIBLE);

				Handler handler = new Handler();  
			    handler.postAtTime(m_buffing_run, SystemClock.uptimeMillis() + 1000);
			} else if (state == STATE.PAUSING) {
				m_imageview_status.setImageBitmap(m_pausing_logo);
				m_imageview_status.setVisibility(View.VISIBLE);
			} else if (state == STATE.PLAYING) {
				m_imageview_status.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void set_listener(IPCamVideoView_Listener listener) {
		m_listener = listener;
	}

	public void set_degree(float degree) {
		m_degree = degree;
	}
	
	/**
	 * Ignored in rotated-cycle mode, where the ratio is always kept. Otherwise the picture is
	 * relaid out immediately.
	 */
	public void set_keep_image_radio(boolean keep) {
		if (m_type == TYPE_ROTATED_CYCLE) return;

		m_keep_image_radio = keep;
		calc_rect();
		if (!m_hard_decode) show_image();
	}

	/**
	 * Paints only the software surface. When the surface is not ready, lockCanvas returns null and
	 * the frame is skipped. A null source rectangle scales the whole bitmap into m_dest_rect.
	 */
	private void show_image() {
        if (m_surface_height <= 0 || m_surface_width <= 0) return;
        
        Canvas canvas = m_surface_holder.lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(BackgroudColor);
        if (m_bitmap != null) canvas.drawBitmap(m_bitmap, null, m_dest_rect, null);
        m_surface_holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Fits the image into the view, then multiplies by zoom. Example: a 1000x500 view with a
	 * 640x480 image at zoom 1 has the wider view ratio, so the height is 500, the width 666 and
	 * left = 167.
	 */
	private void calc_rect() {
        if (m_surface_height <= 0 || m_surface_width <= 0) return;
        if (m_image_width == 0 || m_image_height == 0) return;

        int dest_height = 0;
        int dest_width = 0;
        if (m_keep_image_radio) {
	        if (m_surface_width * 1.0f / m_surface_height > m_image_width * 1.0f / m_image_height) {
	        	dest_height = (int)((float)m_surface_height * (float)m_zoom);
	        	dest_width = dest_height * m_image_width / m_image_height;
	        } else {
	        	dest_width = (int)((float)m_surface_width * (float)m_zoom);
	        	dest_height = dest_width * m_image_height / m_image_width;
	        }
        } else {
        	dest_width = (int)((float)m_surface_width * (float)m_zoom);
        	dest_height = (int)((float)m_surface_height * (float)m_zoom);
        }

        int left = 0;
        int top = 0;
        if (dest_width == m_surface_width) {
        	left = 0;
        } else if (dest_width < m_surface_width) {
        	left = (m_surface_width - dest_width) / 2;
        } else {
        	// When zoomed wider than the view, keeps the image point under the view centre in the
        	// same relative spot, then clamps so no gap appears at either edge.
        	int offset = (int)((float)(m_surface_width / 2 - m_dest_rect.left) / (float)m_dest_rect.width() * (float)dest_width);
        	left = Math.max(Math.min(m_surface_width / 2 - offset, 0), m_surface_width - dest_width);
        }
        if (dest_height == m_surface_height) {
        	top = 0;
        } else if (dest_height < m_surface_height) {
        	top = (m_surface_height - dest_height) / 2;
        } else {
        	int offset = (int)((float)(m_surface_height / 2 - m_dest_rect.top) / (float)m_dest_rect.height() * (float)dest_height);
        	top = Math.max(Math.min(m_surface_height / 2 - offset, 0), m_surface_height - dest_height);
        }
        m_dest_rect.set(left, top, left + dest_width - 1, top + dest_height - 1);
        
        // MediaCodec fills its whole surface, so the hardware view itself is sized and moved with
        // margins to match the rectangle.
        if (m_hard_decode) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dest_width, dest_height);
			lp.leftMargin = left;
			lp.topMargin = top;
			lp.rightMargin = m_surface_width - left - dest_width;
			lp.bottomMargin = m_surface_height - top - dest_height;
        	m_surfaceview_video_hard.setLayoutParams(lp);
        }
        calc_mask_rect();
	}

	/**
	 * Converts the mask percentages using the inclusive width, e.g. a rectangle from 100 to 499
	 * (width 400) with m_mask_left 25 gives a left edge of 200.
	 */
	private void calc_mask_rect() {
        int width = m_dest_rect.right - m_dest_rect.left + 1;
        int height = m_dest_rect.bottom - m_dest_rect.top + 1;
        
        
        int left = m_dest_rect.left + m_mask_left * width / 100;
        int top = m_dest_rect.top + m_mask_top * height / 100;
        int right = m_dest_rect.left + m_mask_right * width / 100;
        int bottom = m_dest_rect.top + m_mask_bottom * height / 100;
        
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(right - left + 1, bottom - top + 1);
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.rightMargin = m_surface_width - right;
		lp.bottomMargin = m_surface_height - bottom;
		m_imageview_mask.setLayoutParams(lp);
	}

	/**
	 * Pans only along an axis where the image is larger than the view, clamping so the image edges
	 * never move inside the view.
	 */
	private void calc_rect(int xOffset,int yOffset) { // 移动图片
		int left = m_dest_rect.left;
		int top = m_dest_rect.top;
		int width = m_dest_rect.width();
		int height = m_dest_rect.height();
		
		if (m_dest_rect.width() > m_surface_width) {
			
			left = Math.max(Math.min(m_dest_rect.left + xOffset, 0), m_surface_width - m_dest_rect.width());
		}
		if (m_dest_rect.height() > m_surface_height) {
        	top = Math.max(Math.min(m_dest_rect.top + yOffset, 0), m_surface_height - m_dest_rect.height());
		}
		
		m_dest_rect.set(left, top, left + width - 1, top + height - 1);

        if (m_hard_decode) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.leftMargin = left;
			lp.topMargin = top;
			lp.rightMargin = m_surface_width - left - width;
			lp.bottomMargin = m_surface_height - top - height;
        	m_surfaceview_video_hard.setLayoutParams(lp);
        }
        
        calc_mask_rect();
	}
	
	/**
	 * Unknown types are ignored. Switching to rotated-cycle forces aspect keeping and zoom 1
	 * without relaying out; the next frame does that.
	 */
	public void set_type(int type) {
		if (type == m_type) return;

		if (type == TYPE_NORMAL) {
			m_type = type;
		} else if (type == TYPE_ROTATED_CYCLE) {
			m_type = type;
			m_keep_image_radio = true;
			m_zoom = 1.0f;
		}
	}

	/**
	 * Distance between the first two pointers. The caller must ensure at least two are down.
	 */
	private float spacing(MotionEvent event) {  
	    float x = event.getX(0) - event.getX(1);  
	    float y = event.getY(0) - event.getY(1);  
	    return (float) Math.sqrt(x * x + y * y);  
	}  
	
	/**
	 * Stores the new size only when the layout changed, then refits and repaints. The +1 makes the
	 * size inclusive of both edges.
	 */
	@Override
	protected void onLayout(boolean changed , int l , int t , int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	if (!changed) return;
        int width = r - l + 1;
        int height = b - t + 1;
    	if (height > 0) {
        	m_surface_height = height;
    	} else {
        	m_surface_height = 0;
    	}
    	if (width > 0) {
        	m_surface_width = width;
    	} else {
        	m_surface_width = 0;
    	}
        if (m_image_width != 0 && m_image_height != 0) {
        	calc_rect();
        }
        if (!m_hard_decode) show_image();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) { // 手势截取
		// Always returns true, so this view consumes every touch sequence. Rotated-cycle mode
		// skips drag and zoom but still reports clicks and swipes.
		switch (event.getAction()  & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 手指压下屏幕
			m_start_point.set(event.getX(), event.getY());
			if (m_type != TYPE_ROTATED_CYCLE) {
				m_last_point.set(m_start_point);
				m_action = DRAG;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上已经有触点（手指），再有一个手指压下屏幕
			if (m_type == TYPE_ROTATED_CYCLE) break;

			float distance = spacing(event);
			// Gaps of 10 px or less do not start zooming, which keeps the later ratio away from a
			// near-zero divisor.
			if (distance > 10f) {
				m_action = ZOOM;
				m_start_distance = distance;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_type == TYPE_ROTATED_CYCLE) break;

			if (m_action == DRAG) { // 手指移动的时候
				// At zoom 1 the image already fits, so there is nothing to pan.
				if (m_zoom == 1.0f) break;
				
				PointF cur_point = new PointF();
				cur_point.set(event.getX(), event.getY());
				int xOffset=(int) cur_point.x - (int) m_last_point.x;
				int yOffset=(int) cur_point.y - (int) m_last_point.y;
				m_last_point.set(cur_point);
				
				calc_rect(xOffset, yOffset);
				if (!m_hard_decode) show_image();
            } else if (event.getPointerCount() != 1) { // 手指缩放
            	float cur_distance = spacing(event);
            	// 进行手势缩放  
                m_zoom *= (cur_distance / m_start_distance); 
                m_zoom = Math.max(MIN_ZOOM, Math.min(m_zoom, MAX_ZOOM));
                m_start_distance = cur_distance;
                calc_rect();
				if (!m_hard_decode) show_image();
            }			
			break;
		case MotionEvent.ACTION_POINTER_UP: // 当屏幕上还有触点（手指），抬起一个手指
			// After one finger lifts, the remaining finger neither drags nor zooms until a new
			// ACTION_DOWN.
			m_action = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (m_listener != null) {
				PointF cur_point = new PointF();
				cur_point.set(event.getX(), event.getY());
				int xOffset=(int) cur_point.x - (int) m_start_point.x;
				int yOffset=(int) cur_point.y - (int) m_start_point.y;
				// Total movement under 10 px on both axes counts as a click. Swipes need more than
				// 40 px on the dominant axis and are only reported at zoom 1. A rightward finger
				// move reports MOVE_LEFT and a downward one MOVE_UP.
				if (Math.abs(xOffset) < 10 && Math.abs(yOffset) < 10) {
					m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.CLICK);
				}
				if (m_zoom == 1) {
					if (Math.abs(xOffset) >= Math.abs(yOffset)) {
						if (xOffset > 40) {
							m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_LEFT);
						} else if (xOffset < -40) {
							m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_RIGHT);
						}
					} else {
						if (yOffset > 40) {
							m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_UP);
						} else if (yOffset < -40) {
							m_listener.on_touch_event(IPCamVideoView_Listener.TOUCH_EVENT.MOVE_DOWN);
						}
					}
				}
			}
			m_action = NONE;
			break;
		}
		return true;
	}
}
