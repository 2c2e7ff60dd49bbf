/*
 * Gives the user baits through BaitsManager for watching ads, and shows the bait count and a
 * cooldown countdown. onCreateView starts loading an interstitial and a banner and sets up the
 * play button. A Timer posts a message every DELAYED_MS to a main-thread Handler, which runs
 * tick(). tick() polls the flags that the ad listeners and the click handler set, and moves a play
 * click through pre-loading, loading and done(). That path either shows the interstitial or awards
 * FEW directly. Each award stamps the award time, which blocks the play button for
 * AWARD_THRESHOLD; a banner click-through hides the banner for the same span.
 */
package com.quanotra.settings;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quanotra.ladybug.R;
import com.quanotra.models.BaitsManager;

import java.util.Timer;
import java.util.TimerTask;

public class BaitsFragment extends PreferenceFragment {

    /**
     * Measured from the play click, so it includes the one-second pre-loading pause; once it
     * passes, tick() ends loading and done() awards FEW.
     */
    private static final int AD_TIMEOUT_MS = 15000;
    /**
     * Serves as the tick period, the pause after a click, the wait between closing the
     * interstitial and the MEDIUM award, and the length of the count-up.
     */
    private static final int DELAYED_MS = 1000;
    /**
     * 15 * 60 * 1000 = 900000 ms, which is the cooldown for both the award and the banner.
     */
    private static final int AWARD_THRESHOLD = 15 * 60 * 1000;
    /**
     * This is only a Message.what code that tick messages carry, not a time.
     */
    private static final int MESSAGE_TICK = 10000;

    private AdView mBannerAd;
    private InterstitialAd mInterstitialAd;
    private View mContentView;

    /**
     * True while less than AWARD_THRESHOLD has passed since the stored award timestamp; tick()
     * recomputes it every second.
     */
    private boolean adBlocked;
    private boolean bannerBlocked;
    private boolean loading;
    private boolean preLoading;
    private boolean adLoaded;
    private boolean adFailed;
    private boolean adClosed;
    /**
     * Once this is set, tick() never switches back to launch mode, so the play button stays hidden
     * until the view is rebuilt.
     */
    private boolean buttonClicked;
    private boolean interstitialAdClicked;

    private long launchTimestamp;
    private long adClosedTimestamp;

    private Timer tickTimer;
    private CountDownTimer countDownTimer;

    /**
     * The count the screen last showed. Award amounts are worked out against it, and
     * updateStatisticBar animates it up to the stored count.
     */
    private int baitStatistic;
    
    /**
     * LAUNCHMODE enables the animated play button; TICKMODE disables it and shows the wait
     * countdown.
     */
    private static enum UIMODE {
        LAUNCHMODE, TICKMODE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        loading = false;
        preLoading = false;
        adLoaded = false;
        adFailed = false;
        adClosed = false;
        buttonClicked = false;
        interstitialAdClicked = false;
        baitStatistic = BaitsManager.getInstance().getBaitsNum();
        // With Long.MAX_VALUE, now minus the timestamp is negative, so the ">= DELAYED_MS" checks
        // in tick() stay false until a real time is stored.
        adClosedTimestamp = Long.MAX_VALUE;
        launchTimestamp = Long.MAX_VALUE;
        
        // A zero-length placeholder, so the first updateStatisticBar call can cancel it without a
        // null check.
        countDownTimer = new CountDownTimer(0,0) {

			@Override
			public void onFinish() {
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};

        ((KoiPondSettings)getActivity()).updateActionBar(R.string.pref_upgrades_gifts, R.drawable.gifts);
        mContentView = inflater.inflate(R.layout.baits_fragment,
                container, false);

        // For example, an award 10 minutes ago gives 600000 < 900000, so the play button starts
        // blocked.
        adBlocked = (System.currentTimeMillis() - BaitsManager.getInstance()
                .getAwardTimestamp()) < AWARD_THRESHOLD;
        bannerBlocked = (System.currentTimeMillis() - BaitsManager
                .getInstance().getBannerTimestamp()) < AWARD_THRESHOLD;

        TextView baitsCount = (TextView) mContentView
                .findViewById(R.id.baits_count);
        baitsCount.setText(String.valueOf(baitStatistic));

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(KoiPondSettings.INTERSTITIAL_UNIT_ID);

        // These callbacks only set flags; tick() reads the flags on the main thread and acts on
        // them.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailed = true;
            }

