/*
 * Shows the camera preview, keeps the colour of the pixel at the centre of each frame, and sends
 * it to the light with a short sound when the pick button is pressed. The preview callback decodes
 * only the centre row of each NV21 frame in convertFrame, whose overriding sendColor stores the
 * centre pixel under colorLock instead of sending it; onClick reads it under the same lock. The
 * camera is opened, configured and released with the preview surface, and a failed open or a back
 * press returns to the control screen.
 */
package com.brasanex.app.fragment;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanex.application.R;
import com.brasanex.bt.spp.command.PairCommand;

import java.io.IOException;

public class CameraPickFragment extends BaseFragment implements
        SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceHolder surfaceHolder;

    private Camera camera;

    private SurfaceView surfaceView;

    private Button pickButton;

    private ImageView targetView;

    private RelativeLayout titleLayout;

    /**
     * Latest centre pixel in ARGB, written by sendColor and read by onClick, both under colorLock.
     */
    private int color = 1;

    private Object colorLock = new Object();
    
    private SoundPool soundPool;
    
    /**
     * Stays -1 when the sound asset fails to load.
     */
    private int soundId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.second_camera_pick_color_fragment,
                container, false);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AssetManager am = getActivity().getAssets();
        try {
			soundId = soundPool.load(am.openFd("di.wav"), 1);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        setupViews(v, R.string.title_camera_pick, true, false);
        surfaceView = (SurfaceView) v.findViewById(R.id.CameraView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        pickButton = (Button) v.findViewById(R.id.pick_color_btn);
        pickButton.setOnClickListener(this);
        targetView = (ImageView) v.findViewById(R.id.target);
        titleLayout = (RelativeLayout) v.findViewById(R.id.title_layout);
        return v;
    }

    @Override
    public void sendColor(int color) {
        // An unchanged centre colour returns before taking the lock.
        if (this.color == color) {
            return;
        }
        synchronized (colorLock) {
            this.color = color;
        }
    }

    /**
     * Decodes {@code width} pixels of an NV21 preview frame into ARGB and
     * passes the middle one to {@link #sendColor(int)}.
     */
    public void convertFrame(int[] argb, byte[] data, int width, int height) {
        final int halfHeight = height / 2;
        final int frameSize = width * height;
        // In NV21 the interleaved V/U plane follows the frameSize Y bytes with one chroma row per
        // two image rows, so the centre row's chroma starts halfHeight/2 rows into that plane.
        final int uvpStart = frameSize + (halfHeight >> 1) * width;
        int r, g, b, y1192, y, i, uvp, u = 0, v = 0;
        // Converts one row of width pixels taken from the centre row of the Y plane, and only the
        // centre pixel of that row is used.
        for (i = 0, y = halfHeight * width, uvp = uvpStart; i < width; i++, y++) {
            // Luma below 16 is treated as 16; scaling by 1192, about 1.164 times 1024, makes each
            // channel a fixed-point value with 10 fraction bits.
            y1192 = 1192 * ((data[y] & 0xff) - 16 >= 0 ? (data[y] & 0xff) - 16
                    : 0);
            // One V/U pair serves two neighbouring pixels, so it is read, V first, only on even i.
            if ((i & 1) == 0) {
                v = (data[uvp++] & 0xff) - 128;
                u = (data[uvp++] & 0xff) - 128;
            }
            r = y1192 + 1634 * v;
            g = y1192 - 833 * v - 400 * u;
            b = y1192 + 2066 * u;

            // Clamping to 262143, the 18-bit maximum, keeps each channel within 8 bits once the 10
            // fraction bits are dropped.
            r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
            g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
            b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
            // Each shift moves bits 10 to 17 of a channel into its byte: Y 235 with neutral chroma
            // gives 1192*219 = 261048, which becomes 254 in every channel.
            argb[y] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
                    | ((b >> 10) & 0xff);
            // Only the pixel at width/2 is sent.
            if (i == width / 2) {
                sendColor(argb[y]);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the sound pool loaded in onCreateView(); the fragment's view must have been created first.
        soundPool.release();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pick_color_btn: {
                byte r, g, b;
                synchronized (colorLock) {
                    r = (byte) Color.red(color);
                    g = (byte) Color.green(color);
                    b = (byte) Color.blue(color);
                }

                soundPool.play(soundId, 0.1f, 0.1f, 0, 0, 1f);
                connection.send(new PairCommand((byte) 8, r, g, b, false, true));

            }
                break;

            default:
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Preview and the pick controls appear only if surfaceCreated managed to open the camera.
        if (null != camera) {
            camera.startPreview();
            pickButton.setVisibility(View.VISIBLE);
            targetView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    Log.d("SnopShot", "len = " + data.length + " size = " + size);
                    // A full-frame buffer is allocated for every frame, though convertFrame writes
                    // only the centre row.
                    int[] argb = new int[size.width * size.height];
                    convertFrame(argb, data, size.width, size.height);
                }
            });
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            boolean portrait = isPortrait();
            // Anything other than landscape, including an undefined orientation, counts as
            // portrait and is rotated 90 degrees.
            if (portrait) {
                parameters.set("orientation", "portrait");
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            // On failure an opened camera is released, a toast is shown and the user is sent back
            // to the control screen.
            if (null != camera) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
            Toast.makeText(getActivity(), "Your phone does not allow our application to open the camera", Toast.LENGTH_SHORT).show();
            router.switchTo("tag.control", 1, false);
        }
    }

    private boolean isPortrait() {
        return !(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null == camera) {
            return;
        }
        camera.stopPreview();
        // The callback is cleared before release so no frame reaches convertFrame after the camera
        // is freed.
        camera.setPreviewCallback(null);
        camera.release();
    }

	@Override
	protected boolean onBackPressed() {
		// Returns to the control screen and reports the press as handled.
		router.switchTo("tag.control", 1, false);
		return true;
	}

}
