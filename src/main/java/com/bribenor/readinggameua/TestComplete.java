/*
 * Plays a per-test video full screen and closes itself when the video ends or the home button is
 * pressed. onCreate hides the title and action bar and reads the test id. onResume either resumes
 * a player paused by onPause or registers this activity as the TextureView's surface listener.
 * When the surface becomes available, a new MediaPlayer is built on it from the raw resource for
 * that test, stretched, prepared in the background and started. onDestroy releases whatever player
 * remains.
 */
package com.bribenor.readinggameua;

import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class TestComplete extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    private static final String TAG = TestComplete.class.getName();
    ImageButton homeButton;
    private MediaPlayer mediaPlayer;
    /**
     * Static, so it is shared across instances until the next onCreate overwrites it; it is 1 when
     * the intent carries no testId.
     */
    private static int testId;
    private TextureView textureView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before the content view is set, so the layout is
        // inflated only after the title is removed.
        setContentView(R.layout.activity_test_complete);

        testId = getIntent().getIntExtra("testId", 1);

        homeButton = findViewById(R.id.homeBtn);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released and nulled before finishing, so the null check in
                // onDestroy skips a second stop.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // A player that exists, is not playing and has moved past position 1 ms is resumed.
        // Otherwise, on the first show or with no player yet, the listener is registered and a
        // player is built once the surface is ready.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 1) {
            mediaPlayer.start();
        } else {
            initTextureView();
        }
    }

    private void initTextureView() {
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface mSurface = new Surface(surface);

        try {
            // The resource is looked up by name, so test id 3 resolves to the raw resource test3.
            // getIdentifier gives 0 when no such name exists.
            int test = getResources().getIdentifier("test"+testId, "raw", getPackageName());
            AssetFileDescriptor afd = getResources().openRawResourceFd(test);

            mediaPlayer = new MediaPlayer();
            // Raw resources sit inside the package file, so the descriptor's start offset and
            // length are needed to read just this entry.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setSurface(mSurface);

            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(0.5f, 0.5f);

            // stretch the video horizontally by 2.5 around the view's centre
            Matrix matrix = new Matrix();
            // The pivot uses integer halves of the view size: with a 401-pixel-wide view it sits
            // at x = 200, and the frame spreads 2.5 times wider to both sides.
            matrix.setScale(2.5f, 1, textureView.getWidth() / 2, textureView.getHeight() / 2);
            textureView.setTransform(matrix);

            // Preparation runs off the calling thread; playback starts only from the prepared
            // callback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            // Looping is off, so this fires once at the end of the video and closes the screen.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    finish();
                }
            });

        }
        catch (IllegalArgumentException e) { Log.d(TAG, String.valueOf(e.getMessage())); }
        catch (SecurityException e) { Log.d(TAG, String.valueOf(e.getMessage())); }
        catch (IllegalStateException e) { Log.d(TAG, String.valueOf(e.getMessage())); }
        catch (IOException e) { Log.d(TAG, String.valueOf(e.getMessage())); }

    }


    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