            @Override
            public void onAdClosed() {
                adClosed = true;
                adClosedTimestamp = System.currentTimeMillis();
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;

            }

			@Override
			public void onAdLeftApplication() {
				// The guard grants the BONUS once per view, however often the user leaves through
				// the ad. Stamping the award time also restarts the cooldown.
				if(!interstitialAdClicked){
					interstitialAdClicked = true;
					BaitsManager.getInstance().award(BaitsManager.BaitQuantity.BONUS);
                	BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis());
				}
			}
        });

        // Both ad requests use the same extras: a G content rating, and "npa" set to "1" to ask
        // for non-personalised ads.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        extras.putString("npa", "1");

        mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter.class, extras).build());

        AdRequest req = new AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter.class, extras).build();

        FrameLayout bannerContainer = (FrameLayout) mContentView
                .findViewById(R.id.banner_container);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mBannerAd = new AdView(getActivity());
        bannerContainer.addView(mBannerAd, lp);
        mBannerAd.setAdUnitId(KoiPondSettings.BANNER_UNIT_ID);
        mBannerAd.setAdSize(AdSize.SMART_BANNER);
        mBannerAd.loadAd(req);
        // Each click-through grants a BONUS and stamps the banner time, then hides the banner
        // until AWARD_THRESHOLD has passed again.
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                updateStatisticBar();
            }
            
            @Override
            public void onAdLeftApplication() {
            	BaitsManager.getInstance().setBannerTimestamp(System.currentTimeMillis());
            	BaitsManager.getInstance().award(BaitsManager.BaitQuantity.BONUS);            	
            	bannerBlocked = true;
            	mBannerAd.setVisibility(View.INVISIBLE);
            }
        });
        mBannerAd.setVisibility(bannerBlocked ? View.INVISIBLE : View.VISIBLE);

        // The Handler is created on the main thread here, so tick() runs where views may be
        // touched, even though the Timer fires on its own thread.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_TICK) {
                    tick();
                }
                return false;
            }
        });

        tickTimer = new Timer();
        // A first delay of 0 runs tick() at once, then every DELAYED_MS.
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MESSAGE_TICK;
                handler.sendMessage(msg);
            }
        }, 0, DELAYED_MS);

        View playButton = mContentView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting preLoading and launchTimestamp starts the pause that tick() counts; the
                // loading area replaces the button and hint.
                buttonClicked = true;
                loading = false;
                preLoading = true;
                launchTimestamp = System.currentTimeMillis();
                
                View playButton = mContentView.findViewById(R.id.play_button);
                TextView watchAdHint = (TextView) mContentView.findViewById(R.id.watch_ad_hint);
                
                mContentView.findViewById(R.id.loading_area).setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                watchAdHint.setVisibility(View.INVISIBLE);
            }
        });

        // Picks the starting mode from the cooldown just computed.
        if (adBlocked)
            switchUIMode(UIMODE.TICKMODE);
        else
            switchUIMode(UIMODE.LAUNCHMODE);

        updateUI();

        return mContentView;
    }

    private void tick() {
        long now = System.currentTimeMillis();

        boolean adBlockedPassed = now
                - BaitsManager.getInstance().getAwardTimestamp() < AWARD_THRESHOLD;
        // XOR is true only on a change. For example, when the cooldown runs out, adBlockedPassed
        // goes from true to false.
        boolean adModeChanged = adBlockedPassed ^ adBlocked;
        adBlocked = adBlockedPassed;

        // Only leaving the cooldown switches modes here, and only if play was not pressed during
        // this view.
        if (adModeChanged && !adBlocked && !buttonClicked) {
            switchUIMode(UIMODE.LAUNCHMODE);
        }

        boolean bannerBlockedPassed = (now - BaitsManager.getInstance()
                .getBannerTimestamp()) < AWARD_THRESHOLD;
        boolean bannerModeChanged = bannerBlockedPassed ^ bannerBlocked;
        bannerBlocked = bannerBlockedPassed;

        if (bannerModeChanged)
            mBannerAd.setVisibility(bannerBlocked ? View.INVISIBLE
                    : View.VISIBLE);

        // Ticks come once a second, so preLoaded() runs on the first tick at least 1000 ms after
        // the click, which is up to about two seconds later.
        if (preLoading && (now - launchTimestamp) >= DELAYED_MS) {
            preLoading = false;
            preLoaded();
        }

        // There are three ways out of loading: the ad loaded, the ad failed, or it timed out. Each
        // clears loading first, so done() runs once per click.
        if (loading && adLoaded) {
            loading = false;
            done();
        }

        if (loading && adFailed) {
            loading = false;
            done();
        }

        if (loading && now - launchTimestamp >= AD_TIMEOUT_MS) {
            loading = false;
            done();
        }

        // The MEDIUM award comes one tick-checked second after the interstitial closes.
        if (adClosed && (now - adClosedTimestamp >= DELAYED_MS)) {
            adClosed = false;
            awardBaits(BaitsManager.BaitQuantity.MEDIUM);
        }

        updateUI();
    }

    /**
     * If the ad's outcome is already known, finishes at once; otherwise enters loading, so tick()
     * keeps polling.
     */
    private void preLoaded() {
        if (adFailed || adLoaded) {
            loading = false;
            done();
        } else {
            loading = true;
        }
    }

    /**
     * A failure awards FEW. A loaded ad is shown, and its close leads to the MEDIUM award in
     * tick(). Neither, which is the timeout case, awards FEW.
     */
    private void done() {
        if (adFailed) {
            awardBaits(BaitsManager.BaitQuantity.FEW);
        } else if (adLoaded) {
            mInterstitialAd.show();
        } else if (!adFailed && !adLoaded)
            awardBaits(BaitsManager.BaitQuantity.FEW);
    }

    /**
     * Stamps the award time, which starts the cooldown, then grants the baits and swaps the
     * loading area for the award area.
     */
    private void awardBaits(BaitsManager.BaitQuantity type) {
        BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis());
        BaitsManager.getInstance().award(type);

        View loadingArea = mContentView.findViewById(R.id.loading_area);
        View awardArea = mContentView.findViewById(R.id.baits_award_area);
        TextView awardCount = (TextView) mContentView
                .findViewById(R.id.baits_award_count);

        loadingArea.setVisibility(View.INVISIBLE);
        awardArea.setVisibility(View.VISIBLE);

        // The difference from the last shown count, so it also includes any earlier awards not yet
        // counted up into baitStatistic.
        awardCount.setText(String.valueOf(BaitsManager.getInstance()
                .getBaitsNum() - baitStatistic));

        AnimationSet s = new AnimationSet(true);
        // Scales from 90% to full size about the award area's centre in pixels, while fading in
        // over 500 ms.
        ScaleAnimation scalar = new ScaleAnimation(.9f, 1f, .9f, 1f,
                awardArea.getWidth() / 2, awardArea.getHeight() / 2);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);

        s.addAnimation(scalar);
        s.addAnimation(alpha);

        s.setInterpolator(new AccelerateInterpolator());
        s.setDuration(500);

        awardArea.setAnimation(s);
        s.start();
        
        // When the fade-in ends, the bait counter counts up to the new total.
        s.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				updateStatisticBar();
			}
		});
    }

    private void switchUIMode(UIMODE uiMode) {
    	View playButton = mContentView.findViewById(R.id.play_button);
        TextView waitHint = (TextView) mContentView.findViewById(R.id.wait);
        TextView watchAdHint = (TextView) mContentView
                .findViewById(R.id.watch_ad_hint);
        
        switch (uiMode) {
        case LAUNCHMODE:

            playButton.setEnabled(true);
            playButton.setBackgroundResource(R.drawable.baits_frag_play_button_bg);

            // The play background is expected to be an AnimationDrawable; starting it runs its
            // frames.
            AnimationDrawable playAnim = (AnimationDrawable) playButton
                    .getBackground();
            playAnim.start();

            waitHint.setVisibility(View.INVISIBLE);
            watchAdHint.setVisibility(View.VISIBLE);
            break;
        case TICKMODE:
            playButton.setEnabled(false);
            playButton.setBackgroundResource(R.drawable.play_button_blocked);

            waitHint.setVisibility(View.VISIBLE);
            watchAdHint.setVisibility(View.INVISIBLE);
            break;

        }
    }

    /**
     * Changes only the countdown text, and only while blocked. For example, an award 10 min 30 s
     * ago leaves 270000 ms, which shows as "04:30".
     */
    private void updateUI() {
        TextView waitHint = (TextView) mContentView.findViewById(R.id.wait);

        if (adBlocked) {
            String waitText = getString(R.string.wait_hint)
                    + msToMin(AWARD_THRESHOLD
                            - (System.currentTimeMillis() - BaitsManager.getInstance()
                                    .getAwardTimestamp()));

            waitHint.setText(waitText);
        }
    }

    /**
     * Formats milliseconds as zero-padded mm:ss with minutes not capped; for example, 900000 gives
     * "15:00".
     */
    private String msToMin(long ms) {
        long secs = ms / 1000;
        long min = (secs / 60);
        long sec = (secs % 60);
        
        String minStr;
        String secStr;
        
        if(min < 10) 
        	minStr = "0" + min;
        else 
        	minStr = String.valueOf(min);
        
        if(sec < 10) 
        	secStr = "0" + sec;
        else 
        	secStr = String.valueOf(sec);

        return minStr + ":" + secStr;
    }

    /**
     * Cancels any running count-up so only one writes the counter, then counts from baitStatistic
     * up to the stored count over DELAYED_MS in 5 ms steps.
     */
    private void updateStatisticBar() {
    	
    	countDownTimer.cancel();
    	
        final int awardDiff = BaitsManager.getInstance().getBaitsNum()
                - baitStatistic;
        final TextView baitsCount = (TextView) mContentView.findViewById(R.id.baits_count);
        final int cachedBaits = BaitsManager.getInstance().getBaitsNum();

        countDownTimer = new CountDownTimer(DELAYED_MS, 5) {

            @Override
            public void onTick(long millisUntilFinished) {
            	// Timer callbacks may arrive after the fragment is detached, when the view is no
            	// longer shown.
            	if(isAdded()) {
            		// Dividing by 1000 (equal to DELAYED_MS) gives the fraction left, from 1 down
            		// to 0. For example, shown 40, now 55, 500 ms left: 55 - 15 * 0.5 = 47.5,
            		// truncated to 47.
            		baitStatistic = (int) (cachedBaits - (awardDiff * ((float)millisUntilFinished/1000.0f)));
            		baitsCount.setText(String.valueOf(baitStatistic));
            	}
            }

            @Override
            public void onFinish() {
            	if(isAdded()) {
            		// The last onTick need not land on zero, so the finish sets the exact total.
            		baitStatistic = cachedBaits;
            		baitsCount.setText(String.valueOf(baitStatistic));
            	}
            }
        };

        countDownTimer.start();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Stops the once-a-second ticks and the count-up, which would otherwise keep using this
		// destroyed view, and releases the banner made with it.
		if(tickTimer != null) tickTimer.cancel();
		if(countDownTimer != null) countDownTimer.cancel();
		if(mBannerAd != null) mBannerAd.destroy();
	}
}
