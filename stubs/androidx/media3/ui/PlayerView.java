package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

/**
 * STAND-IN for PlayerView of the app's own fork of media3-ui (the fork is not served by any
 * registry; media3-ui's standard members keep their names, the fork's own ones keep the short
 * names the app calls). Own code: the player's video goes to a SurfaceView inside an
 * {@link AspectRatioFrameLayout}; above it lie a cover (image) layer, an ad overlay and the
 * {@link PlayerControlView}, which a tap shows or hides and which hides itself after the show
 * timeout.
 */
public class PlayerView extends FrameLayout {

    /** Told when the controller is shown (VISIBLE) or hidden (GONE). */
    public interface ControllerVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private final FrameLayout coverRootView;
    private final ImageView coverView;
    private final FrameLayout adOverlay;
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;
    private boolean controllerHideOnTouch = true;
    private int controllerShowTimeoutMs = 5000;
    private boolean loadingStatus = true;
    private ControllerVisibilityListener visibilityListener;
    private final Runnable hideAction = this::F;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            if (videoSize.height > 0 && videoSize.width > 0) {
                contentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_BUFFERING && loadingStatus) {
                controller.O0();
            } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                controller.P0();
            }
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverRootView = new FrameLayout(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverRootView.addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverRootView.setVisibility(GONE);
        addView(coverRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adOverlay = new FrameLayout(context);
        addView(adOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Unlike media3's PlayerView, this stub does not check that it runs on the main thread or that
     * the player's application looper is the main one.
     */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        controller.setPlayer(player);
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(playerListener);
            playerListener.onVideoSizeChanged(player.getVideoSize());
        }
    }

    /**
     * Attaches the player for an episode. A locked (or failed) episode shows no spinner; keepCover
     * leaves the cover layer as it is until playback starts.
     */
    public void J(Player player, boolean locked, boolean keepCover) {
        setPlayer(player);
        if (locked) {
            controller.P0();
        }
        if (!keepCover && !locked) {
            coverRootView.setVisibility(GONE);
        }
    }

    /** Attaches the player for a page of the recommend list, whose cover stays until it plays. */
    public void setPlayerInRecommend(Player player) {
        setPlayer(player);
    }

    /** Shows the controller, which hides again after the show timeout. */
    public void z() {
        if (!useController) {
            return;
        }
        controller.setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(VISIBLE);
        }
        removeCallbacks(hideAction);
        if (controllerShowTimeoutMs > 0) {
            postDelayed(hideAction, controllerShowTimeoutMs);
        }
    }

    /** Hides the controller. */
    public void F() {
        removeCallbacks(hideAction);
        if (controller.getVisibility() != GONE) {
            controller.setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(GONE);
            }
        }
    }

    /** Shows the error state: the controller with its retry button. */
    public void P() {
        controller.setVisibility(VISIBLE);
        controller.showRetry();
    }

    /** Whether the buffering spinner may be shown. */
    public void setLoadingStatus(boolean loadingStatus) {
        this.loadingStatus = loadingStatus;
        if (!loadingStatus) {
            controller.P0();
        }
    }

    public PlayerControlView getController() {
        return controller;
    }

    public void setPlayerControlListener(k_2 listener) {
        controller.setListener(listener);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public View getCoverRootView() {
        return coverRootView;
    }

    public FrameLayout getAdViewGroup() {
        return adOverlay;
    }

    public void setControllerVisibilityListener1(ControllerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            F();
        }
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void setShowShuffleButton(boolean show) {
        controller.setShowShuffleButton(show);
    }

    public void setShowPreviousButton(boolean show) {
        controller.setShowPreviousButton(show);
    }

    public void setShowNextButton(boolean show) {
        controller.setShowNextButton(show);
    }

    public void setShowRewindButton(boolean show) {
        controller.setShowRewindButton(show);
    }

    public void setShowFastForwardButton(boolean show) {
        controller.setShowFastForwardButton(show);
    }

    /** Called from the host's onResume; the SurfaceView needs nothing resumed. */
    public void onResume() {
    }

    /** Called from the host's onPause; stops the controller's hide timer. */
    public void onPause() {
        removeCallbacks(hideAction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event) || useController;
        }
        if (controller.getVisibility() == VISIBLE) {
            if (controllerHideOnTouch) {
                F();
            }
        } else {
            z();
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
