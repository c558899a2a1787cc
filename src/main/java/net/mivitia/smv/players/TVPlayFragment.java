/*
 * Plays a live channel or an on-demand movie with LibVLC inside a fragment, on a surface sized
 * from the screen. The host creates it through newInstance, which stores the stream id and User in
 * the arguments bundle; onCreate reads them back, and onViewCreated builds the stream URL and
 * calls createPlayer. changeChannel and the lifecycle callbacks tear the player down through
 * releasePlayer and rebuild it, sharing the libvlc, mMediaPlayer, mSurface and holder fields. A
 * nested event listener mutes or restores the audio track on each player event and releases the
 * player when playback ends or fails.
 */
package net.mivitia.smv.players;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.media.player.R;
import net.mivitia.smv.utility.Constants;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import app.client.player.main.UiHelper;
import app.client.player.main.User;
import app.client.player.main.ConfigStore;
import app.shared.core.data.vod.VodMovie;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TVPlayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TVPlayFragment extends Fragment implements IVLCVout.Callback, PlayerInterface {

    public static final String TAG = "*****";
    private static final String ARG_STREAMID = "ARG_STREAMID";
    private static final String ARG_USER = "ARG_USER";

    /**
     * Live stream id used to build the URL; it is ignored whenever vodMovie is set, because the
     * movie URL takes precedence.
     */
    private String streamId;
    private User user;
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Hardware decoding setting read from ConfigStore; only the case-insensitive value "any" turns
     * hardware decoding on in createPlayer.
     */
    private String VLC_HW;
    private int volume = 100;

    /**
     * Taken from the container in onCreateView, so it is null until the view exists; LibVLC
     * construction and the error toast depend on it.
     */
    private Context context;

    /**
     * Slot number kept for callers through the PlayerInterface getter and setter; nothing in this
     * class reads it otherwise.
     */
    private int screenNumber = 0;

    boolean notifiedMultiScreen = false;

    private VodMovie vodMovie;

    /**
     * Held in a field so the listener given to the player stays reachable for as long as the
     * fragment lives.
     */
    private MediaPlayer.EventListener mPlayerListener;

    private OnFragmentInteractionListener mListener;

    public TVPlayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TVPlayFragment.
     */
    public static TVPlayFragment newInstance(String streamId, User user) {
        // Arguments go into a Bundle rather than fields so they survive the fragment being
        // recreated by the system, with onCreate reading them back.
        TVPlayFragment fragment = new TVPlayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STREAMID, streamId);
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setVodMovie(VodMovie vodMovie) {
        this.vodMovie = vodMovie;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor; streamId and
        // user then stay null and URL building later fails on user.
        if (getArguments() != null) {
            streamId = getArguments().getString(ARG_STREAMID);
            user = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is assumed non-null here, so the fragment must be added to a view
        // container rather than headless.
        context = container.getContext();
        return inflater.inflate(R.layout.fragment_tvplay, container, false);
    }

    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface; any other host fails fast
        // with a RuntimeException at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Releasing here covers detach without a prior onStop; a second release does nothing
        // because releasePlayer returns once libvlc is null.
        releasePlayer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears any player left from an earlier view before a new one is built on the new
        // surface.
        releasePlayer();

        ConfigStore configStore = new ConfigStore();
        configStore.setUser(user);

        // The setting is read once per view creation, so a changed config value only takes effect
        // on the next view or channel change.
        VLC_HW = configStore.retrieveConfigItem(Constants.VLC_HW);

        mSurface = view.findViewById(R.id.fragment_tv_vlc_surface_view);
        holder = mSurface.getHolder();

        // Movie URLs take the form base/type/username/password/id.extension; live URLs depend on
        // the Constants flags, with TS checked before M3U8, and fall back to
        // base/username/password/id with no extension.
        if(this.vodMovie!=null) {
            createPlayer(String.format("%s/%s/%s/%s/%s.%s", user.getURLAndPort(), vodMovie.getStream_type(), user.getUsername(), user.getPassword(), vodMovie.getStream_id(), vodMovie.getExtension()));
        } else {
            if(Constants.TS) {
                createPlayer(String.format("%s/live/%s/%s/%s.ts", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
            } else if(Constants.M3U8) {
                createPlayer(String.format("%s/live/%s/%s/%s.m3u8", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
            } else {
                createPlayer(String.format("%s/%s/%s/%s", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
            }
        }
    }

    @Override
    public void changeChannel(String streamId) {
        this.streamId = streamId;
        // The old player is released even when no view exists, so a call before onViewCreated just
        // stores streamId for the later onViewCreated to use.
        releasePlayer();
        View view = this.getView();
        if(view!=null) {
            mSurface = view.findViewById(R.id.fragment_tv_vlc_surface_view);
            holder = mSurface.getHolder();
            // holder and mSurface are looked up again because releasePlayer set holder to null and
            // createPlayer needs both.
            if(this.vodMovie!=null) {
                createPlayer(String.format("%s/%s/%s/%s/%s.%s", user.getURLAndPort(), vodMovie.getStream_type(), user.getUsername(), user.getPassword(), vodMovie.getStream_id(), vodMovie.getExtension()));
            } else {
                if(Constants.TS) {
                    createPlayer(String.format("%s/live/%s/%s/%s.ts", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
                } else if(Constants.M3U8) {
                    createPlayer(String.format("%s/live/%s/%s/%s.m3u8", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
                } else {
                    createPlayer(String.format("%s/%s/%s/%s", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
                }
            }
        }
    }

    private static void disableSSLCertificateVerify() {
        // Create the trust manager
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] cert, String s) {} // don't check
            @Override
            public void checkServerTrusted(X509Certificate[] cert,String s) {}  //don't check
            @Override
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; } // don't check
        };

        TrustManager[] allCerts = new TrustManager[] {trustManager};
        final SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null,allCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return true;
                }
            });
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment always frees the native player; nothing here restarts it on
        // resume, so playback resumes only through onViewCreated or changeChannel.
        releasePlayer();
    }

    @Override
    public void setMediaUri() {

    }

    @Override
    public void setScreenNumber(int screenNumber) {
        this.screenNumber = screenNumber;
    }

    @Override
    public int getScreenNumber() {
        return screenNumber;
    }

    /**
     * When true, the listener switches the audio track off on each event; originalAudioChannel
     * keeps the track to restore, with -1 meaning nothing stored.
     */
    public boolean startWith0Volume = false;
    public int originalAudioChannel = -1;

    @Override
    public void setStartWith0Volume(boolean enable) {
        this.startWith0Volume = enable;
    }

    @Override
    public boolean isStartWith0Volume() {
        return false;
    }

    @Override
    public VodMovie getVodMovie() {
        return this.vodMovie;
    }

    @Override
    public void shutDown(String reason) {

    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    private void createPlayer(String location) {

        // Guarantees only one LibVLC instance and player exist at a time, since both fields are
        // overwritten below.
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");

            options.add("-vvv");
            // The LibVLC caching options are in milliseconds, so each buffer is 10000 ms (ten
            // seconds) for network, live and stream-output muxing.
            options.add("--network-caching=" + 10000);
            options.add("--live-caching=" + 10000);
            options.add("--sout-mux-caching=" + 10000);

            // A null setting falls into the software branch, the same as any value other than
            // "any".
            if(VLC_HW!=null && VLC_HW.equalsIgnoreCase("any")) {
                options.add("--avcodec-hw=any");
                options.add("--avcodec-threads=1");
            } else {
                options.add("--avcodec-hw=none");
            }

            libvlc = new LibVLC(context, options);

            // Keeps the display on while the surface is shown, even though playback has not
            // started yet.
            holder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);

            mPlayerListener = new MyPlayerListener(this);
            mMediaPlayer.setEventListener(mPlayerListener);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
            // Integer division runs first, so a 1080-pixel width gives 1080 / 100 = 10, then 10 *
            // 55 = 550.
            lp.width = (displayMetrics.widthPixels / 100) * 55;
            lp.height = (displayMetrics.heightPixels / 100) * 55;

            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);

            // The native video output is told the same 55% size given to the layout params; these
            // params are not reapplied to the view here.
            vout.setWindowSize(lp.width, lp.height);

            vout.addCallback(this);
            // Views must be attached before play so the video output has a surface to render to.
            vout.attachViews();

            String url = null;
            // Only spaces are escaped, for example "a b" becomes "a%20b"; other characters reach
            // Uri.parse unchanged.
            if(location.contains(" ")) {
                url = location.replaceAll(" ","%20");
            } else {
                url = location;
            }

            Media m = new Media(libvlc, Uri.parse(url));

            // The per-media options mirror the global ones, so software mode also repeats the
            // 10000 ms network caching on the media itself.
            if(VLC_HW!=null && VLC_HW.equalsIgnoreCase("any")) {
                m.setHWDecoderEnabled(true, true);
            } else {
                m.setHWDecoderEnabled(false, true);
                m.addOption(":avcodec-hw=none");
                m.addOption(":network-caching=" + 10000);
            }
            mMediaPlayer.setMedia(m);
            // The Media is released right after being handed to the player, following libvlc's
            // reference counting, so this method keeps no handle to it.
            m.release();
            mMediaPlayer.play();
        } catch(Exception ex) {
            ex.printStackTrace();
            UiHelper.cToast("Error creating player!",(AppCompatActivity)context,context,Toast.LENGTH_SHORT);
        }
    }

    private void releasePlayer() {
        // The null check on libvlc makes repeated calls do nothing; mMediaPlayer is assumed to
        // exist whenever libvlc does.
        if (libvlc == null)
            return;
        // The player stops and detaches from the surface before it is released, and LibVLC is
        // freed last because the player was created from it.
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();
        // Clearing holder makes setSize return early until a new holder is fetched.
        holder = null;
        libvlc.release();
        libvlc = null;

        // Zeroed sizes make a later setSize call from a configuration change return at the size
        // check.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A zero width or height gives a product of 0, so unknown sizes exit before any layout
        // work.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if(holder == null || mSurface == null)
            return;

        // get screen size
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor size can lag the orientation, so w and h are swapped when they disagree with
        // it; in portrait, w becomes the shorter side.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // Fits the video inside the screen keeping its ratio: 1920x1080 on a 2340x1080 screen
        // gives videoAR 1.78 below screenAR 2.17, so w becomes (int)(1080 * 1.78) = 1920 and h
        // stays 1080.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The display size differs from the fixed buffer size set above; the surface scales the
        // video buffer to these layout params.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes layout with the last stored video size after rotation; with sizes zeroed this
        // returns without changes.
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Static with a WeakReference so the native player's callbacks do not keep a destroyed
     * fragment alive; events after collection are dropped.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<TVPlayFragment> mOwner;

        public MyPlayerListener(TVPlayFragment owner) {
            mOwner = new WeakReference<TVPlayFragment>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Returns quietly once the fragment has been garbage collected.
            TVPlayFragment player = mOwner.get();
            if (player == null)
                return;

            // Runs on every event, not just playback start: a selected track (id above -1) is
            // saved, then the track is set to -1 to silence audio.
            if(player.startWith0Volume && player.mMediaPlayer.getAudioTrack()>-1) {
                player.originalAudioChannel = player.mMediaPlayer.getAudioTrack();
                player.mMediaPlayer.setAudioTrack(-1);
            } else {
                // Restores the saved track only when muting is off, a track was saved and the
                // current one differs, so repeated events do not reselect it.
                if(player.originalAudioChannel >-1 && !player.startWith0Volume && player.originalAudioChannel != player.mMediaPlayer.getAudioTrack()) {
                    player.mMediaPlayer.setAudioTrack(player.originalAudioChannel);
                }
            }
            switch(event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    // Release happens on the event path; nothing here starts a new player, so
                    // playback stays stopped until a channel change or new view.
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "Media Player Error, re-try");
                    player.releasePlayer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The fragment sends an empty string when onButtonPressed is called, whatever Uri it
         * receives.
         */
        void onFragmentInteraction(String uri);
    }
}
